/*
 * Parses expression text with the test expression grammar and evaluates the syntax tree against
 * the run's variables. resolveValue splits the parsed body into free-text pieces and embedded
 * expressions. evaluate then dispatches on node type: literals directly, binary operators to
 * operate, functions through call to the test function invoker, and variables, fields and list
 * elements through access and the value manager. Intermediate results are plain Java objects or
 * value objects; plain unwraps them where needed and ValueFactory wraps the result at the end.
 */
package com.elridor.core.testexecution.common.java;

import com.elridor.core.model.base.api.IArgument;
import com.elridor.core.model.base.api.INamedValueListValue;
import com.elridor.core.model.base.api.IPrimitiveValue;
import com.elridor.core.model.base.api.IValue;
import com.elridor.core.model.base.api.exceptions.ValueResolutionFailure;
import com.elridor.core.model.base.api.resolvable.IValueResolutionContext;
import com.elridor.core.model.base.java.BaseModel;
import com.elridor.core.model.base.java.BaseModelFactory;
import com.elridor.core.model.base.java.ComparisonType;
import com.elridor.core.model.base.java.ExpressionValueImpl;
import com.elridor.core.model.base.java.ValueFactory;
import com.elridor.core.model.test.api.ITestProject;
import com.elridor.core.model.test.java.ArgumentImpl;
import com.elridor.core.testexecution.common.api.ITestFunctionInvoker;

import com.elridor.eclipse.xtext.TestExpressionStandaloneSetup;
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

import java.io.StringReader;
import java.math.BigDecimal;
import java.math.MathContext;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.xtext.nodemodel.INode;
import org.eclipse.xtext.parser.IParseResult;
import org.eclipse.xtext.parser.IParser;

/**
 * Resolves values against the variables of a run, with the test expression language. Text with
 * expressions in braces is resolved: "{count + 1}" gives the expression's value, "Hello {name}" a
 * text with the value put in. Variables are reached by name, fields by ".Name" and list elements
 * by "[0]"; functions are called on the test function invoker.
 */
public class ValueResolutionContextImpl implements IValueResolutionContext {
	/**
	 * There is one parser for all instances, built on the first parse.
	 */
	private static IParser parser;

	private final ValueManagerImpl valueManager;
	private final ITestFunctionInvoker testFunctionInvoker;
	private final String projectPath;
	private ITestProject testFunctionManager;

	public ValueResolutionContextImpl(IValueResolutionContext parentContext, ValueManagerImpl valueManager, IValue contextObject, ITestFunctionInvoker testFunctionInvoker, String projectPath,
			boolean designTime, ITestProject testFunctionManager) {
		this.valueManager = valueManager;
		this.testFunctionInvoker = testFunctionInvoker;
		this.projectPath = projectPath;
		this.testFunctionManager = testFunctionManager;
	}

	public void setTestFunctionManager(ITestProject testFunctionManager) {
		this.testFunctionManager = testFunctionManager;
	}

	public ITestProject getTestFunctionManager() {
		return testFunctionManager;
	}

	public ITestFunctionInvoker getTestFunctionInvoker() {
		return testFunctionInvoker;
	}

	public String getProjectPath() {
		return projectPath;
	}

	@Override
	public IValue resolveValue(IValue value) throws ValueResolutionFailure, InterruptedException {
		// Resolves with no context object, so names are looked up only among the variables.
		return resolveValue(value, null);
	}

	/**
	 * Names are looked up in the context object first, when there is one, then in the variables.
	 */
	public IValue resolveValue(IValue value, IValue contextObject) throws ValueResolutionFailure, InterruptedException {
		// Only expression values are parsed; any other value, null included, comes back unchanged.
		if (!(value instanceof ExpressionValueImpl)) {
			return value;
		}
		String text = ((ExpressionValueImpl) value).getExpression();
		TestExpression testExpression = parse(text);
		List<Expression> expressions = new ArrayList<Expression>();
		StringBuilder freeText = new StringBuilder();
		// In the first pass, free text is gathered only to learn whether there is any, and the
		// embedded expressions are collected to count them.
		for (Expression expression : testExpression.getBody()) {
			if (expression instanceof FreeText) {
				freeText.append(((FreeText) expression).getValue());
			} else {
				expressions.add(expression);
			}
		}
		// One expression with no text around it keeps its own type: "{count + 1}" with count
		// holding 2 goes through operate and gives the number 3, not the text "3".
		if (expressions.size() == 1 && freeText.length() == 0) {
			return ValueFactory.makeValue(evaluate(expressions.get(0), contextObject));
		}
		// Any other mix is rebuilt as text by a second pass over the body, so free text and each
		// expression's value keep their order.
		StringBuilder result = new StringBuilder();
		for (Expression expression : testExpression.getBody()) {
			result.append(expression instanceof FreeText ? ((FreeText) expression).getValue() : asString(ValueFactory.makeValue(evaluate(expression, contextObject))));
		}
		return ValueFactory.makeValue(result.toString());
	}

