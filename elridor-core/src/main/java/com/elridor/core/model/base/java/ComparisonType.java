/*
 * Compare is the entry point: it fills in default options and inverts the answer of compare when
 * negative is set. compare takes one of three paths: regular-expression matching, substring tests,
 * or an ordering from order, which uses truncate for dates and toNumber for numbers. toString only
 * formats a message from the symbol.
 */
package com.elridor.core.model.base.java;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Pattern;

/**
 * How an actual value is compared with an expected one. Values that both read as numbers are
 * compared as numbers, dates as dates and anything else as text.
 */
public enum ComparisonType {
	EqualTo("=="),
	NotEqualTo("!="),
	LessThan("<"),
	LessThanOrEqualTo("<="),
	GreaterThan(">"),
	GreaterThanOrEqualTo(">="),
	Contains("contains"),
	StartsWith("starts with"),
	EndsWith("ends with");

	public static class Options {
		public boolean caseInsensitive;
		public boolean dotAll;
		public boolean multiline;
		/**
		 * When true, null sorts above every non-null value; when false, below.
		 */
		public boolean nullGreater;
		/**
		 * Reads expected as a pattern, but only for EqualTo, NotEqualTo and Contains; the other
		 * types ignore this flag.
		 */
		public boolean regex;
		public boolean ignoreSeconds;
		public boolean ignoreMilliseconds;
	}

	private final String symbol;

	private ComparisonType(String symbol) {
		this.symbol = symbol;
	}

	public boolean Compare(Object actual, Object expected, boolean negative, Options options) {
		// Example: GreaterThan on 5 and 3 with negative set gives true != true, which is false.
		return compare(actual, expected, options == null ? new Options() : options) != negative;
	}

	public String toString(Object actual, Object expected, boolean negative, Options options) {
		// Options play no part here; e.g. GreaterThan on 5 and 3, negative, gives '5' not > '3'.
		return "'" + actual + "' " + (negative ? "not " : "") + symbol + " '" + expected + "'";
	}

	private boolean compare(Object actual, Object expected, Options options) {
		if (options.regex && (this == EqualTo || this == NotEqualTo || this == Contains)) {
			if (actual == null || expected == null) {
				// Both null counts as a match and one null as a miss; NotEqualTo inverts that.
				return (this == NotEqualTo) != (actual == expected);
			}
			int flags = (options.caseInsensitive ? Pattern.CASE_INSENSITIVE : 0) | (options.dotAll ? Pattern.DOTALL : 0) | (options.multiline ? Pattern.MULTILINE : 0);
			java.util.regex.Matcher matcher = Pattern.compile(expected.toString(), flags).matcher(actual.toString());
			// Contains finds the pattern anywhere in the text; EqualTo and NotEqualTo need the
			// whole text to match.
			boolean matched = this == Contains ? matcher.find() : matcher.matches();
			return (this == NotEqualTo) != matched;
		}
		if (this == Contains || this == StartsWith || this == EndsWith) {
			if (actual == null || expected == null) {
				// Any null fails, even when both values are null.
				return false;
			}
			// toLowerCase uses the default locale.
			String actualString = options.caseInsensitive ? actual.toString().toLowerCase() : actual.toString();
			String expectedString = options.caseInsensitive ? expected.toString().toLowerCase() : expected.toString();
			if (this == Contains) {
				return actualString.contains(expectedString);
			}
			return this == StartsWith ? actualString.startsWith(expectedString) : actualString.endsWith(expectedString);
		}
		int order = order(actual, expected, options);
		switch (this) {
			case EqualTo:
				return order == 0;
			case NotEqualTo:
				return order != 0;
			case LessThan:
				return order < 0;
			case LessThanOrEqualTo:
				return order <= 0;
			case GreaterThan:
				return order > 0;
			default:
				return order >= 0;
		}
	}

	private static int order(Object actual, Object expected, Options options) {
		if (actual == null || expected == null) {
			if (actual == expected) {
				return 0;
			}
			// Example: actual null, expected 1 and nullGreater false give -1, so the null sorts
			// lower.
			return (actual == null) == options.nullGreater ? 1 : -1;
		}
		if (actual instanceof Date && expected instanceof Date) {
			return Long.compare(truncate((Date) actual, options), truncate((Date) expected, options));
		}
		BigDecimal actualNumber = toNumber(actual);
		BigDecimal expectedNumber = toNumber(expected);
		if (actualNumber != null && expectedNumber != null) {
			// Compared numerically, so "1.0" equals "1" and "10" is above "9", unlike in text
			// order.
			return actualNumber.compareTo(expectedNumber);
		}
		if (options.caseInsensitive) {
			return actual.toString().compareToIgnoreCase(expected.toString());
		}
		return actual.toString().compareTo(expected.toString());
	}

	private static long truncate(Date date, Options options) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		if (options.ignoreSeconds || options.ignoreMilliseconds) {
			// Either flag drops the milliseconds, and only ignoreSeconds also drops the seconds.
			// For example, 10:00:05.250 and 10:00:05.900 are equal with ignoreMilliseconds.
			calendar.set(Calendar.MILLISECOND, 0);
		}
		if (options.ignoreSeconds) {
			calendar.set(Calendar.SECOND, 0);
		}
		return calendar.getTimeInMillis();
	}

	private static BigDecimal toNumber(Object value) {
		// Booleans never count as numbers.
		if (value instanceof Boolean) {
			return null;
		}
		try {
			// Surrounding whitespace is trimmed, so " 42 " reads as 42; text that won't parse
			// gives null, and the values are then compared as text.
			return new BigDecimal(value.toString().trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
