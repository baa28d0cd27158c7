package com.elridor.core.support.java;

import com.elridor.core.model.base.java.BaseModelSupport;

import java.io.StringWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.w3c.dom.Node;

/**
 * Provide some common String handling functions. These are extensions to the
 * functions in the {@link StringUtils} utilities.
 */
public class StringSupport
{

    public static final String EMPTY = "";

    public static final String CRLF = "\r\n";

    /**
     * 1000 * 60 * 60 = 3,600,000 fits in int arithmetic before widening to long.
     */
    protected static final long MILLIS_IN_HOUR = 1000 * 60 * 60;

    protected static final TimeZone GMT = TimeZone.getTimeZone("GMT");

    public static final char RIGHTWARDS_DOUBLE_ARROW = (char) 0x21D2;

    public static final String NULL_AS_TEXT = "null";

    /**
     * Return the string value or null if it is empty.
     *
     * @param string
     * @return String or null.
     */
    public static String nullIfEmpty(String string)
    {
        // Whitespace-only text is not empty and is returned as is.
        return StringUtils.isEmpty(string) ? null : string;
    }

    /**
     * Return the string value or empty string if null.
     *
     * @param string
     * @return String or "".
     */
    public static String emptyIfNull(String string)
    {
        return string == null ? "" : string;
    }

    /**
     * Return true if the string is null or empty.
     *
     * @param string
     * @return boolean
     */
    public static boolean isNullOrEmpty(String string)
    {
        return string == null || string.isEmpty();
    }

    /**
     * Convert a file path into a file: URL. (Note there needs to be a path
     * separator at the end.)
     *
     * @param path
     * @return URL or null if invalid path.
     */
    public static URL toURL(String path)
    {
        try
        {
            String urlString = "file:" + (path.charAt(0) == '/' ? "//" : "///")
                    + path.replace('\\', '/');
            if (urlString.endsWith(".jar"))
            {
                urlString = "jar:" + urlString + "!";
            }
            urlString = urlString + '/';
            return new URL(urlString);
        }
        catch (MalformedURLException ex)
        {
            Logger.getLogger(StringSupport.class.getName()).log(Level.SEVERE, null, ex);
        }
        return null;
    }

    /**
     * Return the first string in the parameters that is not null or empty.
     *
     * @param values
     * @return String
     */
    public static String firstNotNullOrEmpty(String... values)
    {
        // A null array and an array with no usable element both give null. Whitespace-only values
        // count as non-empty.
        if (values == null)
        {
            return null;
        }
        for (String value : values)
        {
            if (!StringUtils.isEmpty(value))
            {
                return value;
            }
        }
        return null;
    }

    /**
     * Return the first string in the parameters that is not null.
     *
     * @param values
     * @return String
     */
    public static String firstNotNull(String... values)
    {
        if (values == null)
        {
            return null;
        }
        for (String value : values)
        {
            if (value != null)
            {
                return value;
            }
        }
        return null;
    }

    /**
     * Take a String specified in camel-case and convert for display. E.g.
     * "SomeStringLikeThis" becomes "Some String Like This".
     *
     * Leading underscores are dropped and spaces are put between letters and
     * digits, e.g.: "MyString1" becomes "My String 1".
     *
     * @param fromInternalName String in camel case format.
     * @return String in capitalized format.
     */
    public static String toDisplayName(String fromInternalName)
    {
        if (StringUtils.isEmpty(fromInternalName))
        {
            return "";
        }
        StringBuilder nameBuilder = new StringBuilder();
        for (int i = 0; i < fromInternalName.length(); i++)
        {
            char c = fromInternalName.charAt(i);
            // The builder length, not i, decides what counts as the first character, so all
            // leading underscores are skipped. Example: "__myVar" becomes "My Var".
            if (nameBuilder.length() == 0)
            {
                // Drop leading underscores:
                if (c == '_')
                {
                    continue;
                }
                // Capitalise the first character:
                c = Character.toUpperCase(c);
            }
            else
            {
                // The neighbour checks use the original string, so an underscore that was dropped
                // still counts as the previous character.
                if (Character.isUpperCase(c)
                        && !Character.isUpperCase(fromInternalName.charAt(i - 1)))
                {
                    nameBuilder.append(' ');
                }
                else if (i < fromInternalName.length() - 1
                        && Character.isUpperCase(c)
                        && Character.isLowerCase(fromInternalName.charAt(i + 1)))
                {
                    // Within a run of capitals, the last capital before lower
                    // case letters starts a new word, e.g. "ABCWord" -> "ABC Word".
                    nameBuilder.append(' ');
                }
                else if (Character.isDigit(c)
                        && !Character.isDigit(fromInternalName.charAt(i - 1)))
                {
                    nameBuilder.append(' ');
                }
            }
            nameBuilder.append(c);
        }
        return nameBuilder.toString();
    }

