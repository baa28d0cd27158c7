// Stand-in (stubs/): the test execution container of a test plugin, which is outside code.
package com.elridor.stubs.plugin;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.lang.management.ManagementFactory;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Stand-in for the test execution container of a test plugin (plugin jars are outside code). It
 * runs in the JVM the runner starts for the plugin and speaks the runner's line protocol on its
 * standard streams (see ProcessTestExecutionContainer): it announces its test APIs, then runs each
 * "@@INVOKE" request and answers with "@@LOG" lines and one "@@RESULT" line.
 * <p>
 * Test APIs: SetVariable (name, value, scope), Compare (actual, expected), Fail (exceptionClass,
 * message), Concat (a, b, resultName), Split (text, separator, resultName; a result with the fields
 * first, second and third), If (condition; runs the clause "then" or "else") and
 * Finally and the design step DesignStep (name; run their clauses), the BDD steps Given, When, Then, And and But
 * (description; run their clauses) and ActualResult (actualResult; logs it). Test functions: Upper (text) and GetEnvironmentVariable
 * (variableName; answered by the runner).
 */
public class StubTestExecutionContainer {
	private static final String PREFIX = "com.elridor.plugins.stub.";
	private static final String FINALLY = "com.elridor.plugins.bundled.apis.control.Finally";
	private static final String DESIGN_STEP = "com.elridor.plugins.bundled.apis.design.DesignStep";
	private static final String ACTUAL_RESULT = "com.elridor.plugins.bundled.apis.design.ActualResult";
	private static final String BDD_STEP = "com.elridor.plugins.bundled.apis.bdd.";

	private final PrintStream out;

	StubTestExecutionContainer(PrintStream out) {
		this.out = out;
	}