	/**
	 * The parser reads free text between "}" and "{", so the text is given to it inside those.
	 */
	private TestExpression parse(String text) throws ValueResolutionFailure {
		IParseResult parseResult;
		// The lock covers both creating and using the shared parser, so parses run one at a time
		// across all threads.
		synchronized (ValueResolutionContextImpl.class) {
			if (parser == null) {
				parser = new TestExpressionStandaloneSetup().createInjectorAndDoEMFRegistration().getInstance(IParser.class);
			}
			parseResult = parser.parse(new StringReader("}" + text + "{"));
		}
		// A root that is not a TestExpression is rejected even without syntax errors; the message
		// then ends with an empty cause.
		if (parseResult.hasSyntaxErrors() || !(parseResult.getRootASTElement() instanceof TestExpression)) {
			StringBuilder messages = new StringBuilder();
			for (INode node : parseResult.getSyntaxErrors()) {
				messages.append(messages.length() == 0 ? "" : "; ").append(node.getSyntaxErrorMessage().getMessage());
			}
			throw new ValueResolutionFailure(this, "Invalid expression: " + text + ".  Cause: " + messages);
		}
		return (TestExpression) parseResult.getRootASTElement();
	}

	/**
	 * The value of an expression: a plain object, or a value object for a variable.
	 */
	protected Object evaluate(Expression expression, IValue contextObject) throws ValueResolutionFailure, InterruptedException {
		if (expression instanceof StringLiteral) {
			return ((StringLiteral) expression).getValue();
		}
		if (expression instanceof IntegerLiteral) {
			// Long.decode also reads "0x" hex and leading-zero octal text, so the text "010" would
			// give 8.
			return Long.decode(((IntegerLiteral) expression).getValue());
		}
		if (expression instanceof RealLiteral) {
			return new BigDecimal(((RealLiteral) expression).getValue());
		}
		if (expression instanceof BooleanLiteral) {
			return Boolean.valueOf(((BooleanLiteral) expression).getValue());
		}
		if (expression instanceof NullLiteral) {
			return null;
		}
		if (expression instanceof BinaryOpExpression) {
			BinaryOpExpression binaryOp = (BinaryOpExpression) expression;
			// Both sides are evaluated, left first, before operate sees the operator, so "and" and
			// "or" never skip their right side: an unknown variable there fails the whole
			// expression.
			return operate(binaryOp.getFunctionName(), plain(evaluate(binaryOp.getLeftExpr(), contextObject)), plain(evaluate(binaryOp.getRightExpr(), contextObject)));
		}
		if (expression instanceof FunctionCall) {
			return call((FunctionCall) expression, contextObject);
		}
		if (expression instanceof ToplevelVariableAccess) {
			// A top-level access passes no context object on, so its first name is looked up only
			// among the variables.
			return evaluate(((ToplevelVariableAccess) expression).getQualifiedVariableAccess(), null);
		}
		if (expression instanceof QualifiedVariableAccess) {
			List<Expression> paths = ((QualifiedVariableAccess) expression).getPaths();
			// The first path gives the start value, and each later path reads a field or filter of
			// the value so far: "order.Items[0]" reads order, then its Items, then element 0.
			Object value = evaluate(paths.get(0), contextObject);
			for (Expression path : paths.subList(1, paths.size())) {
				value = access(value, path, contextObject);
			}
			return value;
		}
		if (expression instanceof FilteredVariableAccess || expression instanceof SimpleVariableAccess) {
			return access(null, expression, contextObject);
		}
		// Any other node holding an inner expression evaluates as that expression; a node without
		// one fails as unsupported.
		if (expression != null && expression.getExpr() != null) {
			return evaluate(expression.getExpr(), contextObject);
		}
		throw new ValueResolutionFailure(this, "Unsupported expression: " + (expression == null ? null : expression.eClass().getName()));
	}

