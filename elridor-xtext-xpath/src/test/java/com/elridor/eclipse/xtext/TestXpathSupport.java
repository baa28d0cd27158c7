/*
 * Tests XpathSupport on XPath text. Several kinds of query must parse to a model, and an empty
 * string gives null from parse. buildJsonAstTree must write JSON that Gson can read, in which each
 * node's offset and length pick out its own text from the query. An invalid query must throw with
 * the parser's message. constructOptionalAttrCondition must build " or …" conditions with quoted
 * values. The helpers jsonAst, collect and property flatten the JSON tree so that nodes can be
 * checked by type and properties.
 */
package com.elridor.eclipse.xtext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;

import com.elridor.core.testapi.annotations.Operator;
import com.elridor.eclipse.xtext.xpath.XpathQuery;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class TestXpathSupport {

	@Rule
	public Timeout timeout = Timeout.seconds(60);

	/**
	 * Turns a query into a Gson object, and fails first if the written JSON contains any character
	 * below a space.
	 */
	private static JsonObject jsonAst(String xpath) throws Throwable {
		StringBuilder json = new StringBuilder();
		XpathSupport.buildJsonAstTree(json, XpathSupport.parse(xpath).getRootNode());
		// JSON strings may not hold raw control characters, and nothing else in the tree is written with them
		for (char c : json.toString().toCharArray()) {
			assertTrue(json.toString(), c >= ' ');
		}
		return JsonParser.parseString(json.toString()).getAsJsonObject();
	}

	/**
	 * Walks the tree depth-first and adds each node before its children, so the root is always the
	 * first entry.
	 */
	private static void collect(JsonObject node, List<JsonObject> into) {
		into.add(node);
		if (node.has("children")) {
			for (JsonElement child : node.getAsJsonArray("children")) {
				collect(child.getAsJsonObject(), into);
			}
		}
	}

	/**
	 * Gives null when the node has no properties object or lacks the key. Joined into a string it
	 * reads "null", as in "Node null div null": no axis, tag div, no function.
	 */
	private static String property(JsonObject node, String name) {
		JsonObject properties = node.getAsJsonObject("properties");
		return properties == null || !properties.has(name) ? null : properties.get(name).getAsString();
	}

	@Test
	public void parsesLocationPathsAndExpressions() throws Throwable {
		// The queries cover predicates, a parenthesized path with last(), a parent step, a union,
		// an explicit axis, a namespace prefix and unary minus.
		for (String xpath : new String[] { "//div[@id='main']//a[contains(text(),'Next')]", "(//tr)[last()]/td[2]",
				"../span[@class=\"x\" and not(@hidden)]", "count(//li) > 2 or -1 = ancestor::node()[1]/@n | //svg:rect" }) {
			XpathQuery query = XpathSupport.parseToModel(xpath);
			assertNotNull(xpath, query.getExpression());
		}
		assertNull(XpathSupport.parse(""));
	}

	@Test
	public void jsonAstNamesTypesPositionsAndValues() throws Throwable {
		String xpath = "//div[@id='main']//a[contains(text(),'Next')]";
		List<JsonObject> nodes = new ArrayList<>();
		collect(jsonAst(xpath), nodes);
		assertEquals("XpathQuery", nodes.get(0).get("type").getAsString());
		List<String> seen = new ArrayList<>();
		for (JsonObject node : nodes) {
			int offset = node.get("offset").getAsInt();
			// The offset is a zero-based index into the query. Each node's text must equal the
			// query substring from offset for length characters.
			assertEquals(node.get("text").getAsString(), xpath.substring(offset, offset + node.get("length").getAsInt()));
			seen.add(node.get("type").getAsString() + " " + property(node, "axis") + " " + property(node, "tag") + " " + property(node, "function"));
		}
		assertTrue(seen.toString(), seen.contains("Node null div null"));
		assertTrue(seen.toString(), seen.contains("Node @ id null"));
		assertTrue(seen.toString(), seen.contains("Node null a null"));
		assertTrue(seen.toString(), seen.contains("FunctionCall null null contains"));
		assertTrue(seen.toString(), seen.contains("DeepPath null null null"));
	}

	@Test
	public void jsonAstKeepsQuotesBackslashesAndLineBreaks() throws Throwable {
		// The text holds double quotes, a newline, a tab and the backslash in C:\Temp. jsonAst
		// rejects raw control characters, so the newline and tab must be escaped, and the root
		// text must read back unchanged.
		String xpath = "//td[.='say \"hi\"' or\n\t.='C:\\Temp']";
		JsonObject root = jsonAst(xpath);
		assertEquals(xpath, root.get("text").getAsString());
		JsonArray children = root.getAsJsonArray("children");
		assertFalse(children.isEmpty());
	}

	@Test
	public void invalidXpathThrowsTheParserMessage() throws Throwable {
		try {
			// The predicate is never closed, so the parser reaches end of input while it still
			// expects "]".
			XpathSupport.parseToModel("//div[@id='x'");
			fail();
		} catch (Exception e) {
			assertEquals("mismatched input '<EOF>' expecting ']'", e.getMessage());
		}
	}

	@Test
	public void optionalAttrConditionQuotesTheValue() throws Throwable {
		assertEquals(" or @id='x'", XpathSupport.constructOptionalAttrCondition("id", "x", Operator.Equals));
		assertEquals(" or contains(@class,'btn')", XpathSupport.constructOptionalAttrCondition("class", "btn", Operator.Contains));
		String condition = XpathSupport.constructOptionalAttrCondition("title", "O'Brien", Operator.StartsWith);
		// An apostrophe cannot go inside '…', so the value is split into concat('O',"'",'Brien'),
		// with two spaces before concat.
		assertEquals(" or starts-with(@title,  concat('O',\"'\",'Brien'))", condition);
		// Placing the condition inside a predicate and parsing it checks that the built text is
		// valid XPath.
		XpathSupport.parse("//a[@name='n'" + condition + "]");
		// An empty attribute name or a null value gives an empty string, so nothing is added to
		// the predicate.
		assertEquals("", XpathSupport.constructOptionalAttrCondition("", "x", Operator.Equals));
		assertEquals("", XpathSupport.constructOptionalAttrCondition("id", null, Operator.Equals));
	}
}
