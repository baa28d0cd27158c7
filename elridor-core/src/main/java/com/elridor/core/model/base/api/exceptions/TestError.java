package com.elridor.core.model.base.api.exceptions;

import java.text.MessageFormat;

/**
 * An unexpected error in the test tooling itself, as opposed to a failure of the test. The
 * message format takes the arguments from {1} on; {0} is the name of the reporting class. The
 * method and key name the place of the error in the source.
 */
public class TestError extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public TestError(Object source, String method, String key, String messageFormat, Object... args) {
		super(format(source, messageFormat, args));
	}

	private static String format(Object source, String messageFormat, Object... args) {
		Object[] formatArgs = new Object[(args == null ? 0 : args.length) + 1];
		formatArgs[0] = source instanceof Class ? ((Class<?>) source).getName() : source == null ? null : source.getClass().getName();
		if (args != null) {
			System.arraycopy(args, 0, formatArgs, 1, args.length);
		}
		return MessageFormat.format(messageFormat, formatArgs);
	}
}
