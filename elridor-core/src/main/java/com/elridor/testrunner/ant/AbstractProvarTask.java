/*
 * Holds the shared settings and run-preparation steps of the runner's Ant tasks: attribute setters
 * fill the settings, and the protected steps log what they find through logNameAndValue and turn
 * fatal problems into a BuildException that stops the build. The steps depend on one another's
 * fields. resolveProvarHome sets runnerJarPath and provarHome, which resolveProvarJarPaths needs
 * in order to set coreBundlePath, which compareProvarAntJarVersion then reads. loadTestProject
 * must run before setBrowserStackProperties and exportPdf, which use testProject. exportPdf and
 * createZip record the files that sendEmailIfRequired attaches. The reporting steps only log a
 * warning on failure, so a failed report does not fail the build.
 */
package com.elridor.testrunner.ant;

import com.elridor.core.model.base.api.WebBrowserType;
import com.elridor.core.model.base.api.exceptions.ProvarVersionCreationFailedException;
import com.elridor.core.support.java.FileSupport;
import com.elridor.core.support.java.MessageSupport;
import com.elridor.core.support.java.StringSupport;
import com.elridor.testrunner.api.IExecutionItem;
import com.elridor.testrunner.api.IExecutionItemLogEntry;
import com.elridor.testrunner.exporters.PdfExporter;
import com.elridor.testrunner.exporters.TagReportingOptions;
import com.elridor.testrunner.exporters.TestCaseReportingOptions;
import com.elridor.testrunner.java.TestRunnerSupport;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import jakarta.mail.Authenticator;
import jakarta.mail.Message;
import jakarta.mail.MessagingException;
import jakarta.mail.PasswordAuthentication;
import jakarta.mail.Session;
import jakarta.mail.Transport;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeBodyPart;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;

/**
 * Base of the test runner Ant tasks: the settings every run takes and the steps that prepare a run.
 */
public abstract class AbstractProvarTask extends Task {
    /**
     * Compared with the feature (major) number only, so 17.0.x and 21 pass while 11 fails.
     */
    private static final int REQUIRED_JAVA_VERSION = 17;
    private static final String PDF_REPORT_FILE_NAME = "Test Run Report.pdf";

    /**
     * Set by loadTestProject; setBrowserStackProperties and exportPdf dereference it, so they must
     * run after it.
     */
    protected TestProject testProject;
    protected String projectPath;
    protected String projectCachePath;
    protected String testEnvironment;
    protected String webBrowserConfiguration;
    protected WebBrowserType webBrowserType;
    /**
     * Test output below this level is not printed.
     */
    protected Level testOutputLevel = Level.INFO;
    protected String testCyclePath;
    /**
     * The folder of testCyclePath, set with it.
     */
    protected File testCycleFolder;
    protected String smtpPath;
    protected List<PlanFeature> planFeature = new ArrayList<>();
    protected List<TestEnvironments> testEnvironments = new ArrayList<>();

    protected String userHome;
    protected String provarHome;
    /**
     * The plugins folder of the installation, or null if it has none.
     */
    protected String coreBundlePath;
    /**
     * Must be set before createArtifactsDirectory, exportPdf, createZip and sendEmailIfRequired,
     * which all dereference it.
     */
    protected File resultsDirectory;
    protected File artifactsDirectory;
    /**
     * Null means no test cases were run; exportPdf and createZip then do nothing, and the email
     * summary says so.
     */
    protected IExecutionItem rootExecutionItem;
    /**
     * The PDF report and the zip of this run, once written; both are attached to the email.
     */
    private File pdfReportFile;
    private File zipFile;

    /**
     * Set by resolveProvarHome and only logged by resolveProvarJarPaths.
     */
    private String runnerJarPath;
    /**
     * Both are null when the environment variables are unset.
     */
    private String browserStackLocal;
    private String browserStackLocalIdentifier;

    protected void logHeading(String heading) {
        // StringUtils.center puts the odd extra pad on the right. For example, " Setup " (7
        // characters) gets 36 '=' on the left and 37 on the right, for 80 characters in all.
        log(StringUtils.center(' ' + heading + ' ', 80, '='), Project.MSG_INFO);
    }

