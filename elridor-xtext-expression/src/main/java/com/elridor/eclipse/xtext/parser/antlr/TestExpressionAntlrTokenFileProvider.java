/*
 * Supplies the parser's ANTLR token definitions by opening a .tokens resource through this class's
 * own class loader, which yields null if the resource is absent.
 */
package com.elridor.eclipse.xtext.parser.antlr;

import java.io.InputStream;

import org.eclipse.xtext.parser.antlr.IAntlrTokenFileProvider;

public class TestExpressionAntlrTokenFileProvider implements IAntlrTokenFileProvider {

	@Override
	public InputStream getAntlrTokenFile() {
		ClassLoader classLoader = getClass().getClassLoader();
		return classLoader.getResourceAsStream("com/elridor/eclipse/xtext/parser/antlr/internal/InternalTestExpression.tokens");
	}
}
