package com.elridor.core.testapi.exceptions;

/**
 * Thrown by a test API when the test itself fails, e.g. a request could not be sent.
 */
public class TestFailure extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public TestFailure(String message) {
		super(message);
	}
}
