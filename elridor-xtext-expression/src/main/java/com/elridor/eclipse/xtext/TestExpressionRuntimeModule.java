package com.elridor.eclipse.xtext;

import com.elridor.eclipse.xtext.converter.TestExpressionValueConverter;

import org.eclipse.xtext.conversion.IValueConverterService;

/**
 * Runtime module of the TestExpression language; adds the custom value converter.
 */
public class TestExpressionRuntimeModule extends AbstractTestExpressionRuntimeModule {
	/**
	 * Replaces the default converters so FREE_TEXT values lose their brace delimiters.
	 */
	@Override
	public Class<? extends IValueConverterService> bindIValueConverterService() {
		return TestExpressionValueConverter.class;
	}
}
