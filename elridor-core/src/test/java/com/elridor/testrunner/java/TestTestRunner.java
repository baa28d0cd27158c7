/*
 * Runs test case XML files end to end through a runner made by TestRunnerFactory, with a plugin
 * whose container descriptor is read from the provar-plugin.xml resource. Static helpers build
 * testCase and apiCall XML, and write saves it under testsDirectory. makeRunner wires a proxy
 * project, the plugin and listeners that record each notification as a string in the shared events
 * list. A test must set testsDirectory before calling write or makeRunner, since both read it. It
 * then compares events with an expected string after join returns.
 */
package com.elridor.testrunner.java;

import static org.junit.Assert.assertEquals;

import com.elridor.core.model.base.api.IRuntimeConfiguration;
import com.elridor.core.model.base.logging.TestExecutionLoggingLevel;
import com.elridor.core.model.base.logging.TestExecutionState;
import com.elridor.core.model.test.api.ITestProject;
import com.elridor.core.serialization.api.IPortable;
import com.elridor.core.serialization.api.IPortableClassDetails;
import com.elridor.core.serialization.api.PortableSerializerFactory;
import com.elridor.core.testapi.RunMode;
import com.elridor.core.testexecution.common.java.TestExecutionContainerDescriptorImpl;
import com.elridor.core.testexecution.controller.api.ITestExecutionController;
import com.elridor.testrunner.TestRunnerFactory;
import com.elridor.testrunner.ant.AbstractProvarTask;
import com.elridor.testrunner.ant.RunnerTask;
import com.elridor.testrunner.ant.TestPlugin;
import com.elridor.testrunner.api.IExecutionItem;
import com.elridor.testrunner.api.ITestOutputListener;
import com.elridor.testrunner.api.ITestRunListener;
import com.elridor.testrunner.api.ITestRunner;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.rules.Timeout;

/**
 * Runs test case files through the runner, the execution controller and the stand-in plugin's
 * container process.
 */
public class TestTestRunner {
	/**
	 * Each test gets fresh folders, deleted when it ends.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	/**
	 * Fails a test that runs longer than 60 seconds.
	 */
	@Rule
	public Timeout timeout = Timeout.seconds(60);

	public final List<String> events = new ArrayList<String>();
	public File testsDirectory;

	public static String testCase(String attributes, String steps) {
		return "<testCase " + attributes + "><steps>" + steps + "</steps></testCase>";
	}

	public static String apiCall(String api, String... arguments) {
		return step(api, "", arguments);
	}