    protected void logNameAndValue(String name, String value, int antMsgLevel) {
        // Names longer than 40 characters are not cut, and a null value prints as empty.
        log(StringUtils.rightPad(name, 40) + ' ' + StringSupport.emptyIfNull(value), antMsgLevel);
    }

    protected void compareJavaVersion() {
        logNameAndValue("Java Version.", System.getProperty("java.version"), Project.MSG_INFO);
        if (Runtime.version().feature() < REQUIRED_JAVA_VERSION) {
            throw new BuildException("Java " + REQUIRED_JAVA_VERSION + " or later is required.  Java version: " + System.getProperty("java.version"));
        }
    }

    protected void resolveUserHome() {
        userHome = System.getProperty("user.home");
        logNameAndValue("User Home.", userHome, Project.MSG_INFO);
    }

    /**
     * The installation folder is the folder holding the runner jar (or classes folder).
     */
    protected void resolveProvarHome() {
        try {
            // The code source is the jar when the runner is packaged, or the classes folder when
            // it is not. toURI decodes escapes such as %20. A null code source surfaces as a
            // RuntimeException and is reported the same way as a bad URI.
            runnerJarPath = new File(AbstractProvarTask.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getAbsolutePath();
        } catch (URISyntaxException | RuntimeException e) {
            throw new BuildException("Failed to find the runner jar.  Message: " + MessageSupport.getExceptionClassesAndMessages(e), e);
        }
        // For example, <install>/runner.jar gives <install>.
        provarHome = new File(runnerJarPath).getParent();
        logNameAndValue("Installation Folder.", provarHome, Project.MSG_INFO);
    }

    protected void resolveProvarJarPaths() {
        logNameAndValue("Runner Jar.", runnerJarPath, Project.MSG_INFO);
        final File pluginsDirectory = new File(provarHome, "plugins");
        // With no plugins folder, coreBundlePath stays null, which compareProvarAntJarVersion
        // treats as a reason to skip its check.
        coreBundlePath = pluginsDirectory.isDirectory() ? pluginsDirectory.getAbsolutePath() : null;
        logNameAndValue("Plugins Folder.", StringSupport.firstNotNullOrEmpty(coreBundlePath, "<none>"), Project.MSG_INFO);
    }

    /**
     * Checks that the runner jar has the version of the runner plugin in the plugins folder. An
     * installation without a plugins folder has nothing to compare.
     */
    protected void compareProvarAntJarVersion() {
        if (coreBundlePath == null) {
            logNameAndValue("Runner Version Check.", "Skipped, no plugins folder.", Project.MSG_INFO);
            return;
        }
        try {
            // The returned string is logged as the runner version; a failed comparison stops the
            // build with the exception's own message.
            logNameAndValue("Runner Version.", TestRunnerSupport.compareAntDxRunnerWithProvarLibraries(coreBundlePath, AbstractProvarTask.class.getClassLoader(), null), Project.MSG_INFO);
        } catch (ProvarVersionCreationFailedException e) {
            throw new BuildException(e.getMessage(), e);
        }
    }

    protected void createArtifactsDirectory() {
        artifactsDirectory = new File(resultsDirectory, "Artifacts");
        // An existing folder is reused; mkdirs also creates any missing parents, and the build
        // fails only if the folder still does not exist.
        if (!artifactsDirectory.isDirectory() && !artifactsDirectory.mkdirs()) {
            throw new BuildException("Failed to create artifacts directory.  Path: " + artifactsDirectory.getAbsolutePath());
        }
        logNameAndValue("Created artifacts directory.", artifactsDirectory.getAbsolutePath(), Project.MSG_INFO);
    }

    protected void loadTestProject() {
        // Both null and empty paths are rejected before any file access.
        if (StringUtils.isEmpty(projectPath)) {
            throw new BuildException("No test project given - please set the projectPath attribute.");
        }
        logNameAndValue("Test Project Path.", projectPath, Project.MSG_INFO);
        try {
            testProject = TestProject.load(new File(projectPath));
        } catch (IOException e) {
            throw new BuildException("Failed to load test project.  projectPath: " + projectPath + ", Message: " + e.getMessage(), e);
        }
        // The environment is overridden only when one was given; otherwise the project's own
        // selection stays and is logged below.
        if (testEnvironment != null) {
            testProject.setSelectedTestEnvironmentName(testEnvironment);
        }
        // The browser type and cache path are set even when null; a null browser type is logged as
        // "<default>".
        testProject.setSelectedWebBrowserType(webBrowserType);
        testProject.setProjectCachePath(projectCachePath);
        logNameAndValue("Test Project Title.", testProject.getTitle(), Project.MSG_INFO);
        logNameAndValue("Test Environment.", StringSupport.firstNotNullOrEmpty(testProject.getSelectedTestEnvironmentName(), "<none>"), Project.MSG_INFO);
        logNameAndValue("Secrets Encryption.", testProject.getSecretsEncryption().name(), Project.MSG_INFO);
        logNameAndValue("Secure Storage File.", testProject.getSecureStorageFile().isFile() ? testProject.getSecureStorageFile().getAbsolutePath() : "<none>", Project.MSG_INFO);
        logNameAndValue("Web Browser.", webBrowserType == null ? "<default>" : webBrowserType.getTitle(), Project.MSG_INFO);
        logNameAndValue("Web Browser Configuration.", StringSupport.firstNotNullOrEmpty(webBrowserConfiguration, "<default>"), Project.MSG_INFO);
        logNameAndValue("Test Output Level.", testOutputLevel.getName(), Project.MSG_INFO);
    }

    /**
     * Reads the BrowserStack Local settings a CI build sets in the environment.
     */
    protected void loadBrowserStackVariablesForLocalTesting() {
        browserStackLocal = System.getenv("BROWSERSTACK_LOCAL");
        browserStackLocalIdentifier = System.getenv("BROWSERSTACK_LOCAL_IDENTIFIER");
        logNameAndValue("BrowserStack Local.", StringSupport.firstNotNullOrEmpty(browserStackLocal, "<none>"), Project.MSG_INFO);
        logNameAndValue("BrowserStack Local Identifier.", StringSupport.firstNotNullOrEmpty(browserStackLocalIdentifier, "<none>"), Project.MSG_INFO);
    }

    /**
     * Passes the BrowserStack Local settings that are set to the run as the capabilities
     * "browserstack.local" and "browserstack.localIdentifier".
     */
    protected void setBrowserStackProperties() {
        final Map<String, String> properties = new HashMap<>();
        // Null and empty values are both skipped; with neither set, an empty map is still passed
        // to the project.
        if (!StringUtils.isEmpty(browserStackLocal)) {
            properties.put("browserstack.local", browserStackLocal);
        }
        if (!StringUtils.isEmpty(browserStackLocalIdentifier)) {
            properties.put("browserstack.localIdentifier", browserStackLocalIdentifier);
        }
        testProject.setRuntimeConfigurationProperties(properties);
    }

    /**
     * Refuses every license: no license can be validated by this build, so no test run starts.
     */
    protected void validateLicense(String licensePath) {
        logNameAndValue("License Path.", StringSupport.firstNotNullOrEmpty(licensePath, "<none>"), Project.MSG_INFO);
        final String reason;
        // The reason is chosen in order: no path, then a path that is not a regular file (a folder
        // counts as missing), then the build-wide refusal.
        if (StringUtils.isEmpty(licensePath)) {
            reason = "no license path was given";
        } else if (!new File(licensePath).isFile()) {
            reason = "the license file does not exist";
        } else {
            reason = "this build of the test runner can't validate any license";
        }
        throw new BuildException("License validation failed: " + reason + ".  A valid license is required to run tests, so no tests were run.  License path: "
                + StringSupport.firstNotNullOrEmpty(licensePath, "<none>"));
    }

    /**
     * Writes the run as a PDF report into the results folder.
     */
    protected void exportPdf() {
        // Skipping leaves pdfReportFile null, so the email carries no PDF.
        if (rootExecutionItem == null) {
            logNameAndValue("Export PDF report.", "False as no Test Cases were run", Project.MSG_INFO);
            return;
        }
        File file = new File(resultsDirectory, PDF_REPORT_FILE_NAME);
        try {
            new PdfExporter().exportExecutionItem(testProject.getRuntimeConfiguration(), file.getAbsolutePath(), rootExecutionItem, artifactsDirectory.getAbsolutePath(),
                    new TestCaseReportingOptions(true, true, true, true, true, true, true, true, true), new TagReportingOptions(false, null), true, "pdf", "Test Run Report", null, 0);
            // Set only after the export returns, so a failed export leaves nothing to attach.
            pdfReportFile = file;
            logNameAndValue("PDF report written successfully.", file.getAbsolutePath(), Project.MSG_INFO);
        } catch (Exception e) {
            logNameAndValue("Failed to create PDF report.", MessageSupport.getExceptionClassesAndMessages(e), Project.MSG_WARN);
        }
    }

    /**
     * Zips the results folder into a zip file of the same name beside it.
     */
    protected void createZip() {
        if (rootExecutionItem == null) {
            logNameAndValue("Create zip.", "False as no Test Cases were run", Project.MSG_INFO);
            return;
        }
        // Written beside the results folder rather than inside it, so the zip never lists itself;
        // for example, a results folder Run1 gives Run1.zip in the same parent.
        File file = new File(resultsDirectory.getParentFile(), resultsDirectory.getName() + ".zip");
        try (ZipOutputStream zipOutputStream = new ZipOutputStream(new FileOutputStream(file))) {
            // A null extension filter with recursion lists every file in every subfolder; empty
            // folders get no entry.
            for (File resultFile : FileUtils.listFiles(resultsDirectory, null, true)) {
                // Entry names start with the folder name and always use '/'; for example,
                // Run1\Artifacts\a.png on Windows becomes Run1/Artifacts/a.png.
                zipOutputStream.putNextEntry(new ZipEntry(resultsDirectory.getName() + "/" + resultsDirectory.toPath().relativize(resultFile.toPath()).toString().replace(File.separatorChar, '/')));
                // This copy writes the content without closing the stream, so the next entry can
                // follow.
                FileUtils.copyFile(resultFile, zipOutputStream);
                zipOutputStream.closeEntry();
            }
            // Set only after every entry is written; an IOException before that point leaves it
            // null and the partial zip unattached.
            zipFile = file;
            logNameAndValue("Zip written successfully.", file.getAbsolutePath(), Project.MSG_INFO);
        } catch (IOException e) {
            logNameAndValue("Failed to create zip.", MessageSupport.getExceptionClassesAndMessages(e), Project.MSG_WARN);
        }
    }

    /**
     * Mails the run's summary, with the PDF report and the zip attached, when the SMTP settings
     * file (smtpPath) names recipients in "mail.to". The file holds Jakarta Mail session
     * properties (mail.smtp.host, mail.smtp.port, mail.from ...), plus "mail.user" and
     * "mail.password" for SMTP authentication.
     *
     * @param testRunFailed true if the run did not finish; nothing is attached then
     */
    protected void sendEmailIfRequired(boolean testRunFailed) {
        if (StringUtils.isEmpty(smtpPath)) {
            logNameAndValue("Send email.", "False as no SMTP settings were given", Project.MSG_INFO);
            return;
        }
        final Properties smtpProperties = new Properties();
        // An unreadable settings file only warns, so the build goes on without an email.
        try (InputStream inputStream = new FileInputStream(smtpPath)) {
            smtpProperties.load(inputStream);
        } catch (IOException e) {
            logNameAndValue("Failed to read SMTP settings.", MessageSupport.getExceptionClassesAndMessages(e), Project.MSG_WARN);
            return;
        }
        if (StringUtils.isEmpty(smtpProperties.getProperty("mail.to"))) {
            logNameAndValue("Send email.", "False as the SMTP settings name no recipients (mail.to)", Project.MSG_INFO);
            return;
        }
        // A mail server that does not answer must not hold the build.
        smtpProperties.putIfAbsent("mail.smtp.connectiontimeout", "30000");
        // putIfAbsent keeps any timeout the settings file sets; the default 30000 is in
        // milliseconds, i.e. 30 seconds.
        smtpProperties.putIfAbsent("mail.smtp.timeout", "30000");
        // Jakarta Mail consults the authenticator only when the properties enable SMTP
        // authentication (mail.smtp.auth=true); a missing user or password is passed as null.
        Session session = Session.getInstance(smtpProperties, new Authenticator() {
            @Override
            protected PasswordAuthentication getPasswordAuthentication() {
                return new PasswordAuthentication(smtpProperties.getProperty("mail.user"), smtpProperties.getProperty("mail.password"));
            }
        });
        String summary;
        // A failed run takes precedence over the counts; for example, 5 successful, 0 skipped and
        // 1 failed gives "Successful: 5, Skipped: 0, Failed: 1".
        if (testRunFailed) {
            summary = "Test run failed to finish.";
        } else if (rootExecutionItem == null) {
            summary = "No Test Cases were run.";
        } else {
            summary = "Successful: " + rootExecutionItem.getSuccessfulCount() + ", Skipped: " + rootExecutionItem.getSkippedCount() + ", Failed: " + rootExecutionItem.getFailureCount();
        }
        try {
            MimeMessage message = new MimeMessage(session);
            // With no argument, the sender comes from the session's mail.from property.
            message.setFrom();
            // Comma-separated addresses are accepted; a malformed one throws an AddressException,
            // a MessagingException that is caught below.
            message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(smtpProperties.getProperty("mail.to")));
            // For example: "Test Run Run1: Successful: 5, Skipped: 0, Failed: 1".
            message.setSubject("Test Run " + resultsDirectory.getName() + ": " + summary);
            MimeMultipart multipart = new MimeMultipart();
            MimeBodyPart textPart = new MimeBodyPart();
            textPart.setText(summary + "\n\n" + createEmailTestCaseList() + "\nResults: " + resultsDirectory.getAbsolutePath() + "\n", "UTF-8");
            multipart.addBodyPart(textPart);
            for (File attachment : new File[] { pdfReportFile, zipFile }) {
                // A file is attached only when the run finished, the file was written, and it
                // still exists.
                if (!testRunFailed && attachment != null && attachment.isFile()) {
                    MimeBodyPart attachmentPart = new MimeBodyPart();
                    attachmentPart.attachFile(attachment);
                    multipart.addBodyPart(attachmentPart);
                }
            }
            message.setContent(multipart);
            // Delivery uses the session's properties; a failure only logs a warning.
            Transport.send(message);
            logNameAndValue("Email sent successfully.", smtpProperties.getProperty("mail.to"), Project.MSG_INFO);
        } catch (MessagingException | IOException e) {
            logNameAndValue("Failed to send email.", MessageSupport.getExceptionClassesAndMessages(e), Project.MSG_WARN);
        }
    }

