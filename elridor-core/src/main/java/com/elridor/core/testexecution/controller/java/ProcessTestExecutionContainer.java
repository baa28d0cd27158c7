package com.elridor.core.testexecution.controller.java;

import com.elridor.core.connection.api.IImplementsTestItemTransactions;
import com.elridor.core.model.api.api.ITestApi;
import com.elridor.core.model.api.api.ITestFunction;
import com.elridor.core.model.base.api.FailureBehaviour;
import com.elridor.core.model.base.api.IBrowserToolingManager;
import com.elridor.core.model.base.api.IIdentifier;
import com.elridor.core.model.base.api.INamedValueListValue;
import com.elridor.core.model.base.api.IParameter;
import com.elridor.core.model.base.api.IValue;
import com.elridor.core.model.base.api.ParameterDirection;
import com.elridor.core.model.base.api.ValueScope;
import com.elridor.core.model.base.java.BaseModel;
import com.elridor.core.model.base.java.ValueFactory;
import com.elridor.core.model.test.java.TestParameterImpl;
import com.elridor.core.model.ui.api.IUiScreenMappingManager;
import com.elridor.core.support.java.HttpSupport;
import com.elridor.core.testapi.IConnectionDetailsProvider;
import com.elridor.core.testapi.ITestApiExecutionResult;
import com.elridor.core.testapi.ITestArtifact;
import com.elridor.core.testapi.ITestArtifactManager;
import com.elridor.core.testapi.ITestExecutionContext;
import com.elridor.core.testapi.ITestFunctionExecutionResult;
import com.elridor.core.testapi.IWebBrowserConfigurationProvider;
import com.elridor.core.testapi.TestApiExecutionStatus;
import com.elridor.core.testexecution.common.api.ITestApiReference;
import com.elridor.core.testexecution.common.api.ITestExecutionContainer;
import com.elridor.core.testexecution.common.api.IValueDisposalManager;
import com.elridor.core.testexecution.common.java.TestApiExecutionResultImpl;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A test execution container in a JVM of its own, started from its plugin's JVM arguments,
 * options and class path. It talks over its standard streams, one line each way:
 * <ul>
 * <li>the container announces each test API with "@@API id param param ...", each test function
 * with "@@FUNCTION id param param ...", and then "@@READY". A parameter written
 * "name=Analyser:fields" names the result of the call, whose fields the analyser class names;</li>
 * <li>the runner sends "@@INVOKE id status params", "@@CALL id params" for a function, and
 * "@@EXIT";</li>
 * <li>while an API runs, the container sends "@@LOG LEVEL message" lines, then
 * "@@RESULT fields". Fields may be status, message, exceptionClassName, exceptionType,
 * clauseName, "set.Scope.name" (a variable to set), "result.name" (a result of the call) and
 * "result.name.field" (a field of a result made of named values); a
 * function's result has its return value as "return", or its failure as message.</li>
 * </ul>
 * Messages, parameters and fields are URL-encoded "name=value" pairs joined with "&amp;". Every
 * other line the container writes is its own output, sent to the container output logger.
 */
public class ProcessTestExecutionContainer implements ITestExecutionContainer {
	private static final String PREFIX = "@@";
	private static final long STARTUP_TIMEOUT_MS = 60000;

	private final String id;
	private final List<String> command;
	private final Logger outputLogger;
	private final Map<String, ITestApi> testApis = new LinkedHashMap<String, ITestApi>();
	private final Map<String, ITestFunction> testFunctions = new LinkedHashMap<String, ITestFunction>();
	private final BlockingQueue<String> replies = new LinkedBlockingQueue<String>();
	private Process process;
	private PrintWriter requests;
	private Logger testLogger;

	/**
	 * @param vmArgs JVM arguments and options, such as "-Xmx512m"
	 * @param classPath the plugin's class path
	 * @param arguments the container parameters, passed to the main class as "name=value"
	 */
	public ProcessTestExecutionContainer(String id, List<String> vmArgs, List<String> classPath, String mainClass, List<String> arguments, Logger outputLogger) {
		this.id = id;
		this.outputLogger = outputLogger;
		command = new ArrayList<String>();
		command.add(new File(new File(System.getProperty("java.home"), "bin"), "java").getPath());
		command.addAll(vmArgs);
		command.add("-cp");
		command.add(String.join(File.pathSeparator, classPath));
		command.add(mainClass);
		command.addAll(arguments);
	}

	public String getId() {
		return id;
	}

	public List<String> getCommand() {
		return command;
	}

	public Map<String, ITestApi> getTestApis() {
		return testApis;
	}

	public Map<String, ITestFunction> getTestFunctions() {
		return testFunctions;
	}

