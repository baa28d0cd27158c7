/*
 * Checks StringSupport's null or empty test, display names, whitespace normalization, label
 * quoting and camel-case matching on fixed inputs.
 */
package com.elridor.core.support.java;

import org.junit.Assert;
import org.junit.Test;

public class TestStringSupport {

	@Test(timeout = 10000)
	public void namesAndWhitespace() {
		Assert.assertTrue(StringSupport.isNullOrEmpty(null));
		Assert.assertTrue(StringSupport.isNullOrEmpty(""));
		Assert.assertFalse(StringSupport.isNullOrEmpty(" "));
		Assert.assertEquals("My ABC Word 12", StringSupport.toDisplayName("__myABCWord12"));
		// With both flags true, runs of spaces and tabs shrink to one space and lines are trimmed;
		// with both false, only the line endings change. In both cases "\r\n" and a lone "\r" each
		// become "\n", so "\r\r" gives two line breaks.
		Assert.assertEquals("a b\nc\n\nd", StringSupport.normalize("  a \t b \r\nc  \r\rd", true, true));
		Assert.assertEquals("  a \t b \nc  \n\nd", StringSupport.normalize("  a \t b \r\nc  \r\rd", false, false));
		// A label holding an apostrophe is split around it, and the apostrophe itself is placed in
		// double quotes inside a concat.
		Assert.assertEquals(" concat('O',\"'\",'Brien')", StringSupport.escapeAndQuoteLabel("O'Brien"));
	}

	@Test(timeout = 10000)
	public void camelCaseSearchTextThatIsNoPattern() {
		Assert.assertTrue(StringSupport.camelCaseMatches("FooBarBaz", "FoBa"));
		// "+" and "[" are regex metacharacters; the search text is expected to give no match
		// rather than a pattern error.
		Assert.assertFalse(StringSupport.camelCaseMatches("FooBarBaz", "+Fo"));
		Assert.assertFalse(StringSupport.camelCaseMatches("FooBarBaz", "Ba[r"));
	}
}