    /**
     * One line per top-level test case: its status, title and first failure.
     */
    private String createEmailTestCaseList() {
        final StringBuilder testCaseList = new StringBuilder();
        if (rootExecutionItem != null) {
            rootExecutionItem.accept(executionItem -> {
                // Only top-level test case items with a negative iteration index are listed; the
                // visitor returns false for these and true for every other item.
                if (TestRunnerSupport.isTopLevelTestCase(executionItem) && executionItem.getIterationIndex() < 0) {
                    IExecutionItemLogEntry failure = TestRunnerSupport.findFirstFailure(executionItem);
                    // Failures take precedence over skips; the first failure's message follows " -
                    // ", as in "Failed: Login - Element not found".
                    testCaseList.append(executionItem.hasFailures() ? "Failed" : executionItem.hasSkippedItems() ? "Skipped" : "Successful").append(": ")
                            .append(executionItem.getTitle()).append(failure == null ? "" : " - " + failure.getMessage()).append('\n');
                    return false;
                }
                return true;
            });
        }
        return testCaseList.toString();
    }

    protected Level parseLevel(String value, String label) {
        try {
            // Trimming and upper-casing let " info " parse as INFO, and Level.parse also accepts
            // numeric values such as "800". A null value throws a NullPointerException, which is
            // reported like an unknown name.
            return Level.parse(value.trim().toUpperCase());
        } catch (IllegalArgumentException | NullPointerException e) {
            throw new BuildException("Unsupported " + label + " Level.  Value: " + value + ", supported: OFF, SEVERE, WARNING, INFO, CONFIG, FINE, FINER, FINEST, ALL");
        }
    }

