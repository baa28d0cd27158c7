/*
 * Checks the TestExpression language through its parser and serializer: text between a "}" and the
 * next "{" becomes FreeText, and all other text is parsed as expressions. parse loads a string
 * into a new resource and leaves syntax errors in the resource's error list. parseModel fails the
 * test on the first error and returns the root TestExpression. The round-trip tests serialize a
 * copy of a parsed model and require that the printed text parses back to an equal model. The
 * malformed-input test expects errors to be reported, not thrown.
 */
package com.elridor.eclipse.xtext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;

import com.elridor.eclipse.xtext.testExpression.BinaryOpExpression;
import com.elridor.eclipse.xtext.testExpression.BooleanLiteral;
import com.elridor.eclipse.xtext.testExpression.Expression;
import com.elridor.eclipse.xtext.testExpression.FilteredVariableAccess;
import com.elridor.eclipse.xtext.testExpression.FreeText;
import com.elridor.eclipse.xtext.testExpression.FunctionCall;
import com.elridor.eclipse.xtext.testExpression.IntegerLiteral;
import com.elridor.eclipse.xtext.testExpression.NullLiteral;
import com.elridor.eclipse.xtext.testExpression.QualifiedVariableAccess;
import com.elridor.eclipse.xtext.testExpression.RealLiteral;
import com.elridor.eclipse.xtext.testExpression.SimpleVariableAccess;
import com.elridor.eclipse.xtext.testExpression.StringLiteral;
import com.elridor.eclipse.xtext.testExpression.TestExpression;
import com.elridor.eclipse.xtext.testExpression.ToplevelVariableAccess;

public class TestTestExpressionLanguage {

	/**
	 * JUnit applies this rule to each test separately, so a parse or serialize that hangs fails
	 * after 60 seconds.
	 */
	@Rule
	public Timeout timeout = Timeout.seconds(60);

	/**
	 * Runs once before all tests, because parse picks the resource type from the .testexpression
	 * extension in its URI.
	 */
	@BeforeClass
	public static void setUp() {
		TestExpressionStandaloneSetup.doSetup();
	}

