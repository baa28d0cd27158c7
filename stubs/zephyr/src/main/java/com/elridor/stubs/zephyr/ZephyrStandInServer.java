// Stand-in (stubs/): the cloud test-management service and its issue tracker, outside services that cannot be had here.
package com.elridor.stubs.zephyr;

import com.auth0.jwt.JWT;
import com.auth0.jwt.algorithms.Algorithm;
import com.auth0.jwt.exceptions.JWTVerificationException;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the cloud test-management service (Zephyr) and the issue tracker (JIRA) it works
 * with, which are outside services. It keeps projects, versions, issues with their test steps,
 * cycles, folders, executions, attachments and step results in memory and answers, on 127.0.0.1,
 * the REST calls ZephyrClientImpl makes:
 * <ul>
 * <li>/jira/rest/api/3/project/{key}, .../project/{key}/versions, .../issue/{key} (GET; Basic
 * authorization with the tracker user and API token, else 401);</li>
 * <li>/zephyr/v1/cycles and /folders (GET with query, POST), /teststeps (GET), /executions (POST),
 * /executions/{id} (PUT), /executions/{id}/attachments (multipart POST), /executions/{id}/stepresults
 * (GET) and /stepresults/{id} (PUT); each needs the header zapiAccessKey and "Authorization: JWT"
 * with a token signed (HS256) with the secret key and issued by the access key, else 401;</li>
 * <li>/state (GET): everything it holds, for a look at what was reported.</li>
 * </ul>
 * A new execution gets one step result per test step of its issue, unexecuted (-1).
 * <p>
 * Started alone: java ... ZephyrStandInServer with the system properties zephyr.stub.port (0 for
 * any free port), zephyr.stub.project, zephyr.stub.version and zephyr.stub.issues
 * ("KEY-1=step|step;KEY-2=step"); the credentials are zephyr.stub.jiraUser, .jiraApiToken,
 * .accessKey and .secretKey (defaults user, token, access, secret).
 */
public class ZephyrStandInServer {
	private final Gson gson = new Gson();
	private final String jiraAuthorization;
	private final String accessKey;
	private final Algorithm algorithm;
	private final HttpServer server;
	private int lastTrackerId;

	public final Map<String, JsonObject> projects = new LinkedHashMap<>();
	public final List<JsonObject> versions = new ArrayList<>();
	public final Map<String, JsonObject> issues = new LinkedHashMap<>();
	public final Map<Integer, List<JsonObject>> teststeps = new LinkedHashMap<>();
	public final List<JsonObject> cycles = new ArrayList<>();
	public final List<JsonObject> folders = new ArrayList<>();
	public final List<JsonObject> executions = new ArrayList<>();
	public final List<JsonObject> attachments = new ArrayList<>();
	public final List<JsonObject> stepResults = new ArrayList<>();
	/**
	 * "METHOD path" of every request, in order.
	 */
	public final List<String> requests = new ArrayList<>();