	/**
	 * A call of a stand-in test API, with more elements (clauses, assertions ...) after its
	 * arguments.
	 */
	public static String step(String api, String elements, String... arguments) {
		// An api without a dot gets the stub package prefix, e.g. "SetVariable" becomes
		// "com.elridor.plugins.stub.SetVariable". The title is always the bare api text.
		StringBuilder xml = new StringBuilder("<apiCall apiId=\"" + (api.contains(".") ? api : "com.elridor.plugins.stub." + api) + "\" title=\"" + api + "\"><arguments>");
		// Arguments are id/value pairs, so ("name","x","value","1") gives two argument elements,
		// name=x and value=1. An odd count makes arguments[i + 1] throw
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < arguments.length; i += 2) {
			xml.append("<argument id=\"").append(arguments[i]).append("\" value=\"").append(arguments[i + 1]).append("\"/>");
		}
		return xml.append("</arguments>").append(elements).append("</apiCall>").toString();
	}

	public File write(String path, String xml) throws Exception {
		File file = new File(testsDirectory, path);
		// The test only builds the tests File, so the first write creates that folder and any
		// subfolders.
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), xml.getBytes(StandardCharsets.UTF_8));
		return file;
	}

	public static TestPlugin stubPlugin(String... vmArgs) throws Exception {
		URL descriptorUrl = TestTestRunner.class.getClassLoader().getResource("provar-plugin.xml");
		TestExecutionContainerDescriptorImpl descriptor;
		try (InputStream in = descriptorUrl.openStream()) {
			PortableSerializerFactory factory = PortableSerializerFactory.getInstance();
			// Reads the resource as one TestExecutionContainerDescriptorImpl, registered under id
			// 1 and the element name "testExecutionContainerDescriptor". The cast depends on that
			// registry entry.
			descriptor = (TestExecutionContainerDescriptorImpl) factory.getXmlSerializer(in, factory.makePortableClassRegistry(new IPortableClassDetails[][] {
				{ factory.makePortableClassDetails(1, "testExecutionContainerDescriptor", TestExecutionContainerDescriptorImpl.class) } }))
					.get(0, "testExecutionContainerDescriptor", IPortable.FieldPlacement.AsContent, null);
		}
		// Each vmArg becomes a "vmArg" factory parameter, so the "-Xmx200m" from makeRunner
		// reaches the container factory.
		for (String vmArg : vmArgs) {
			descriptor.addTestExecutionContainerFactoryParameter("vmArg", vmArg);
		}
		TestPlugin testPlugin = new TestPlugin();
		testPlugin.setName(descriptor.getName());
		testPlugin.setTestExecutionContainerDescriptor(descriptor);
		// The stand-in plugin is a classes folder under "mvn test" and a jar under "mvn verify".
		Method jarForResource = AbstractProvarTask.class.getDeclaredMethod("getJarForResource", URL.class);
		// getDeclaredMethod also finds non-public methods. setAccessible lets the test call this
		// one from outside its class.
		jarForResource.setAccessible(true);
		// This is an instance method, so it runs on a new RunnerTask. Its String result becomes
		// the plugin's relative classpath root.
		testPlugin.setRelativeClasspathRoot((String) jarForResource.invoke(new RunnerTask(), descriptorUrl));
		return testPlugin;
	}

	/**
	 * A project that knows its folders only.
	 */
	public static ITestProject testProject(final File projectDirectory, final File testsDirectory) {
		// The proxy answers two methods by name and returns null for every other method. For a
		// method with a primitive return type, that null makes the call throw
		// NullPointerException.
		return (ITestProject) Proxy.newProxyInstance(ITestProject.class.getClassLoader(), new Class<?>[] { ITestProject.class }, new InvocationHandler() {
			@Override
			public Object invoke(Object proxy, Method method, Object[] args) {
				if (method.getName().equals("getTestsDirectory")) {
					return testsDirectory;
				}
				if (method.getName().equals("toRelativePath")) {
					// For example, project /tmp/Project and the path /tmp/Project/tests/A.testcase
					// give tests/A.testcase.
					return projectDirectory.toPath().relativize(new File((String) args[0]).toPath()).toString();
				}
				return null;
			}
		});
	}

	public ITestRunner makeRunner(final File projectDirectory, Map<String, String> testRunProperties) throws Exception {
		ITestProject testProject = testProject(projectDirectory, testsDirectory);
		// newFolder throws if "Artifacts" already exists, so makeRunner can run only once per
		// test.
		ITestRunner runner = TestRunnerFactory.create(testProject, null, folder.newFolder("Artifacts").getPath(), testRunProperties, RunMode.Run, null, null);
		runner.addTestPlugin(stubPlugin("-Xmx200m"));
		runner.addTestRunListener(new ITestRunListener() {
			public void testRunStarted(IRuntimeConfiguration rc, IExecutionItem root) {
				events.add("run started " + root.getFile().getName());
			}

			public void testRunEnded(IRuntimeConfiguration rc, IExecutionItem root) {
				// Counts are written as successful/skipped/failed.
				events.add("run ended " + root.getSuccessfulCount() + "/" + root.getSkippedCount() + "/" + root.getFailureCount());
			}

			public void executionItemStarting(IRuntimeConfiguration rc, IExecutionItem item) {
				events.add("starting " + item.getTitle());
			}

			public void executionItemStarted(IRuntimeConfiguration rc, IExecutionItem item) {
			}

			public void executionItemEnded(IRuntimeConfiguration rc, IExecutionItem item) {
				events.add("ended " + item.getTitle() + (item.hasFailures() ? " failed" : ""));
			}

			public void executionItemSkipped(IRuntimeConfiguration rc, IExecutionItem item, String reason) {
				events.add("skipped " + item.getTitle() + ": " + reason);
			}

			public void executionItemNotExecuted(IRuntimeConfiguration rc, IExecutionItem item, String reason) {
			}

			public void stopTestRunOnErrorToggled(IRuntimeConfiguration rc, IExecutionItem root, boolean stop) {
			}
		});
		runner.addTestOutputListener(new ITestOutputListener() {
			public void testOutputLogged(ITestProject p, ITestExecutionController c, IExecutionItem root, Level level, String type, long seq, long parent, String message,
					Throwable cause, TestExecutionLoggingLevel tell, TestExecutionState tes) {
				// Only SEVERE output is recorded, so other log levels leave events unchanged.
				if (level == Level.SEVERE) {
					events.add("severe " + message);
				}
			}

			public void tecOutputLogged(ITestProject p, ITestExecutionController c, IExecutionItem root, Level level, String type, long seq, long parent, String message,
					Throwable cause) {
			}
		});
		return runner;
	}

	@Test
	public void stopEndsTheRunBeforeTheNextStep() throws Exception {
		File projectDirectory = folder.newFolder("Project");
		testsDirectory = new File(projectDirectory, "tests");
		write("A.testcase", testCase("", apiCall("SetVariable", "name", "x", "value", "1") + apiCall("SetVariable", "name", "y", "value", "2")));
		write("B.testcase", testCase("", apiCall("SetVariable", "name", "z", "value", "3")));
		final ITestRunner runner = makeRunner(projectDirectory, null);
		// This second listener is added after the recording one and calls stop whenever any item
		// ends.
		runner.addTestRunListener((ITestRunListener) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { ITestRunListener.class }, new InvocationHandler() {
			@Override
			public Object invoke(Object proxy, Method method, Object[] args) {
				if (method.getName().equals("executionItemEnded")) {
					runner.stop();
				}
				return null;
			}
		}));
		// The whole tests folder is added, so A and B both take part and the root item's file name
		// is "tests".
		runner.addTestFile(testsDirectory);
		runner.start();
		runner.join();
		// After the first SetVariable step of A ends, stop takes effect. There is no second step,
		// no "ended A", no B, and the counts are 0/0/0.
		assertEquals("[run started tests, starting A, starting SetVariable, ended SetVariable, run ended 0/0/0]", events.toString());
	}
}