    /**
     * Convert a name into a Java variable name: characters that are not
     * letters, digits or underscores are stripped and the character following
     * them is capitalised.
     *
     * @param fromName
     * @param firstUpper
     * @return
     */
    public static String toVariableName(String fromName, boolean firstUpper)
    {
        return toVariableName(fromName, firstUpper, false);
    }

    /**
     * Underlying function called by toVariableName(String, boolean)
     *
     * @param fromName
     * @param firstUpper
     * @param allowCompound If true, '.' characters are kept.
     * @return
     */
    public static String toVariableName(String fromName, boolean firstUpper, boolean allowCompound)
    {
        if (StringUtils.isEmpty(fromName))
        {
            return "";
        }
        StringBuilder nameBuilder = new StringBuilder();
        boolean prevDropped = false;
        for (int i = 0; i < fromName.length(); i++)
        {
            char c = fromName.charAt(i);
            // Drop all characters that are not legal java name characters:
            if (nameBuilder.length() == 0 && c == '_')
            {
                // Drop leading underscores:
                continue;
            }
            else if (!Character.isLetter(c)
                    && !Character.isDigit(c)
                    && c != '_'
                    && (c != '.' || !allowCompound))
            {
                prevDropped = true;
                continue;
            }

            if (nameBuilder.length() == 0)
            {
                // First character: prefix digits with '_', otherwise set the requested case:
                if (Character.isDigit(c))
                {
                    nameBuilder.append('_').append(c);
                }
                else
                {
                    if (firstUpper)
                    {
                        nameBuilder.append(Character.toUpperCase(c));
                    }
                    else
                    {
                        nameBuilder.append(Character.toLowerCase(c));
                    }
                }
                // Punctuation before the first kept character does not force a capital; firstUpper
                // alone decides its case.
                prevDropped = false;
                continue;
            }

            // Example: "my-var name" with firstUpper false becomes "myVarName".
            if (prevDropped)
            {
                nameBuilder.append(Character.toUpperCase(c));
                prevDropped = false;
                continue;
            }
            nameBuilder.append(c);
        }
        return nameBuilder.toString();
    }

    /**
     * Normalize the first letter of a string to upper case. Only does it off
     * the first one.
     *
     * @param string
     * @return String.
     */
    public static String firstToUpper(String string)
    {
        if (StringUtils.isEmpty(string))
        {
            return string;
        }
        char firstChar = string.charAt(0);
        if (Character.isUpperCase(firstChar))
        {
            // The same instance is returned when no change is needed.
            return string;
        }
        return Character.toUpperCase(firstChar) + string.substring(1);
    }

    /**
     * Normalise the first letter of the string to lower case.
     *
     * @param string
     * @return String
     */
    public static String firstToLower(String string)
    {
        if (StringUtils.isEmpty(string))
        {
            return string;
        }
        char firstChar = string.charAt(0);
        if (Character.isLowerCase(firstChar))
        {
            return string;
        }
        return Character.toLowerCase(firstChar) + string.substring(1);
    }