    /**
     * The path of the jar holding the resource, or of the class path folder holding it at its top.
     */
    protected String getJarForResource(URL resource) {
        try {
            if ("jar".equals(resource.getProtocol())) {
                final String path = resource.getPath();
                // For example, jar:file:/x/lib.jar!/com/A.class has the path
                // file:/x/lib.jar!/com/A.class, which is cut before "!/" to file:/x/lib.jar. A
                // path with no "!/" makes substring throw, which is reported as an unsupported
                // location.
                return new File(new URL(path.substring(0, path.indexOf("!/"))).toURI()).getAbsolutePath();
            }
            // For a plain file URL, the result is the folder that directly contains the resource.
            return new File(resource.toURI()).getParentFile().getAbsolutePath();
        } catch (IOException | URISyntaxException | RuntimeException e) {
            throw new BuildException("Unsupported resource location: " + resource, e);
        }
    }

    /**
     * Adds the folder and each folder below it that holds class files.
     */
    protected void findPackagePaths(File directory, List<String> packagePaths) {
        final File[] files = directory.listFiles();
        // listFiles returns null when the path is not a readable folder, and nothing is added
        // then.
        if (files == null) {
            return;
        }
        boolean hasClasses = false;
        // The recursion is depth-first, so subfolders are added before their parent; for example,
        // a/ holding X.class and a/b/Y.class gives [a/b, a].
        for (File file : files) {
            if (file.isDirectory()) {
                findPackagePaths(file, packagePaths);
            } else if (file.getName().endsWith(".class")) {
                hasClasses = true;
            }
        }
        // A folder that holds only subfolders is not added itself.
        if (hasClasses) {
            packagePaths.add(directory.getAbsolutePath());
        }
    }

