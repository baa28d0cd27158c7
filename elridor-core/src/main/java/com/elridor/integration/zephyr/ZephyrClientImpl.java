/*
 * Sends one connection's requests to two REST services. JIRA calls go through jiraGet, which adds
 * Basic authorization and turns a JIRA 404 into a null result. Zephyr calls build their address
 * with zephyrUrl and, where they send data, a JSON body with withBody. Both paths end in execute,
 * which for Zephyr first checks the access and secret keys and signs a fresh JWT, then sends the
 * request on a new HTTP client, maps error statuses and I/O or parse failures to exceptions, and
 * parses the reply into the requested type with the shared Gson. The only state kept between calls
 * is the connection settings and the Gson instance.
 */
package com.elridor.integration.zephyr;

import com.auth0.jwt.JWT;
import com.auth0.jwt.algorithms.Algorithm;
import com.elridor.core.support.java.HttpSupport;
import com.elridor.core.support.java.MessageSupport;
import com.elridor.core.support.java.StringSupport;
import com.elridor.core.testapi.ITestExecutionContext;
import com.elridor.integration.zephyr.model.Cycle;
import com.elridor.integration.zephyr.model.Execution;
import com.elridor.integration.zephyr.model.ExecutionStatus;
import com.elridor.integration.zephyr.model.Folder;
import com.elridor.integration.zephyr.model.Issue;
import com.elridor.integration.zephyr.model.Project;
import com.elridor.integration.zephyr.model.StepResult;
import com.elridor.integration.zephyr.model.Teststep;
import com.elridor.integration.zephyr.model.Version;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.File;
import java.io.IOException;
import java.net.ConnectException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.apache.commons.codec.binary.Base64;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * The REST client of a Zephyr Cloud connection. Projects, versions and issues come from JIRA
 * (Basic authorization with the user and API token), cycles, folders, test steps, executions,
 * attachments and step results from Zephyr (the access key, and a JWT signed with the secret key,
 * on every request). Failures become ZephyrCloudConnectionExceptions with the matching error code.
 * Lists are returned as new modifiable lists, empty when the service returns none.
 */
public class ZephyrClientImpl {
	/**
	 * Both paths are appended directly to the configured endpoints, so a jiraUrl followed by
	 * "/project/ABC" becomes <jiraUrl>/rest/api/3/project/ABC.
	 */
	private static final String JIRA_API_PATH = "/rest/api/3";
	private static final String ZEPHYR_API_PATH = "/v1";
	/**
	 * Each Zephyr token is valid for 10 * 60 * 1000 = 600000 ms from its issue time; since execute
	 * signs a new token per request, this only has to cover one request.
	 */
	private static final long JWT_LIFETIME_MS = 10 * 60 * 1000L;

	private final ITestExecutionContext testExecutionContext;
	private final ZephyrCloudUrl zephyrCloudUrl;
	/**
	 * Gson maps JSON to the model classes by field name, so reply fields are filled even where a
	 * model class has no setter.
	 */
	private final Gson gson = new Gson();

	public ZephyrClientImpl(ITestExecutionContext testExecutionContext, ZephyrCloudUrl zephyrCloudUrl) {
		this.testExecutionContext = testExecutionContext;
		this.zephyrCloudUrl = zephyrCloudUrl;
	}

	public Project getProject() throws ZephyrCloudConnectionException {
		// A 404 reaches this point as null and becomes JIRA_PROJECT_NOT_FOUND carrying the key, so
		// callers never receive a null project.
		Project project = jiraGet("/project/" + HttpSupport.urlEncode(zephyrCloudUrl.getProjectKey()), Project.class);
		if (project == null) {
			throw new ZephyrCloudConnectionException(ZephyrCloudErrorCode.JIRA_PROJECT_NOT_FOUND).property(ZephyrCloudErrorProperty.PROJECT_KEY,
					zephyrCloudUrl.getProjectKey());
		}
		return project;
	}

