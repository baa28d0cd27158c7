package com.elridor.eclipse.xtext.converter;

import org.eclipse.xtext.common.services.DefaultTerminalConverters;
import org.eclipse.xtext.conversion.IValueConverter;
import org.eclipse.xtext.conversion.ValueConverter;
import org.eclipse.xtext.conversion.ValueConverterException;
import org.eclipse.xtext.nodemodel.INode;

/**
 * Value converters for this language's terminals; adds handling for the FREE_TEXT rule.
 */
public class TestExpressionValueConverter extends DefaultTerminalConverters
{
    /**
     * FREE_TEXT: &#x007d; (!'&#x007b;')* &#x007b;;
     *
     * The value converter removes the leading close curly brace and the trailing open curly brace
     */
    @ValueConverter(rule = "FREE_TEXT")
    public IValueConverter<String> FREE_TEXT()
    {
        return new IValueConverter<String>()
        {
            @Override
            public String toValue(String string, INode node) throws ValueConverterException
            {
                // Remove leading closing marker and trailing opening marker

                String newLine = System.getProperty("line.separator");

                // With the separator "\n", the text "}\nabc\n{" becomes "abc". Only the platform
                // separator is stripped, so "}\r\n" read on a "\n" platform keeps its "\r\n".
                String result = string;

                // The newline form is tested first so that a line break next to the brace is
                // dropped along with it.
                if (result.startsWith("}" + newLine))
                {
                    result = result.substring(1 + newLine.length());
                }
                else if (result.startsWith("}"))
                {
                    result = result.substring(1);
                }

                if (result.endsWith(newLine + "{"))
                {
                    result = result.substring(0, result.length() - 1 - newLine.length());
                }
                else if (result.endsWith("{"))
                {
                    result = result.substring(0, result.length() - 1);
                }


                // Handle XText escape sequences
                // \\ -> \
                // \{ -> {
                result = result.replace("\\\\", "\\");
                // Runs after the backslash unescape; for example, the text a\{b becomes a{b.
                result = result.replace("\\{", "{");

                return result;
            }
            @Override
            public String toString(String string) throws ValueConverterException
            {
                // The inverse of toValue: \ -> \\ and { -> \{, then the delimiters. A line separator
                // next to a delimiter is doubled, as toValue drops one there.
                String newLine = System.getProperty("line.separator");
                String text = string.replace("\\", "\\\\").replace("{", "\\{");
                return "}" + (text.startsWith(newLine) ? newLine : "") + text + (text.endsWith(newLine) ? newLine : "") + "{";
            }
        };
    }
}