	/**
	 * Starts the JVM and waits until the container has announced its test APIs.
	 */
	public void start() throws IOException, InterruptedException {
		process = new ProcessBuilder(command).start();
		requests = new PrintWriter(process.getOutputStream(), true, StandardCharsets.UTF_8);
		readLines(process.getInputStream(), Level.INFO, true);
		readLines(process.getErrorStream(), Level.WARNING, false);
		while (true) {
			String line = replies.poll(STARTUP_TIMEOUT_MS, TimeUnit.MILLISECONDS);
			if (line == null || line.equals(PREFIX + "EOF")) {
				throw new IOException("Test execution container " + id + " did not start.  Command: " + command);
			}
			String[] parts = line.split(" ", 3);
			if (parts[0].equals(PREFIX + "READY")) {
				return;
			}
			if (parts[0].equals(PREFIX + "API")) {
				TestApiImpl testApi = new TestApiImpl(parts[1]);
				if (parts.length > 2) {
					for (String parameterSpec : parts[2].trim().split("\\s+")) {
						String[] nameAndAnalyser = parameterSpec.trim().split("=", 2);
						TestParameterImpl parameter = new TestParameterImpl(nameAndAnalyser[0], ParameterDirection.In);
						if (nameAndAnalyser.length > 1) {
							String[] analyserAndFields = nameAndAnalyser[1].split(":", 2);
							parameter.setResultFieldAnalyser(analyserAndFields[0], analyserAndFields.length > 1 ? analyserAndFields[1] : null);
						}
						testApi.addParameter(parameter);
					}
				}
				testApis.put(parts[1], testApi);
			}
			if (parts[0].equals(PREFIX + "FUNCTION")) {
				TestFunctionImpl testFunction = new TestFunctionImpl(parts[1]);
				if (parts.length > 2) {
					for (String parameterName : parts[2].trim().split("\\s+")) {
						testFunction.addParameter(new TestParameterImpl(parameterName.trim(), ParameterDirection.In));
					}
				}
				testFunctions.put(parts[1], testFunction);
			}
		}
	}

	private void readLines(final InputStream in, final Level outputLevel, final boolean protocol) {
		Thread reader = new Thread("Test execution container output: " + id) {
			@Override
			public void run() {
				try (BufferedReader lines = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
					for (String line = lines.readLine(); line != null; line = lines.readLine()) {
						if (protocol && line.startsWith(PREFIX)) {
							replies.add(line);
						} else if (outputLogger != null) {
							outputLogger.log(outputLevel, line);
						}
					}
				} catch (IOException ex) {
					// the container has ended
				}
				if (protocol) {
					replies.add(PREFIX + "EOF");
				}
			}
		};
		reader.setDaemon(true);
		reader.start();
	}

	public void stop() {
		if (process == null) {
			return;
		}
		requests.println(PREFIX + "EXIT");
		try {
			if (!process.waitFor(5, TimeUnit.SECONDS)) {
				process.destroyForcibly();
			}
		} catch (InterruptedException ex) {
			process.destroyForcibly();
			Thread.currentThread().interrupt();
		}
	}

	@Override
	public synchronized ITestApiExecutionResult invokeTestApi(ITestExecutionContext context, ITestApiReference testApiReference, TestApiExecutionStatus testApiExecutionStatus,
			TestApiExecutionStatus subTestStepSetExecutionStatus, boolean invokeSetup, boolean invokeTeardown, FailureBehaviour failureBehaviour, List<IParameter> generatedParameters) {
		TestApiExecutionResultImpl result = new TestApiExecutionResultImpl(TestApiExecutionStatus.FAILED);
		Map<String, String> fields = request("INVOKE " + testApiReference.getTestApiId().asString() + ' ' + testApiExecutionStatus + ' ' + encode(getParameterValues(context)));
		if (fields.containsKey(PREFIX)) {
			result.setMessage(fields.get(PREFIX));
			return result;
		}
		result.setTestApiExecutionStatus(TestApiExecutionStatus.valueOf(fields.get("status")));
		result.setMessage(fields.get("message"));
		result.setExceptionClassName(fields.get("exceptionClassName"));
		result.setExceptionType(fields.get("exceptionType"));
		result.setClauseName(fields.get("clauseName"));
		for (Map.Entry<String, String> field : fields.entrySet()) {
			if (field.getKey().startsWith("set.")) {
				String[] scopeAndName = field.getKey().split("\\.", 3);
				context.getValueManager().setVariable(scopeAndName[2], field.getValue(), ValueScope.valueOf(scopeAndName[1]));
			} else if (field.getKey().startsWith("result.")) {
				String[] nameAndField = field.getKey().substring("result.".length()).split("\\.", 2);
				Map<String, IValue> executionResults = context.getValueManager().getCurrentExecutionResults();
				if (nameAndField.length == 1) {
					executionResults.put(nameAndField[0], ValueFactory.makeValue(field.getValue()));
					continue;
				}
				if (!(executionResults.get(nameAndField[0]) instanceof INamedValueListValue)) {
					executionResults.put(nameAndField[0], ValueFactory.makeNamedValueListValue());
				}
				((INamedValueListValue) executionResults.get(nameAndField[0])).addNamedValue(ValueFactory.makeNamedValue(nameAndField[1], ValueFactory.makeValue(field.getValue())));
			}
		}
		return result;
	}

