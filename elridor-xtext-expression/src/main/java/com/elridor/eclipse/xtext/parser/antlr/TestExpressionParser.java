/*
 * Adapts the internal ANTLR parser to Xtext's parser base class. The base class calls createParser
 * to get a parser built on the injected grammar access. Parsing starts at the TestExpression rule
 * unless another rule is requested. Whitespace and both comment kinds are treated as hidden
 * tokens.
 */
package com.elridor.eclipse.xtext.parser.antlr;

import com.google.inject.Inject;
import com.elridor.eclipse.xtext.parser.antlr.internal.InternalTestExpressionParser;
import com.elridor.eclipse.xtext.services.TestExpressionGrammarAccess;

import org.eclipse.xtext.parser.antlr.AbstractAntlrParser;
import org.eclipse.xtext.parser.antlr.XtextTokenStream;

public class TestExpressionParser extends AbstractAntlrParser {

	@Inject
	private TestExpressionGrammarAccess grammarAccess;

	@Override
	protected void setInitialHiddenTokens(XtextTokenStream tokenStream) {
		// These three token kinds are kept off the channel the grammar rules read, so they can
		// appear between any two tokens.
		tokenStream.setInitialHiddenTokens("RULE_WS", "RULE_ML_COMMENT", "RULE_SL_COMMENT");
	}
	

	@Override
	protected InternalTestExpressionParser createParser(XtextTokenStream stream) {
		// The grammar access is read through the getter, so a value set by setGrammarAccess
		// replaces the injected one.
		return new InternalTestExpressionParser(stream, getGrammarAccess());
	}

	@Override 
	protected String getDefaultRuleName() {
		return "TestExpression";
	}

	public TestExpressionGrammarAccess getGrammarAccess() {
		return this.grammarAccess;
	}

	public void setGrammarAccess(TestExpressionGrammarAccess grammarAccess) {
		this.grammarAccess = grammarAccess;
	}
}