	public static void main(String[] args) throws Exception {
		PrintStream out = new PrintStream(System.out, true, "UTF-8");
		System.err.println("Stub test execution container started.  JVM arguments: " + ManagementFactory.getRuntimeMXBean().getInputArguments());
		out.println("@@API " + PREFIX + "SetVariable name value scope");
		out.println("@@API " + PREFIX + "Compare actual expected");
		out.println("@@API " + PREFIX + "Fail exceptionClass message");
		out.println("@@API " + PREFIX + "Concat a b resultName");
		out.println("@@API " + PREFIX + "Split text separator resultName=ListedFieldsAnalyser:first,second,third");
		out.println("@@API " + PREFIX + "If condition");
		out.println("@@API " + FINALLY);
		out.println("@@API " + DESIGN_STEP + " name");
		for (String verb : new String[] { "Given", "When", "Then", "And", "But" }) {
			out.println("@@API " + BDD_STEP + verb + " description");
		}
		out.println("@@API " + ACTUAL_RESULT + " actualResult");
		out.println("@@FUNCTION " + PREFIX + "Upper text");
		out.println("@@FUNCTION " + PREFIX + "GetEnvironmentVariable variableName");
		out.println("@@READY");
		StubTestExecutionContainer container = new StubTestExecutionContainer(out);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String line = in.readLine(); line != null && !line.equals("@@EXIT"); line = in.readLine()) {
			String[] parts = line.split(" ", 4);
			if (parts[0].equals("@@INVOKE")) {
				out.println("@@RESULT " + encode(container.invoke(parts[1], parts[2], decode(parts.length > 3 ? parts[3] : ""))));
			} else if (parts[0].equals("@@CALL")) {
				out.println("@@RESULT " + encode(container.call(parts[1], decode(parts.length > 2 ? parts[2] : ""))));
			}
		}
	}

	Map<String, String> invoke(String apiId, String status, Map<String, String> parameters) {
		Map<String, String> result = new LinkedHashMap<String, String>();
		result.put("status", "SUCCEEDED");
		if (status.equals("NOT_EXECUTED")) {
			result.put("status", "NOT_EXECUTED");
		} else if (apiId.equals(PREFIX + "SetVariable")) {
			String scope = parameters.containsKey("scope") ? parameters.get("scope") : "Test";
			result.put("set." + scope + "." + parameters.get("name"), parameters.get("value"));
			log("INFO", "Set " + scope + " variable " + parameters.get("name") + " to '" + parameters.get("value") + "'");
		} else if (apiId.equals(PREFIX + "Compare")) {
			String actual = parameters.get("actual");
			String expected = parameters.get("expected");
			if (actual == null ? expected == null : actual.equals(expected)) {
				log("INFO", "{ASSERTION_OK}Values are equal: '" + actual + "'");
			} else {
				fail(result, AssertionError.class.getName(), "Values differ: expected '" + expected + "' but was '" + actual + "'");
			}
		} else if (apiId.equals(PREFIX + "Fail")) {
			String exceptionClass = parameters.containsKey("exceptionClass") ? parameters.get("exceptionClass") : RuntimeException.class.getName();
			try {
				throw (Throwable) Class.forName(exceptionClass).getConstructor(String.class).newInstance(parameters.get("message"));
			} catch (ReflectiveOperationException ex) {
				fail(result, ex.getClass().getName(), "Cannot make exception " + exceptionClass + ": " + ex);
			} catch (Throwable thrown) {
				fail(result, thrown.getClass().getName(), thrown.getMessage());
			}
		} else if (apiId.equals(PREFIX + "Concat")) {
			String value = parameters.get("a") + parameters.get("b");
			result.put("set.Test." + parameters.get("resultName"), value);
			result.put("result." + parameters.get("resultName"), value);
		} else if (apiId.equals(PREFIX + "Split")) {
			String[] parts = parameters.get("text").split(Pattern.quote(parameters.get("separator")));
			String[] fields = { "first", "second", "third" };
			for (int i = 0; i < parts.length && i < fields.length; i++) {
				result.put("result." + parameters.get("resultName") + "." + fields[i], parts[i]);
			}
		} else if (apiId.equals(PREFIX + "If")) {
			result.put("status", "EXECUTE_FIRST_CLAUSE");
			result.put("clauseName", Boolean.parseBoolean(parameters.get("condition")) ? "then" : "else");
		} else if (apiId.equals(FINALLY) || apiId.equals(DESIGN_STEP) || apiId.startsWith(BDD_STEP)) {
			result.put("status", "EXECUTE_FIRST_CLAUSE");
		} else if (apiId.equals(ACTUAL_RESULT)) {
			log("INFO", parameters.get("actualResult"));
		} else {
			fail(result, IllegalArgumentException.class.getName(), "Unknown test API: " + apiId);
		}
		return result;
	}

	Map<String, String> call(String functionId, Map<String, String> parameters) {
		Map<String, String> result = new LinkedHashMap<String, String>();
		if (functionId.equals(PREFIX + "Upper")) {
			result.put("return", parameters.get("text") == null ? null : parameters.get("text").toUpperCase());
		} else if (!functionId.equals(PREFIX + "GetEnvironmentVariable")) {
			result.put("message", "Unknown test function: " + functionId);
		}
		return result;
	}

	private void fail(Map<String, String> result, String exceptionClassName, String message) {
		log("SEVERE", message);
		result.put("status", "FAILED");
		result.put("exceptionClassName", exceptionClassName);
		result.put("message", message);
	}

	private void log(String level, String message) {
		Map<String, String> fields = new LinkedHashMap<String, String>();
		fields.put("message", message);
		out.println("@@LOG " + level + " " + encode(fields));
	}

	private static String encode(Map<String, String> fields) throws IllegalStateException {
		StringBuilder text = new StringBuilder();
		try {
			for (Map.Entry<String, String> field : fields.entrySet()) {
				if (field.getValue() != null) {
					text.append(text.length() == 0 ? "" : "&").append(URLEncoder.encode(field.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(field.getValue(), "UTF-8"));
				}
			}
		} catch (UnsupportedEncodingException ex) {
			throw new IllegalStateException(ex);
		}
		return text.toString();
	}

	private static Map<String, String> decode(String text) throws UnsupportedEncodingException {
		Map<String, String> fields = new LinkedHashMap<String, String>();
		for (String pair : text.split("&")) {
			int equalsPos = pair.indexOf('=');
			if (equalsPos > 0) {
				fields.put(URLDecoder.decode(pair.substring(0, equalsPos), "UTF-8"), URLDecoder.decode(pair.substring(equalsPos + 1), "UTF-8"));
			}
		}
		return fields;
	}
}