    /**
     * Convert an array of bytes into a hex string.
     *
     * @param bytes
     * @return String
     */
    public static String asHexString(byte[] bytes)
    {
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes)
        {
            // Masking undoes the sign extension of byte. Example: -1 gives 255, which is written
            // "ff".
            int value = b & 0xff;
            // Zero padding keeps exactly two lowercase digits per byte. Example: 10 is written
            // "0a".
            if (value < 16)
            {
                builder.append('0');
            }
            builder.append(Integer.toString(value, 16));
        }
        return builder.toString();
    }

    /**
     * Truncate a string with a postfix that states the limit and the actual
     * length.
     *
     * @param string
     * @param maxLength
     * @return String
     */
    public static String truncate(String string, int maxLength)
    {
        // The suffix quotes the original length, which is computed before truncation. A null
        // string reports 0.
        return truncate(string, maxLength,
                " [...truncated to " + maxLength + " characters; actual length: "
                + (string == null ? 0 : string.length()) + "]");
    }

    /**
     * Truncate a string with a user specified postfix. If postfix is null then
     * just truncate.
     *
     * @param string
     * @param maxLength
     * @param truncationSuffix
     * @return String
     */
    public static String truncate(String string, int maxLength, String truncationSuffix)
    {
        int suffixLength = (truncationSuffix == null ? 0 : truncationSuffix.length());
        // Input shorter than maxLength plus the suffix length is returned unchanged, so the result
        // is never longer than the input. Example: with maxLength 10 and a 5-character suffix, 14
        // characters are kept as-is, and 20 characters become 10 plus the suffix.
        if (string == null || string.length() < maxLength + suffixLength)
        {
            return string;
        }
        return string.substring(0, maxLength)
                + (truncationSuffix == null ? "" : truncationSuffix);
    }

    /**
     * Escape any separator characters found in the String and enclose in quotes
     * if needed. Returns valueString unchanged if it is null or doesn't need
     * escaping.
     *
     * @param valueString
     * @param sepChar
     * @return Escaped String
     */
    public static String escapeForSeparator(String valueString, char sepChar)
    {
        if (valueString == null || valueString.indexOf(sepChar) < 0)
        {
            return valueString;
        }
        // Only double quotes are escaped, and only when the separator is present. Example: a,"b
        // with ',' becomes "a,\"b". Quotes in a value without the separator are left alone.
        return '"' + valueString.replace("\"", "\\\"") + '"';
    }

    /**
     * Split text such as "a=1;b=2" into its name=value pairs, in their order. Names and values are
     * trimmed; a part without '=' is skipped.
     *
     * @param text
     * @return Map, empty if text is null.
     */
    public static Map<String, String> splitNameValuePairs(String text)
    {
        Map<String, String> pairs = new LinkedHashMap<String, String>();
        for (String part : emptyIfNull(text).split(";"))
        {
            int i = part.indexOf('=');
            if (i >= 0)
            {
                pairs.put(part.substring(0, i).trim(), part.substring(i + 1).trim());
            }
        }
        return pairs;
    }

    /**
     * Simple equals function but nulls are handled. Two nulls are defined as
     * equal. A null and a non-null are defined as not equal.
     *
     * @param expected
     * @param actual
     * @return boolean
     */
    public static boolean equals(String expected, String actual)
    {
        if (expected == null)
        {
            if (actual == null)
            {
                return true;
            }
            return false;
        }
        /* At this point we know expected is not null. */
        return expected.equals(actual);
    }

    /**
     * Null safe String comparison function with options to make nulls equivalent to empty strings and/or
     * to ignore case.
     *
     * @param expected
     * @param actual
     * @param nullEqualsEmpty If true, null strings are considered equivalent to empty strings.
     * @param ignoreCase If true, string comparison is case-insensitive
     * @return
     */
    public static boolean equals(String expected, String actual, boolean nullEqualsEmpty, boolean ignoreCase)
    {
        // With nullEqualsEmpty, null and "" compare equal. Without it, null against "" is false.
        if(nullEqualsEmpty == true && (StringUtils.isEmpty(expected) && StringUtils.isEmpty(actual)))
        {
            return true;
        }
        if(ignoreCase)
        {
            // Case is ignored by upper-casing both sides in the default locale.
            expected = expected == null ? null : expected.toUpperCase();
            actual = actual == null ? null : actual.toUpperCase();
        }
        return equals(expected, actual);
    }

    private static String lastCamelCaseMatchesSearchString = null;
    private static Pattern lastCamelCaseMatchesRegexPattern = null;

    /**
     * Does the first string contain the 2nd string, handling camel case. First
     * a case-insensitive substring match is tried. Otherwise searchString is
     * turned into a regular expression: 1. The first letter is capitalised.
     * 2. The '*' wildcard is replaced with a .*? wildcard. 3. Each camel case
     * chunk may be followed by further non-capital characters up to the next
     * chunk. The match is found if the chunks appear in order in value. The
     * regular expression pattern is cached so it should be OK to call this
     * function many times..but not in different threads.
     */
    public static boolean camelCaseMatches(String value, String searchString)
    {
        if (StringUtils.isEmpty(value) || StringUtils.isEmpty(searchString))
        {
            return false;
        }
        // A plain case-insensitive substring hit returns here without building or touching the
        // cached pattern.
        if (value.toLowerCase().contains(searchString.toLowerCase()))
        {
            return true;
        }
        // The compiled pattern is reused only while searchString is unchanged, and the two static
        // fields are written without synchronisation, so concurrent callers can pair one search
        // string with another's pattern.
        if (lastCamelCaseMatchesRegexPattern == null || !equals(searchString,
                lastCamelCaseMatchesSearchString))
        {
            // Parse the searchString so it can be a regular expression:
            String re = Character.toUpperCase(searchString.charAt(0))
                    + searchString.substring(1);
            // '*' must be replaced before the next step appends its "[^A-Z ]*" classes; in the
            // other order, the '*' inside those classes would be rewritten too. Example: "FoBa"
            // becomes "Fo[^A-Z ]*Ba[^A-Z ]*.*", which finds "FooBar".
            re = re.replaceAll("\\*", ".*?");
            re = re.replaceAll("([A-Z][^A-Z ]*)", "$1[^A-Z ]*") + ".*";
            char firstChar = re.charAt(0);
            if (Character.isLetter(firstChar) && Character.isLowerCase(firstChar))
            {
                re = "[" + firstChar + Character.toUpperCase(firstChar) + ']'
                        + re.substring(1);
            }
            try
            {
                lastCamelCaseMatchesRegexPattern = Pattern.compile(re);
            }
            catch (PatternSyntaxException ex)
            {
                // Search text such as "+a" or "a[" is no pattern, and was no substring either
                return false;
            }
            lastCamelCaseMatchesSearchString = searchString;
        }
        Matcher m = lastCamelCaseMatchesRegexPattern.matcher(value);
        return m.find();
    }

    /**
     * Return the string prefixed with "= " and followed by a rightwards double
     * arrow and a space.
     *
     * @param string
     * @return
     */
    public static String arrowedItem(String string)
    {
        return "= " + string + ' ' + RIGHTWARDS_DOUBLE_ARROW + ' ';
    }

    /**
     * Trim the string and reduce consecutive spaces to a single space.
     *
     * @param label string to process;
     * @return String
     */
    @SuppressWarnings("PMD.AvoidReassigningParameters")
    public static String normaliseWhitespace(String label)
    {
        if (label == null)
        {
            return null;
        }
        // A single replace pass only halves runs of spaces (four become two, three become two), so
        // it repeats until none remain. After trim() the text cannot start with a space, so a
        // match at index 0 is impossible. Tabs and newlines are not collapsed.
        for (label = label.trim(); label.indexOf("  ") > 0; label = label.replace("  ", " ")); // Remove multiple consecutive spaces.
        return label;
    }

    /**
     * Remove the given prefix and suffix from the string where present.
     *
     * @param string string to trim. May be null.
     * @param prefix Trim this off the start of the string. May be null.
     * @param suffix Trim this off the end of the string. May be null.
     * @return The string without the prefix and suffix.
     */
    @SuppressWarnings("PMD.AvoidReassigningParameters")
    public static String trim(String string, String prefix, String suffix)
    {
        if (string == null || string.isEmpty())
        {
            return string;
        }
        if (prefix != null && string.startsWith(prefix))
        {
            // The prefix and suffix are each removed at most once, prefix first. Example:
            // ("Sheet1.csv", "Sheet", ".csv") gives "1".
            string = string.substring(prefix.length());
        }
        if (suffix != null && string.endsWith(suffix))
        {
            string = string.substring(0, string.length() - suffix.length());
        }
        return string;
    }

    /**
     * Pretty print some XML.
     *
     * @param node
     * @return String
     */
    public static String prettyPrint(Node node)
    {
        try
        {
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            StreamResult result = new StreamResult(new StringWriter());
            DOMSource source = new DOMSource(node);
            transformer.transform(source, result);
            return result.getWriter().toString();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // On any failure the exception classes and messages are returned in place of XML, so
            // the return value alone does not signal an error.
            return MessageSupport.getExceptionClassesAndMessages(e);
        }
    }

    /**
     * Convert all line separators in a String to '\n'. Other objects are
     * returned unchanged.
     *
     * @param stringToNormalize
     * @return String with '\n' line separators, or the given object.
     */
    public static Object normalizeLineSeperatorsToWeb(Object stringToNormalize)
    {
        // Non-String objects, null and empty strings are returned as given.
        if(stringToNormalize instanceof String && StringUtils.isEmpty((String)stringToNormalize) == false)
        {
            // "\r\n" must be replaced before a lone '\r'; otherwise "\r\n" would become "\n\n".
            stringToNormalize = stringToNormalize.toString().replace("\r\n", "\n");
            stringToNormalize = stringToNormalize.toString().replace("\r", "\n");
        }
        return stringToNormalize;
    }

    /**
     * Convert all line separators in a String to windows line separators '\r\n'.
     * Other objects are returned unchanged.
     *
     * @param stringToNormalize
     * @return
     */
    public static Object normalizeLineSeperatorsToWindows(Object stringToNormalize)
    {
        if(stringToNormalize instanceof String && StringUtils.isEmpty((String)stringToNormalize) == false)
        {
            // All separators are first reduced to '\n' so that an existing "\r\n" is not expanded
            // to "\r\r\n" below.
            stringToNormalize = stringToNormalize.toString().replace("\r\n", "\n");
            stringToNormalize = stringToNormalize.toString().replace("\r", "\n");
            stringToNormalize = stringToNormalize.toString().replace("\n", "\r\n");
        }
        return stringToNormalize;
    }