	/**
	 * A variable (no parent value) or a field of the parent value, then its filters. A numeric
	 * filter picks that element of a list, counting from 0. Any other filter is evaluated for each
	 * element, with the element as the context object, and keeps the elements for which it is true.
	 */
	private Object access(Object parent, Expression path, IValue contextObject) throws ValueResolutionFailure, InterruptedException {
		if (path instanceof FilteredVariableAccess) {
			FilteredVariableAccess filtered = (FilteredVariableAccess) path;
			Object value = plain(access(parent, filtered.getParentVariable(), contextObject));
			Object filter = null;
			try {
				// The filter is first tried once without an element, which is enough when it is an
				// index such as [0].
				filter = plain(evaluate(filtered.getFilter(), contextObject));
			} catch (ValueResolutionFailure ex) {
				// The filter may name fields of the elements, which are known only per element.
				if (!(value instanceof List)) {
					throw ex;
				}
			}
			// A filter that is not a number, including one that failed above, is evaluated again
			// for each element of a list. Every result must be Boolean or the whole access fails,
			// and a new list comes back even when all or none are kept.
			if (value instanceof List && !(filter instanceof Number)) {
				List<Object> kept = new ArrayList<Object>();
				for (Object element : (List<?>) value) {
					filter = plain(evaluate(filtered.getFilter(), ValueFactory.makeValue(element)));
					if (!(filter instanceof Boolean)) {
						throw new ValueResolutionFailure(this, "Invalid filter " + filter + " on value " + value);
					}
					if ((Boolean) filter) {
						kept.add(element);
					}
				}
				return kept;
			}
			// Otherwise the filter must be an index inside a list: on a 3-element list [2] gives
			// the last element and [3] fails. intValue truncates, so [1.7] reads element 1.
			if (!(value instanceof List) || !(filter instanceof Number) || ((Number) filter).intValue() < 0 || ((Number) filter).intValue() >= ((List<?>) value).size()) {
				throw new ValueResolutionFailure(this, "Invalid filter " + filter + " on value " + value);
			}
			return ((List<?>) value).get(((Number) filter).intValue());
		}
		String name = ((SimpleVariableAccess) path).getName();
		if (parent == null) {
			// With no parent, the context object's named values win over variables of the same
			// name; this is how a per-element filter reads the element's fields.
			if (contextObject instanceof INamedValueListValue && ((INamedValueListValue) contextObject).getNamedValue(name) != null) {
				return ((INamedValueListValue) contextObject).getNamedValue(name).getValue();
			}
			// hasVariable counts a variable whose value is null as present, so such a name
			// resolves to null rather than failing as unknown.
			if (!valueManager.hasVariable(name)) {
				throw new ValueResolutionFailure(this, "Unknown variable: " + name);
			}
			return valueManager.getVariable(name);
		}
		// A field is read from a named value list first, then from a map, where a key mapped to
		// null still counts as present.
		Object parentValue = plain(parent);
		if (parentValue instanceof INamedValueListValue && ((INamedValueListValue) parentValue).getNamedValue(name) != null) {
			return ((INamedValueListValue) parentValue).getNamedValue(name).getValue();
		}
		if (parentValue instanceof Map && ((Map<?, ?>) parentValue).containsKey(name)) {
			return ((Map<?, ?>) parentValue).get(name);
		}
		throw new ValueResolutionFailure(this, "No field " + name + " in value " + parentValue);
	}