    /**
     * Adds each jar in the folder and below it.
     */
    protected void findJarPaths(File directory, List<String> jarPaths) {
        for (File file : FileSupport.findAllFilesWithExtension(directory, ".jar")) {
            // Paths are appended to the caller's list without any check for duplicates.
            jarPaths.add(file.getAbsolutePath());
        }
    }

    /**
     * A relative path is resolved against the build's base folder.
     */
    public void setProjectPath(File projectPath) {
        this.projectPath = projectPath.getAbsolutePath();
    }

    public void setProjectCachePath(String projectCachePath) {
        this.projectCachePath = projectCachePath;
    }

    public void setTestEnvironment(String testEnvironment) {
        this.testEnvironment = testEnvironment;
    }

    public void setWebBrowserConfiguration(String webBrowserConfiguration) {
        this.webBrowserConfiguration = webBrowserConfiguration;
    }

    public void setWebBrowserType(WebBrowserType webBrowserType) {
        this.webBrowserType = webBrowserType;
    }

    public void setTestOutputLevel(String testOutputLevel) {
        // The value is parsed immediately, so a bad value fails the build as soon as the attribute
        // is set.
        this.testOutputLevel = parseLevel(testOutputLevel, "Test Output");
    }

    public void setTestCyclePath(String testCyclePath) {
        this.testCyclePath = testCyclePath;
        // The path and the folder are kept in step; a null path clears both.
        this.testCycleFolder = testCyclePath == null ? null : new File(testCyclePath);
    }

    public void setSmtpPath(String smtpPath) {
        this.smtpPath = smtpPath;
    }
}