	public ZephyrStandInServer(int port, String jiraUser, String jiraApiToken, String accessKey, String secretKey) throws IOException {
		this.jiraAuthorization = "Basic " + Base64.getEncoder().encodeToString((jiraUser + ":" + jiraApiToken).getBytes(StandardCharsets.UTF_8));
		this.accessKey = accessKey;
		this.algorithm = Algorithm.HMAC256(secretKey);
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public static void main(String[] args) throws Exception {
		ZephyrStandInServer server = new ZephyrStandInServer(Integer.getInteger("zephyr.stub.port", 0), System.getProperty("zephyr.stub.jiraUser", "user"),
				System.getProperty("zephyr.stub.jiraApiToken", "token"), System.getProperty("zephyr.stub.accessKey", "access"),
				System.getProperty("zephyr.stub.secretKey", "secret"));
		String project = System.getProperty("zephyr.stub.project");
		if (project != null) {
			server.addProject(project);
			server.addVersion(project, System.getProperty("zephyr.stub.version", "1.0"));
			for (String issue : System.getProperty("zephyr.stub.issues", "").split(";")) {
				if (issue.contains("=")) {
					server.addIssue(project, issue.substring(0, issue.indexOf('=')), issue.substring(0, issue.indexOf('=')), issue.substring(issue.indexOf('=') + 1).split("\\|"));
				}
			}
		}
		System.out.println("Zephyr stand-in server listening on http://127.0.0.1:" + server.getPort());
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public synchronized int addProject(String key) {
		JsonObject project = new JsonObject();
		// The project id is kept as a JSON number here, while Jira's REST API gives project ids as
		// JSON strings.
		project.addProperty("id", ++lastTrackerId);
		project.addProperty("key", key);
		project.addProperty("name", key);
		projects.put(key, project);
		return lastTrackerId;
	}

	public synchronized int addVersion(String projectKey, String name) {
		JsonObject version = new JsonObject();
		// The version id is a JSON number in this stub, while Jira gives version ids as strings.
		version.addProperty("id", ++lastTrackerId);
		version.add("projectId", projects.get(projectKey).get("id"));
		version.addProperty("name", name);
		versions.add(version);
		return lastTrackerId;
	}

	public synchronized int addIssue(String projectKey, String key, String summary, String... steps) {
		JsonObject issue = new JsonObject();
		// The issue id is a JSON number in this stub, while Jira gives issue ids as strings.
		issue.addProperty("id", ++lastTrackerId);
		issue.add("projectId", projects.get(projectKey).get("id"));
		issue.addProperty("key", key);
		// The summary sits at the top level of the issue object here, while Jira puts it inside
		// the issue's fields object.
		issue.addProperty("summary", summary);
		issues.put(key, issue);
		List<JsonObject> issueSteps = new ArrayList<>();
		for (String step : steps) {
			JsonObject teststep = new JsonObject();
			teststep.addProperty("id", UUID.randomUUID().toString());
			teststep.addProperty("step", step);
			teststep.addProperty("data", "");
			teststep.addProperty("result", "");
			issueSteps.add(teststep);
		}
		teststeps.put(lastTrackerId, issueSteps);
		return lastTrackerId;
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		String method = exchange.getRequestMethod();
		String path = exchange.getRequestURI().getPath();
		Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
		requests.add(method + " " + path);
		byte[] body = exchange.getRequestBody().readAllBytes();
		try {
			if (path.startsWith("/jira/rest/api/3/")) {
				if (!jiraAuthorization.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
					reply(exchange, 401, error("Unauthorized"));
					return;
				}
				handleJira(exchange, method, path.substring("/jira/rest/api/3/".length()).split("/"));
			} else if (path.startsWith("/zephyr/v1/")) {
				if (!isZephyrAuthorized(exchange)) {
					reply(exchange, 401, error("Unauthorized"));
					return;
				}
				handleZephyr(exchange, method, path.substring("/zephyr/v1/".length()).split("/"), query, body);
			} else if ("/state".equals(path)) {
				JsonObject state = new JsonObject();
				for (Object[] field : new Object[][] { { "projects", projects }, { "versions", versions }, { "issues", issues }, { "teststeps", teststeps }, { "cycles", cycles },
						{ "folders", folders }, { "executions", executions }, { "attachments", attachments }, { "stepResults", stepResults } }) {
					state.add((String) field[0], gson.toJsonTree(field[1]));
				}
				reply(exchange, 200, state);
			} else {
				reply(exchange, 404, error("Not found: " + path));
			}
		} catch (RuntimeException e) {
			reply(exchange, 400, error(String.valueOf(e)));
		}
	}

	private boolean isZephyrAuthorized(HttpExchange exchange) {
		String authorization = exchange.getRequestHeaders().getFirst("Authorization");
		if (!accessKey.equals(exchange.getRequestHeaders().getFirst("zapiAccessKey")) || authorization == null || !authorization.startsWith("JWT ")) {
			return false;
		}
		try {
			JWT.require(algorithm).withIssuer(accessKey).build().verify(authorization.substring(4));
			return true;
		} catch (JWTVerificationException e) {
			return false;
		}
	}

	private void handleJira(HttpExchange exchange, String method, String[] parts) throws IOException {
		JsonElement result = null;
		if ("GET".equals(method) && "project".equals(parts[0]) && parts.length == 2) {
			result = projects.get(parts[1]);
		} else if ("GET".equals(method) && "project".equals(parts[0]) && parts.length == 3 && "versions".equals(parts[2]) && projects.containsKey(parts[1])) {
			result = filter(versions, "projectId", projects.get(parts[1]).get("id").getAsString());
		} else if ("GET".equals(method) && "issue".equals(parts[0]) && parts.length == 2) {
			result = issues.get(parts[1]);
		}
		reply(exchange, result == null ? 404 : 200, result == null ? error("Not found") : result);
	}

	private void handleZephyr(HttpExchange exchange, String method, String[] parts, Map<String, String> query, byte[] body) throws IOException {
		String resource = method + " " + parts[0] + (parts.length > 2 ? "/" + parts[2] : parts.length > 1 ? "/{id}" : "");
		JsonObject entity = parts.length > 1 ? find("stepresults".equals(parts[0]) ? stepResults : executions, parts[1]) : null;
		switch (resource) {
		case "GET cycles":
			reply(exchange, 200, filter(filter(cycles, "projectId", query.get("projectId")), "versionId", query.get("versionId")));
			return;
		case "POST cycles":
			reply(exchange, 200, create(cycles, body));
			return;
		case "GET folders":
			reply(exchange, 200, filter(filter(folders, "projectId", query.get("projectId")), "cycleId", query.get("cycleId")));
			return;
		case "POST folders":
			JsonObject folder = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
			reply(exchange, find(cycles, folder.get("cycleId").getAsString()) == null ? 400 : 200,
					find(cycles, folder.get("cycleId").getAsString()) == null ? error("Unknown cycle") : create(folders, body));
			return;
		case "GET teststeps":
			List<JsonObject> steps = teststeps.get(Integer.valueOf(query.get("issueId")));
			reply(exchange, steps == null ? 404 : 200, steps == null ? error("Unknown issue") : gson.toJsonTree(steps));
			return;
		case "POST executions":
			JsonObject execution = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
			if (find(cycles, execution.get("cycleId").getAsString()) == null || !teststeps.containsKey(execution.get("issueId").getAsInt())) {
				reply(exchange, 400, error("Unknown cycle or issue"));
				return;
			}
			execution = create(executions, body);
			for (JsonObject teststep : teststeps.get(execution.get("issueId").getAsInt())) {
				JsonObject stepResult = new JsonObject();
				stepResult.addProperty("id", UUID.randomUUID().toString());
				stepResult.add("executionId", execution.get("id"));
				stepResult.add("stepId", teststep.get("id"));
				stepResult.add("status", JsonParser.parseString("{\"id\":-1}"));
				stepResults.add(stepResult);
			}
			reply(exchange, 200, execution);
			return;
		case "GET executions/stepresults":
			reply(exchange, entity == null ? 404 : 200, entity == null ? error("Unknown execution") : filter(stepResults, "executionId", parts[1]));
			return;
		case "POST executions/attachments":
			if (entity == null) {
				reply(exchange, 404, error("Unknown execution"));
				return;
			}
			JsonObject attachment = parseMultipart(exchange.getRequestHeaders().getFirst("Content-Type"), body);
			attachment.addProperty("id", UUID.randomUUID().toString());
			attachment.add("executionId", entity.get("id"));
			attachments.add(attachment);
			reply(exchange, 200, attachment);
			return;
		case "PUT executions/{id}":
		case "PUT stepresults/{id}":
			if (entity == null) {
				reply(exchange, 404, error("Unknown " + parts[0]));
				return;
			}
			JsonObject update = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
			entity.add("status", update.get("status"));
			entity.add("comment", update.get("comment"));
			reply(exchange, 200, entity);
			return;
		default:
			reply(exchange, 404, error("Not found: " + resource));
		}
	}

	private JsonObject create(List<JsonObject> list, byte[] body) {
		JsonObject entity = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
		entity.addProperty("id", UUID.randomUUID().toString());
		list.add(entity);
		return entity;
	}

	private static JsonObject find(List<JsonObject> list, String id) {
		for (JsonObject entity : list) {
			if (entity.get("id").getAsString().equals(id)) {
				return entity;
			}
		}
		return null;
	}

	private static JsonArray filter(Iterable<? extends JsonElement> list, String name, String value) {
		JsonArray result = new JsonArray();
		for (JsonElement entity : list) {
			JsonElement field = entity.getAsJsonObject().get(name);
			if (field != null && !field.isJsonNull() && field.getAsString().equals(value)) {
				result.add(entity);
			}
		}
		return result;
	}

	/**
	 * The file part's name, size and first bytes, and the text parts, of a multipart/form-data body.
	 */
	private static JsonObject parseMultipart(String contentType, byte[] body) {
		String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + "boundary=".length()).replace("\"", "");
		String text = new String(body, StandardCharsets.ISO_8859_1);
		JsonObject attachment = new JsonObject();
		for (String part : text.split(boundary)) {
			int headerEnd = part.indexOf("\r\n\r\n");
			if (headerEnd < 0) {
				continue;
			}
			String headers = part.substring(0, headerEnd);
			String content = part.substring(headerEnd + 4, part.length() - 2);
			String name = headers.replaceAll("(?s).*name=\"([^\"]*)\".*", "$1");
			if (headers.contains("filename=\"")) {
				attachment.addProperty("fileName", headers.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1"));
				attachment.addProperty("size", content.length());
				attachment.addProperty("start", content.substring(0, Math.min(5, content.length())));
			} else {
				attachment.addProperty(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
			}
		}
		return attachment;
	}

	private static Map<String, String> parseQuery(String rawQuery) {
		Map<String, String> query = new LinkedHashMap<>();
		for (String pair : (rawQuery == null ? "" : rawQuery).split("&")) {
			if (pair.contains("=")) {
				query.put(URLDecoder.decode(pair.substring(0, pair.indexOf('=')), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), StandardCharsets.UTF_8));
			}
		}
		return query;
	}

	private static JsonObject error(String message) {
		JsonObject error = new JsonObject();
		error.addProperty("error", message);
		return error;
	}

	private void reply(HttpExchange exchange, int status, Object result) throws IOException {
		byte[] bytes = gson.toJson(result instanceof JsonElement ? (JsonElement) result : gson.toJsonTree(result)).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