	private Object call(FunctionCall functionCall, IValue contextObject) throws ValueResolutionFailure, InterruptedException {
		Expression name = functionCall.getName();
		// The name may arrive wrapped as a top-level access; after unwrapping, only a plain name
		// is accepted.
		if (name instanceof ToplevelVariableAccess) {
			name = ((ToplevelVariableAccess) name).getQualifiedVariableAccess();
		}
		if (!(name instanceof SimpleVariableAccess)) {
			throw new ValueResolutionFailure(this, "Invalid function name.");
		}
		List<IArgument> arguments = new ArrayList<IArgument>();
		if (functionCall.getParameterList() != null) {
			for (Expression parameter : functionCall.getParameterList().getParameters()) {
				// Arguments are evaluated left to right and named by position, "0", "1" and so on,
				// since each name is the list size before its add.
				arguments.add(new ArgumentImpl(Integer.toString(arguments.size()), ValueFactory.makeValue(evaluate(parameter.getExpr(), contextObject))));
			}
		}
		if (testFunctionInvoker == null) {
			throw new ValueResolutionFailure(this, "Test functions cannot be called here: " + ((SimpleVariableAccess) name).getName());
		}
		return testFunctionInvoker.invokeFunctionCall(BaseModelFactory.makeIdentifier(((SimpleVariableAccess) name).getName()), arguments);
	}

	private Object operate(String operator, Object left, Object right) throws ValueResolutionFailure {
		ComparisonType.Options options = new ComparisonType.Options();
		switch (operator) {
			case "or":
				return isTrue(left) || isTrue(right);
			case "and":
				return isTrue(left) && isTrue(right);
			case "=":
				return ComparisonType.EqualTo.Compare(left, right, false, options);
			case "!=":
				return ComparisonType.NotEqualTo.Compare(left, right, false, options);
			case "<":
				return ComparisonType.LessThan.Compare(left, right, false, options);
			case "<=":
				return ComparisonType.LessThanOrEqualTo.Compare(left, right, false, options);
			case ">":
				return ComparisonType.GreaterThan.Compare(left, right, false, options);
			case ">=":
				return ComparisonType.GreaterThanOrEqualTo.Compare(left, right, false, options);
			case "&":
				// "&" joins text with null sides as empty: "a" & null gives "a", and 1 & 2 gives
				// "12".
				return (left == null ? "" : left.toString()) + (right == null ? "" : right.toString());
			default:
				break;
		}
		// Every other operator is arithmetic; both sides are parsed from their text, so the string
		// "12" counts like the number 12.
		BigDecimal leftNumber = toNumber(left);
		BigDecimal rightNumber = toNumber(right);
		BigDecimal result;
		if (operator.equals("+")) {
			result = leftNumber.add(rightNumber);
		} else if (operator.equals("-")) {
			result = leftNumber.subtract(rightNumber);
		} else if (operator.equals("*")) {
			result = leftNumber.multiply(rightNumber);
		} else if (rightNumber.signum() == 0) {
			throw new ValueResolutionFailure(this, "Division by zero.");
		} else {
			result = leftNumber.divide(rightNumber, MathContext.DECIMAL64);
		}
		// Stripping makes whole results recognisable: 2.50 * 2 is 5.00 before and 5 after.
		result = result.stripTrailingZeros();
		// Whole results that fit in a long come back as Long, the rest as BigDecimal. For example,
		// 10 * 10 is stripped to 1E+2 with scale -2 and returned as 100, while 7 / 2 stays 3.5. A
		// bitLength below 64 keeps longValueExact from throwing.
		return result.scale() <= 0 && result.toBigInteger().bitLength() < 64 ? (Object) result.longValueExact() : result;
	}

	private BigDecimal toNumber(Object value) throws ValueResolutionFailure {
		try {
			// Any object is parsed from its trimmed text, so " 42 " works, while null becomes
			// "null" and fails as not a number.
			return new BigDecimal(String.valueOf(value).trim());
		} catch (NumberFormatException ex) {
			throw new ValueResolutionFailure(this, "Not a number: " + value);
		}
	}

	private static boolean isTrue(Object value) {
		// True is Boolean true or any text equal to "true" ignoring case; null and everything else
		// are false.
		return Boolean.TRUE.equals(value) || "true".equalsIgnoreCase(String.valueOf(value));
	}

	private static Object plain(Object value) {
		return value instanceof IPrimitiveValue ? ((IPrimitiveValue) value).getValue() : value;
	}

	@Override
	public String asString(IValue value) {
		return BaseModel.getValueAsString(value, "");
	}
}