	public List<Version> getVersions() throws ZephyrCloudConnectionException {
		// A 404 makes jiraGet return null, which listOf turns into an empty list rather than an
		// error.
		return listOf(jiraGet("/project/" + HttpSupport.urlEncode(zephyrCloudUrl.getProjectKey()) + "/versions", Version[].class));
	}

	/**
	 * @return the issue, or null when JIRA has no issue with the key
	 */
	public Issue getIssue(String issueKey) throws ZephyrCloudConnectionException {
		return jiraGet("/issue/" + HttpSupport.urlEncode(issueKey), Issue.class);
	}

	public List<Cycle> getCycles(Version version) throws ZephyrCloudConnectionException {
		// The numeric ids go into the query unencoded; a Zephyr 404 here is an exception, not an
		// empty list, because only JIRA requests map 404 to null.
		return listOf(execute(new HttpGet(zephyrUrl("/cycles?projectId=" + version.getProjectId() + "&versionId=" + version.getId())), Cycle[].class, false));
	}

	public Cycle createCycle(Cycle cycle) throws ZephyrCloudConnectionException {
		// The reply is parsed into a new Cycle that carries the id Zephyr assigned; the cycle
		// passed in is not updated.
		return execute(withBody(new HttpPost(zephyrUrl("/cycles")), cycle), Cycle.class, false);
	}

	public List<Folder> getFolders(Version version, Cycle cycle) throws ZephyrCloudConnectionException {
		// The project id comes from the cycle and the version id from the version argument; only
		// the string cycle id needs URL-encoding.
		return listOf(execute(new HttpGet(zephyrUrl("/folders?projectId=" + cycle.getProjectId() + "&versionId=" + version.getId() + "&cycleId="
				+ HttpSupport.urlEncode(cycle.getId()))), Folder[].class, false));
	}

	public Folder createFolder(Folder folder) throws ZephyrCloudConnectionException {
		return execute(withBody(new HttpPost(zephyrUrl("/folders")), folder), Folder.class, false);
	}

	/**
	 * Sets the issue's test steps, in their order in Zephyr.
	 */
	public void loadTeststeps(Issue issue) throws ZephyrCloudConnectionException {
		// Replaces any earlier list on the issue; a reply with no body gives an empty list, so
		// getTeststeps is non-null after this call succeeds.
		issue.setTeststeps(listOf(execute(new HttpGet(zephyrUrl("/teststeps?projectId=" + issue.getProjectId() + "&issueId=" + issue.getId())), Teststep[].class, false)));
	}

	/**
	 * @param folder the folder, or null to create the execution in the cycle itself
	 */
	public Execution createExecution(Version version, Cycle cycle, Folder folder, Issue issue, int status, String comment) throws ZephyrCloudConnectionException {
		Execution execution = new Execution();
		execution.setProjectId(issue.getProjectId());
		execution.setVersionId(version.getId());
		execution.setCycleId(cycle.getId());
		// A null folder leaves folderId null, and Gson leaves null fields out of the JSON by
		// default.
		execution.setFolderId(folder == null ? null : folder.getId());
		execution.setIssueId(issue.getId());
		ExecutionStatus executionStatus = new ExecutionStatus();
		// The status is the numeric ExecutionStatus id, for example 1 for pass or 2 for fail.
		executionStatus.setId(status);
		execution.setStatus(executionStatus);
		execution.setComment(comment);
		// The returned execution carries the new id, which updateExecution, createAttachment and
		// getStepResults put into their paths.
		return execute(withBody(new HttpPost(zephyrUrl("/executions")), execution), Execution.class, false);
	}

	public void updateExecution(Execution execution) throws ZephyrCloudConnectionException {
		// The parsed reply is dropped; only an error status matters here, and execute turns it
		// into an exception.
		execute(withBody(new HttpPut(zephyrUrl("/executions/" + HttpSupport.urlEncode(execution.getId()))), execution), Execution.class, false);
	}

