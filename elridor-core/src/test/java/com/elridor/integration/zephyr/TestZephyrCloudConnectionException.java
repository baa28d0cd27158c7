/*
 * Checks that the exception's message fills each set property into its placeholder and writes a
 * property set to null as the text null. A property never set stays as its placeholder, and no
 * remedial action is given.
 */
package com.elridor.integration.zephyr;

import org.junit.Assert;
import org.junit.Test;

public class TestZephyrCloudConnectionException {

	@Test(timeout = 10000)
	public void messageFillsPlaceholdersAndNullValues() {
		ZephyrCloudConnectionException ex = new ZephyrCloudConnectionException(ZephyrCloudErrorCode.JIRA_BAD_REQUEST)
			.property(ZephyrCloudErrorProperty.REQUEST_URL, "http://127.0.0.1/rest")
			.property(ZephyrCloudErrorProperty.HTTP_STATUS_LINE, null);
		Assert.assertEquals("Bad response while communicating with JIRA.  URL: http://127.0.0.1/rest, status line: null, feedback: {CLIENT_FEEDBACK}.", ex.getMessage());
		Assert.assertNull(ex.getRemedialAction());
	}
}
