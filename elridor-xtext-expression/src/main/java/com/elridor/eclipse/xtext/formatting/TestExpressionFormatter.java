package com.elridor.eclipse.xtext.formatting;

import org.eclipse.xtext.formatting.impl.AbstractDeclarativeFormatter;
import org.eclipse.xtext.formatting.impl.FormattingConfig;

/**
 * Formatter of the TestExpression language; defines no custom formatting rules.
 */
@SuppressWarnings("deprecation")
public class TestExpressionFormatter extends AbstractDeclarativeFormatter {

	/**
	 * No rules are registered, so no grammar-specific layout is applied.
	 */
	@Override
	protected void configureFormatting(FormattingConfig c) {
	}

}