	public void createAttachment(Execution execution, File file, String comment) throws ZephyrCloudConnectionException {
		HttpPost request = new HttpPost(zephyrUrl("/executions/" + HttpSupport.urlEncode(execution.getId()) + "/attachments"));
		// The body is multipart, with a binary "file" part named after the file and a UTF-8 text
		// "comment" part, so withBody's JSON entity is not used here.
		request.setEntity(MultipartEntityBuilder.create().addBinaryBody("file", file, ContentType.DEFAULT_BINARY, file.getName())
				.addTextBody("comment", comment, ContentType.TEXT_PLAIN.withCharset(HttpSupport.UTF8)).build());
		// Object.class lets Gson parse whatever the reply holds without a model class; the result
		// is ignored.
		execute(request, Object.class, false);
	}

	public List<StepResult> getStepResults(Execution execution) throws ZephyrCloudConnectionException {
		return listOf(execute(new HttpGet(zephyrUrl("/executions/" + HttpSupport.urlEncode(execution.getId()) + "/stepresults")), StepResult[].class, false));
	}

	public void updateStepResult(StepResult stepResult) throws ZephyrCloudConnectionException {
		// As with updateExecution, only a failure status has an effect.
		execute(withBody(new HttpPut(zephyrUrl("/stepresults/" + HttpSupport.urlEncode(stepResult.getId()))), stepResult), StepResult.class, false);
	}

	/**
	 * @return the object, or null when JIRA answers "not found"
	 */
	private <T> T jiraGet(String path, Class<T> type) throws ZephyrCloudConnectionException {
		HttpGet request = new HttpGet(zephyrCloudUrl.getJiraUrl() + JIRA_API_PATH + path);
		// A null API token becomes empty, so the credentials read "user:" rather than "user:null".
		// For example, user "a" with token "b" gives "a:b", whose UTF-8 bytes encode to "YTpi".
		String credentials = zephyrCloudUrl.getJiraUser() + ":" + StringSupport.emptyIfNull(zephyrCloudUrl.getJiraApiToken());
		request.setHeader("Authorization", "Basic " + Base64.encodeBase64String(credentials.getBytes(HttpSupport.UTF8)));
		// Passing true skips the Zephyr key check and JWT and makes a 404 return null.
		return execute(request, type, true);
	}

	private String zephyrUrl(String pathAndQuery) {
		// For example, zephyrUrl("/cycles") gives the configured zephyrUrl followed by
		// "/v1/cycles".
		return zephyrCloudUrl.getZephyrUrl() + ZEPHYR_API_PATH + pathAndQuery;
	}

	private HttpRequestBase withBody(HttpEntityEnclosingRequestBase request, Object body) {
		// The same request is returned so the call can be nested directly inside execute.
		request.setEntity(new StringEntity(gson.toJson(body), ContentType.APPLICATION_JSON));
		return request;
	}