	private static Resource parse(String text) throws IOException {
		// Each call gets its own resource set, so resources from earlier parses do not collect in
		// one set.
		Resource resource = new ResourceSetImpl().createResource(URI.createURI("test.testexpression"));
		// Xtext records syntax errors on the resource instead of throwing, which is what
		// malformedExpressionGivesSyntaxErrors checks.
		resource.load(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)), null);
		return resource;
	}

	private static TestExpression parseModel(String text) throws IOException {
		Resource resource = parse(text);
		// Only the first error is reported, with the input text as a prefix, and the root is then
		// cast to TestExpression.
		if (!resource.getErrors().isEmpty()) {
			throw new AssertionError(text + ": " + resource.getErrors().get(0).getMessage());
		}
		return (TestExpression) resource.getContents().get(0);
	}

	/**
	 * Covers $-access with a three-step path, a filter in brackets, a hex integer, a real number,
	 * a function call with a string argument, null, =, or and true, between three pieces of free
	 * text.
	 */
	private static final String TEMPLATE = "}Total: {$order.items[price >= 10].count * 0x10 + 1.5} by {format(name, 'x') = null or true}!{";

	@Test
	public void parsesFreeTextAndEmbeddedExpressions() throws IOException {
		List<Expression> body = parseModel(TEMPLATE).getBody();
		// Free text and expressions alternate: text, expression, text, expression, text gives five
		// entries.
		assertEquals(5, body.size());
		assertEquals("Total: ", ((FreeText) body.get(0)).getValue());
		assertEquals(" by ", ((FreeText) body.get(2)).getValue());
		assertEquals("!", ((FreeText) body.get(4)).getValue());

		// * binds tighter than +
		BinaryOpExpression sum = (BinaryOpExpression) body.get(1);
		assertEquals("+", sum.getFunctionName());
		assertEquals("1.5", ((RealLiteral) sum.getRightExpr()).getValue());
		BinaryOpExpression product = (BinaryOpExpression) sum.getLeftExpr();
		assertEquals("*", product.getFunctionName());
		// Literals keep their source text, so the value is "0x10", not 16.
		assertEquals("0x10", ((IntegerLiteral) product.getRightExpr()).getValue());

		// $ gives a ToplevelVariableAccess that wraps a qualified path whose steps are order,
		// items[price >= 10] and count.
		QualifiedVariableAccess path = (QualifiedVariableAccess) ((ToplevelVariableAccess) product.getLeftExpr()).getQualifiedVariableAccess();
		assertEquals(3, path.getPaths().size());
		assertEquals("order", ((SimpleVariableAccess) path.getPaths().get(0)).getName());
		FilteredVariableAccess items = (FilteredVariableAccess) path.getPaths().get(1);
		assertEquals("items", ((SimpleVariableAccess) items.getParentVariable()).getName());
		BinaryOpExpression filter = (BinaryOpExpression) items.getFilter();
		assertEquals(">=", filter.getFunctionName());
		assertEquals("price", ((SimpleVariableAccess) filter.getLeftExpr()).getName());
		assertEquals("count", ((SimpleVariableAccess) path.getPaths().get(2)).getName());

		// or binds looser than =
		BinaryOpExpression or = (BinaryOpExpression) body.get(3);
		assertEquals("or", or.getFunctionName());
		assertEquals("true", ((BooleanLiteral) or.getRightExpr()).getValue());
		BinaryOpExpression equals = (BinaryOpExpression) or.getLeftExpr();
		assertEquals("=", equals.getFunctionName());
		assertTrue(equals.getRightExpr() instanceof NullLiteral);
		FunctionCall call = (FunctionCall) equals.getLeftExpr();
		// The function name is itself a SimpleVariableAccess, and each parameter holds its value
		// under getExpr.
		assertEquals("format", ((SimpleVariableAccess) call.getName()).getName());
		List<Expression> parameters = call.getParameterList().getParameters();
		assertEquals(2, parameters.size());
		assertEquals("name", ((SimpleVariableAccess) parameters.get(0).getExpr()).getName());
		assertEquals("x", ((StringLiteral) parameters.get(1).getExpr()).getValue());
	}

	@Test
	public void serializedTextParsesToAnEqualModel() throws IOException {
		assertSerializedTextParsesToAnEqualModel(TEMPLATE);
	}

	@Test
	public void serializedFreeTextKeepsBraceBackslashAndEdgeLineBreaks() throws IOException {
		// The Java literal is the text }C:\\data\{x} is {size}{, so the free text holds a
		// backslash and a brace that the serializer has to escape again.
		assertSerializedTextParsesToAnEqualModel("}C:\\\\data\\{x} is {size}{");
		// The text is "\nfirst\n": the line breaks next to the delimiters are not part of it
		assertSerializedTextParsesToAnEqualModel("}\n\nfirst\n\n{");
	}

	private static void assertSerializedTextParsesToAnEqualModel(String expression) throws IOException {
		// A copy has no node model, so the serializer writes it from the model alone
		TestExpression model = parseModel(expression);
		Resource resource = new ResourceSetImpl().createResource(URI.createURI("copy.testexpression"));
		resource.getContents().add(EcoreUtil.copy(model));
		ByteArrayOutputStream text = new ByteArrayOutputStream();
		// Writes the serialized text of the copy into memory, and the assertion shows that text if
		// the model differs.
		resource.save(text, null);
		assertTrue(text.toString(), EcoreUtil.equals(model, parseModel(text.toString(StandardCharsets.UTF_8))));
	}

	@Test
	public void parenthesesOverridePrecedence() throws IOException {
		// The input has no braces, so the whole text is one expression and becomes the only body
		// entry.
		BinaryOpExpression product = (BinaryOpExpression) parseModel("(1 + 2) * 3").getBody().get(0);
		assertEquals("*", product.getFunctionName());
		assertEquals("+", ((BinaryOpExpression) product.getLeftExpr()).getFunctionName());
	}

	@Test
	public void escapedBraceAndBackslashStayInFreeText() throws IOException {
		// The Java literal is }a\{b\\c{x}d{. Here \{ gives { and \\ gives \, so the first text is
		// "a{b\c", and the { after it opens the expression x.
		List<Expression> body = parseModel("}a\\{b\\\\c{x}d{").getBody();
		assertEquals("a{b\\c", ((FreeText) body.get(0)).getValue());
		assertEquals("x", ((SimpleVariableAccess) body.get(1)).getName());
		assertEquals("d", ((FreeText) body.get(2)).getValue());
	}

	@Test
	public void malformedExpressionGivesSyntaxErrors() throws IOException {
		// Three cases: a missing right operand, an argument list that is never closed, and free
		// text with no closing "{".
		assertFalse(parse("}a{1 +}b{").getErrors().isEmpty());
		assertFalse(parse("f(1,").getErrors().isEmpty());
		assertFalse(parse("}unclosed").getErrors().isEmpty());
	}
}
