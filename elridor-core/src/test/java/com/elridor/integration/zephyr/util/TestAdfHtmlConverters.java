/*
 * Checks the two converters between ADF document JSON and HTML. A document with a heading, bold
 * text, a link, a bullet list and a code block goes to HTML and back, whitespace between HTML
 * blocks must add no nodes, and HTML the converter cannot parse must give null. Every test gets
 * its configuration from runtimeConfiguration(), whose proxy routes the converters' logging into
 * records, so a test can assert on what was reported.
 */
package com.elridor.integration.zephyr.util;

import com.elridor.core.model.base.api.IRuntimeConfiguration;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.Assert;
import org.junit.Test;

public class TestAdfHtmlConverters {

	/**
	 * JUnit 4 makes a new instance for each test method, so this list starts empty in every test
	 * and index 0 is the first message logged during that test.
	 */
	private final List<LogRecord> records = new ArrayList<>();

	/**
	 * The proxy answers every method of IRuntimeConfiguration with the same logger, so a converter
	 * may call only methods whose return type accepts a Logger; any other call would end in a
	 * ClassCastException.
	 */
	private IRuntimeConfiguration runtimeConfiguration() {
		Logger logger = Logger.getAnonymousLogger();
		// Without this, records would also reach the root logger's console handler; with it, the
		// handler added below is the only place they go.
		logger.setUseParentHandlers(false);
		logger.addHandler(new Handler() {
			public void publish(LogRecord record) { records.add(record); }
			public void flush() { }
			public void close() { }
		});
		return (IRuntimeConfiguration) Proxy.newProxyInstance(getClass().getClassLoader(),
			new Class<?>[] { IRuntimeConfiguration.class }, (proxy, method, args) -> logger);
	}

	@Test(timeout = 10000)
	public void adfRoundTrip() {
		IRuntimeConfiguration rc = runtimeConfiguration();
		// JsonParser.parseString reads leniently, so the single-quoted JSON in these literals is
		// accepted.
		JsonElement adf = JsonParser.parseString("{'type':'doc','version':1,'content':["
			+ "{'type':'heading','attrs':{'level':2},'content':[{'type':'text','text':'Title'}]},"
			+ "{'type':'paragraph','content':[{'type':'text','text':'Go '},{'type':'text','text':'now','marks':[{'type':'strong'}]},"
			+ "{'type':'text','text':' see '},{'type':'text','text':'docs','marks':[{'type':'link','attrs':{'href':'http://127.0.0.1/d'}}]}]},"
			+ "{'type':'bulletList','content':[{'type':'listItem','content':[{'type':'paragraph','content':[{'type':'text','text':'one & two'}]}]},"
			+ "{'type':'listItem','content':[{'type':'paragraph','content':[{'type':'text','text':'three'}]}]}]},"
			+ "{'type':'codeBlock','content':[{'type':'text','text':'x < 1'}]}]}");

		String html = AdfToHtmlConverter.adfToHtml(rc, adf);
		// The expected string traces the mapping: heading level 2 becomes h2, strong becomes b,
		// the paragraph inside each list item disappears, & and < are escaped, and the code
		// block's text is emitted with no wrapping element.
		Assert.assertEquals("<h2>Title</h2><p>Go <b>now</b> see docs</p><ul><li>one &amp; two</li><li>three</li></ul>x &lt; 1", html);
		// The link mark is outside the supported subset: it is reported and only its text kept.
		Assert.assertTrue(records.get(0).getMessage().contains("Mark: link"));

		// The HTML from above goes back to ADF, so the round trip is lossy: " see " and the former
		// link text merge into a single text node, and the unwrapped code text returns as a plain
		// paragraph.
		JsonElement back = HtmlToAdfConverter.htmlToAdf(rc, html);
		Assert.assertEquals(JsonParser.parseString("{'type':'doc','version':1,'content':["
			+ "{'type':'heading','attrs':{'level':2},'content':[{'type':'text','text':'Title'}]},"
			+ "{'type':'paragraph','content':[{'type':'text','text':'Go '},{'type':'text','text':'now','marks':[{'type':'strong'}]},{'type':'text','text':' see docs'}]},"
			+ "{'type':'bulletList','content':[{'type':'listItem','content':[{'type':'paragraph','content':[{'type':'text','text':'one & two'}]}]},"
			+ "{'type':'listItem','content':[{'type':'paragraph','content':[{'type':'text','text':'three'}]}]}]},"
			+ "{'type':'paragraph','content':[{'type':'text','text':'x < 1'}]}]}"), back);
	}

	@Test(timeout = 10000)
	public void whitespaceBetweenBlocksAddsNoNodes() {
		// The newlines between and inside the p and ol elements must yield no text nodes, and u
		// maps to the underline mark.
		JsonObject doc = HtmlToAdfConverter.htmlToAdf(runtimeConfiguration(), "<p>a</p>\n<ol>\n<li><u>b</u></li>\n</ol>").getAsJsonObject();
		Assert.assertEquals(JsonParser.parseString("[{'type':'paragraph','content':[{'type':'text','text':'a'}]},"
			+ "{'type':'orderedList','content':[{'type':'listItem','content':[{'type':'paragraph','content':"
			+ "[{'type':'text','text':'b','marks':[{'type':'underline'}]}]}]}]}]"), doc.get("content"));
	}

	@Test(timeout = 10000)
	public void malformedHtmlGivesNullAndIsLogged() {
		// The converter does not throw on this input. It logs the exception and returns null,
		// which the next line checks through the first captured record.
		Assert.assertNull(HtmlToAdfConverter.htmlToAdf(runtimeConfiguration(), "<p>a<br></p>"));
		Assert.assertTrue(records.get(0).getMessage().startsWith("Exception which converting from HTML to ADF."));
	}
}