	private <T> T execute(HttpRequestBase request, Class<T> type, boolean jira) throws ZephyrCloudConnectionException {
		// The URL is captured before sending so it can be logged and attached to any exception.
		String url = request.getURI().toString();
		if (!jira) {
			// Missing keys fail before any network access, with the same code that a 401 or 403
			// reply from Zephyr produces.
			if (StringSupport.isNullOrEmpty(zephyrCloudUrl.getZephyrAccessKey()) || StringSupport.isNullOrEmpty(zephyrCloudUrl.getZephyrSecretKey())) {
				throw new ZephyrCloudConnectionException(ZephyrCloudErrorCode.ZAPI_UNAUTHORISED);
			}
			// A single timestamp is used for both claims, so the token expires exactly
			// JWT_LIFETIME_MS after it was issued; the issuer is the access key and the subject
			// the Zephyr user, signed with HMAC-SHA256 using the secret key.
			long now = System.currentTimeMillis();
			request.setHeader("zapiAccessKey", zephyrCloudUrl.getZephyrAccessKey());
			request.setHeader("Authorization", "JWT " + JWT.create().withIssuer(zephyrCloudUrl.getZephyrAccessKey()).withSubject(zephyrCloudUrl.getZephyrUser())
					.withIssuedAt(new Date(now)).withExpiresAt(new Date(now + JWT_LIFETIME_MS)).sign(Algorithm.HMAC256(zephyrCloudUrl.getZephyrSecretKey())));
		}
		// Only the method and URL are logged, not the headers holding the credentials.
		testExecutionContext.getTestLogger().fine("Zephyr Cloud request: " + request.getMethod() + " " + url);
		// A new client is built for each request and closed together with the response by
		// try-with-resources.
		try (CloseableHttpClient httpClient = HttpSupport.createHttpClientBuilder(url).build(); CloseableHttpResponse response = httpClient.execute(request)) {
			StatusLine statusLine = response.getStatusLine();
			// The body is read before the status checks so an error reply can be carried in the
			// exception; a response with no entity gives null.
			String text = response.getEntity() == null ? null : EntityUtils.toString(response.getEntity(), HttpSupport.UTF8);
			// A 404 from Zephyr does not return here; it falls through to ZAPI_NOT_FOUND.
			if (statusLine.getStatusCode() == 404 && jira) {
				return null;
			}
			if (statusLine.getStatusCode() >= 400) {
				throw makeResponseException(jira, statusLine, url, text);
			}
			// Gson returns null for a null or empty body; malformed JSON throws a
			// JsonParseException, which is caught below.
			return gson.fromJson(text, type);
		} catch (UnknownHostException | ConnectException e) {
			throw new ZephyrCloudConnectionException(jira ? ZephyrCloudErrorCode.JIRA_UNKNOWN_HOST : ZephyrCloudErrorCode.ZAPI_UNKNOWN_HOST, e);
		} catch (IOException | JsonParseException e) {
			// Other I/O errors and unparseable replies carry the URL and the classes and messages
			// of the cause chain.
			throw new ZephyrCloudConnectionException(jira ? ZephyrCloudErrorCode.JIRA_EXCEPTION : ZephyrCloudErrorCode.ZAPI_EXCEPTION, e)
					.property(ZephyrCloudErrorProperty.REQUEST_URL, url).property(ZephyrCloudErrorProperty.CAUSE, MessageSupport.getExceptionClassesAndMessages(e));
		}
	}

	private ZephyrCloudConnectionException makeResponseException(boolean jira, StatusLine statusLine, String url, String feedback) {
		int statusCode = statusLine.getStatusCode();
		ZephyrCloudErrorCode errorCode;
		if (jira) {
			// For JIRA, 401 or 403 gives JIRA_FORBIDDEN and any other status of 400 or above gives
			// JIRA_BAD_REQUEST (a 404 never reaches this point for JIRA). For Zephyr, 401 and 403
			// give ZAPI_UNAUTHORISED, 404 gives ZAPI_NOT_FOUND, and anything else, such as 500,
			// gives ZAPI_BAD_REQUEST.
			errorCode = statusCode == 401 || statusCode == 403 ? ZephyrCloudErrorCode.JIRA_FORBIDDEN : ZephyrCloudErrorCode.JIRA_BAD_REQUEST;
		} else if (statusCode == 401 || statusCode == 403) {
			errorCode = ZephyrCloudErrorCode.ZAPI_UNAUTHORISED;
		} else if (statusCode == 404) {
			errorCode = ZephyrCloudErrorCode.ZAPI_NOT_FOUND;
		} else {
			errorCode = ZephyrCloudErrorCode.ZAPI_BAD_REQUEST;
		}
		// The feedback is the raw response body, or null when the response had none.
		return new ZephyrCloudConnectionException(errorCode).property(ZephyrCloudErrorProperty.REQUEST_URL, url)
				.property(ZephyrCloudErrorProperty.HTTP_STATUS_LINE, statusLine.toString()).property(ZephyrCloudErrorProperty.CLIENT_FEEDBACK, feedback);
	}

	private static <T> List<T> listOf(T[] array) {
		// The array is copied into an ArrayList because Arrays.asList alone returns a fixed-size
		// list that callers could not add to or remove from.
		return array == null ? new ArrayList<T>() : new ArrayList<T>(Arrays.asList(array));
	}
}