/**
     * Escape a String using Java string rules.
     *
     * @param stringToEscape
     * @return Escaped string.
     */
    public static String escapeString(String stringToEscape)
    {
        // Null and empty input is returned as given.
        if(StringUtils.isEmpty(stringToEscape) == false)
        {
            stringToEscape = StringEscapeUtils.escapeJava(stringToEscape);
        }
        return stringToEscape;
    }

    /**
     * Unescape a String using Java string rules.
     *
     * @param stringToUnescape
     * @return
     */
    public static String unescapeString(String stringToUnescape)
    {
        if(StringUtils.isEmpty(stringToUnescape) == false)
        {
            stringToUnescape = StringEscapeUtils.unescapeJava(stringToUnescape);
        }
        return stringToUnescape;
    }

    /**
     * Normalise the line separators and whitespace of a String; delegates to
     * BaseModelSupport.normalize.
     *
     * @param sourceString
     * @param trimLines
     * @param collapseConsecutiveSpaces
     * @return
     */
    public static String normalize(String sourceString, boolean trimLines, boolean collapseConsecutiveSpaces)
    {
        return BaseModelSupport.normalize(sourceString, trimLines, collapseConsecutiveSpaces);
    }

    /**
     * Remove all nbsps and trim leading and trailing whitespace of a String.
     *
     * @param stringToTrim
     * @return
     */
    public static String trim(String stringToTrim)
    {
        if(StringUtils.isEmpty(stringToTrim))
        {
            return stringToTrim;
        }
        stringToTrim = stringToTrim.replaceAll("\u00A0","");
        return stringToTrim.trim();
    }

    /**
     * Return the label escaped for use in an Xpath expression. Also surrounds it with single qoutes (or concat function if need be..
     *
     * @param label
     * @return
     */
    public static String escapeAndQuoteLabel(String label)
    {
        if (label == null)
        {
            return null;
        }
        /* If there are any single quotes in the name, need to build the
         * string with the concat() syntax.
         */
        if (label.indexOf('\'') >= 0)
        {
            // The limit of -1 keeps trailing empty parts, so a trailing quote still produces its
            // piece. Example: "O'Brien" becomes " concat('O',\"'\",'Brien')", and "a'" becomes "
            // concat('a',\"'\",'')".
            String[] parts = label.split("'", -1);
            // An XPath string literal cannot contain its own delimiting quote, so each single
            // quote is emitted as a separate double-quoted "'" argument. The result starts with a
            // space.
            StringBuilder sb = new StringBuilder(" concat('");
            boolean first = true;
            for (String part : parts)
            {
                if (first)
                {
                    first = false;
                }
                else
                {
                    sb.append("',\"'\",'");
                }
                sb.append(part);
            }
            sb.append("')");
            return sb.toString();
        }
        if (label.indexOf("&amp;") >= 0)
        {
            label = label.replaceAll("&amp;", "&");
        }
        return "'" + label + "'";
    }

    /**
     * Test if the string is a number
     *
     * @param value Substring to test
     * @return true if string is a number
     */
    public static boolean isNumber(String value) {
        if (StringUtils.isEmpty(value)) {
            return false;
        }
        for (int i = 0; i < value.length(); i++) {
            // Only digits count, so "-1" and "1.5" give false. Character.isDigit also accepts
            // non-ASCII digits. Nothing is parsed, so long input cannot overflow.
            if (!Character.isDigit(value.charAt(i))) {
                return false;
            }
        }
        return true;
    }

}