	/**
	 * Sends a request and returns the fields of its result. Log lines that come before the result go
	 * to the test logger. When the container has ended, the only field is "@@" with the reason.
	 */
	private Map<String, String> request(String request) {
		replies.clear();
		requests.println(PREFIX + request);
		try {
			while (true) {
				String line = replies.take();
				String[] parts = line.split(" ", 3);
				if (parts[0].equals(PREFIX + "LOG") && parts.length > 2 && testLogger != null) {
					testLogger.log(Level.parse(parts[1]), decode(parts[2]).get("message"));
				} else if (parts[0].equals(PREFIX + "RESULT")) {
					return decode(parts.length > 1 ? parts[1] : "");
				} else if (parts[0].equals(PREFIX + "EOF")) {
					replies.add(line);
					return Collections.singletonMap(PREFIX, "The test execution container " + id + " has ended.");
				}
			}
		} catch (InterruptedException ex) {
			Thread.currentThread().interrupt();
			return Collections.singletonMap(PREFIX, "Interrupted while waiting for the test execution container " + id + '.');
		}
	}

	/**
	 * The values of the parameters of the running API or function, as text.
	 */
	private static Map<String, String> getParameterValues(ITestExecutionContext context) {
		Map<String, String> parameters = new LinkedHashMap<String, String>();
		for (Map.Entry<String, IValue> parameter : context.getValueManager().getParameterValues().entrySet()) {
			parameters.put(parameter.getKey(), BaseModel.getValueAsString(parameter.getValue(), null));
		}
		return parameters;
	}

	private static String encode(Map<String, String> fields) {
		StringBuilder text = new StringBuilder();
		for (Map.Entry<String, String> field : fields.entrySet()) {
			if (field.getValue() != null) {
				text.append(text.length() == 0 ? "" : "&").append(HttpSupport.urlEncode(field.getKey())).append('=').append(HttpSupport.urlEncode(field.getValue()));
			}
		}
		return text.toString();
	}

	private static Map<String, String> decode(String text) {
		Map<String, String> fields = new LinkedHashMap<String, String>();
		for (String pair : text.split("&")) {
			int equalsPos = pair.indexOf('=');
			if (equalsPos > 0) {
				fields.put(URLDecoder.decode(pair.substring(0, equalsPos), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(equalsPos + 1), StandardCharsets.UTF_8));
			}
		}
		return fields;
	}

	@Override
	public void setTestLogger(Logger logger) {
		testLogger = logger;
	}

	@Override
	public void setConnectionDetailsProvider(IConnectionDetailsProvider connectionDetailsProvider) {
	}

	@Override
	public void setWebBrowserConfigurationProvider(IWebBrowserConfigurationProvider webBrowserConfigurationProvider) {
	}

	@Override
	public void setUiScreenMappingManager(IUiScreenMappingManager uiScreenMappingManager) {
	}

	@Override
	public void setValueDisposalManager(IValueDisposalManager valueDisposalManager) {
	}

	@Override
	public void setTestArtifactManager(ITestArtifactManager testArtifactManager) {
	}

	@Override
	public void setBrowserToolingManager(IBrowserToolingManager browserToolingManager) {
	}

	@Override
	public synchronized ITestFunctionExecutionResult invokeTestFunction(ITestExecutionContext context, IIdentifier functionId) {
		final Map<String, String> fields = request("CALL " + functionId.asString() + ' ' + encode(getParameterValues(context)));
		return new ITestFunctionExecutionResult() {
			@Override
			public String getMessage() {
				return fields.containsKey(PREFIX) ? fields.get(PREFIX) : fields.get("message");
			}

			@Override
			public IValue getReturnValue() {
				return ValueFactory.makeValue(fields.get("return"));
			}
		};
	}

	@Override
	public List<ITestArtifact> captureFailureArtifacts(ITestExecutionContext context, ITestApiReference testApiReference, List<IParameter> generatedParameters) {
		return Collections.emptyList();
	}

	@Override
	public void releaseManagedResource(ITestExecutionContext context, int scopeLevel, String name) {
	}

	@Override
	public void testItemExecutionStarting(ITestExecutionContext context, IImplementsTestItemTransactions.TestItemType testItemType, IIdentifier testItemId, String title) {
	}

	@Override
	public void testItemExecutionEnding(ITestExecutionContext context, IImplementsTestItemTransactions.TestItemType testItemType, IIdentifier testItemId, String title,
			int succeededCount, int failedCount, int skippedCount) {
	}
}
