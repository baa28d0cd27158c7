/*
 * Converts an ADF JSON document tree into an HTML string. adfToHtml starts a recursive walk where
 * process emits tags for known node types and processContent visits each node's children in order.
 * Text nodes get their marks as nested inline tags, and their text is HTML-escaped. A skipParas
 * flag, set inside list items, drops paragraph tags for the whole subtree below.
 */
package com.elridor.integration.zephyr.util;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.elridor.core.model.base.api.IRuntimeConfiguration;

import java.util.Stack;

public class AdfToHtmlConverter {
    
    /**
     * Throws so the class cannot be created, even through reflection.
     */
    private AdfToHtmlConverter() {
        throw new IllegalStateException("This is a utility class and cannot be instantiated");
    }
        
    /**
     * Elements that are not JSON objects produce no output, so such input yields an empty string.
     */
    public static String adfToHtml(IRuntimeConfiguration runtimeConfiguration, JsonElement adf) {
        StringBuilder htmlBuilder = new StringBuilder();
        process(runtimeConfiguration, htmlBuilder, adf, false);

        // If the string contains one <p> and it starts at position 0 and at end then
        // strip off the <p> and </p>.
        String htmlString = htmlBuilder.toString();
        int firstParaPos = htmlString.indexOf("<p>");
        int htmlLength = htmlString.length();
        // Strips a single wrapping paragraph: "<p>Hi</p>" becomes "Hi", while "<p>a</p><p>b</p>"
        // is kept because a second "<p>" exists. The length check keeps the four-character suffix
        // read in range.
        if (htmlLength > 4 && (firstParaPos == 0) && (firstParaPos == htmlString.lastIndexOf("<p>")) && ("</p>".equals(htmlString.substring(htmlLength - 4)) )) {
            // Yep - starts and ends with para
            htmlString = htmlString.substring(3, htmlLength - 4);
        }
        return htmlString;
    }
    
    /**
     * Non-object elements, including JSON null and arrays, are skipped.
     */
    public static void process(IRuntimeConfiguration runtimeConfiguration, StringBuilder htmlBuilder, JsonElement adfElem, boolean skipParas) {
        if (!(adfElem instanceof JsonObject)) {
            return;
        }
        JsonObject adfObject = (JsonObject)adfElem;
        
        String type = getStringProperty(adfObject, "type");
        switch(type) {
        case "doc":
            processContent(runtimeConfiguration, htmlBuilder, adfObject, skipParas);
            return;
        
        case "paragraph":
            if (!skipParas) {
                htmlBuilder.append("<p>");
            }
            processContent(runtimeConfiguration, htmlBuilder, adfObject, skipParas);
            if (!skipParas) {
                htmlBuilder.append("</p>");
            }
            return;
            
        case "text":
            String text = getStringProperty(adfObject, "text");
            text = applyMarks(runtimeConfiguration, adfObject, text);
            
            htmlBuilder.append(text);
            return;
            
        case "heading":
            // The level comes from attrs.level and defaults to 1, so a heading without it renders
            // as h1.
            int level = getAttr(adfObject, "level", 1);
            
            htmlBuilder.append("<h").append(level).append(">");
            processContent(runtimeConfiguration, htmlBuilder, adfObject, skipParas);
            htmlBuilder.append("</h").append(level).append(">");
            return;
            
            
        case "orderedList":
            htmlBuilder.append("<ol>");
            processContent(runtimeConfiguration, htmlBuilder, adfObject, skipParas);
            htmlBuilder.append("</ol>");
            return;
            
        case "bulletList":
            htmlBuilder.append("<ul>");
            processContent(runtimeConfiguration, htmlBuilder, adfObject, skipParas);
            htmlBuilder.append("</ul>");
            return;
            
        case "listItem": 
            htmlBuilder.append("<li>");
            // Passes true so paragraphs inside list items, and inside any lists nested in them,
            // render inline without p tags.
            processContent(runtimeConfiguration, htmlBuilder, adfObject, true);
            htmlBuilder.append("</li>");
            return;
        }
        
        // Node types not handled above add no tags, but their children are still rendered so any
        // text is kept.
        processContent(runtimeConfiguration, htmlBuilder, adfObject, skipParas);
    }
    
    /**
     * Only a primitive value is read as an int; a missing or non-primitive attribute gives the
     * default.
     */
    private static int getAttr(JsonObject adfObject, String attrName, int defaultValue) {
        JsonElement valueElem = getAttr(adfObject, attrName);
        if (valueElem != null && valueElem.isJsonPrimitive()) {
            return valueElem.getAsInt();
        }
        return defaultValue;
    }

    /**
     * Returns null when the node has no attrs object or attrs lacks the name.
     */
    private static JsonElement getAttr(JsonObject adfObject, String attrName) {
        JsonObject attrs = adfObject.getAsJsonObject("attrs");
        if (attrs == null) {
            return null;
        }
        return attrs.get(attrName);
    }


    /**
     * Opening tags follow mark order and closers are popped in reverse, so the tags nest. Marks
     * [strong, underline] on "a<b" give <b><u>a&lt;b</u></b>.
     */
    private static String applyMarks(IRuntimeConfiguration runtimeConfiguration, JsonObject adfObject, String text) {
        JsonArray marksArray = getArrayProperty(adfObject, "marks");
        if ((marksArray == null) || (marksArray.size() == 0)) {
            return encodeText(text);
        }

        Stack<String> closeStack = new Stack<String>();
        StringBuilder markupBuilder = new StringBuilder();
        for (JsonElement markJe : marksArray) {
            // Marks that are not JSON objects are skipped and add no tags.
            if (!(markJe instanceof JsonObject)) {
                continue;
            }
            JsonObject markJo = (JsonObject)markJe;

            String markType = getStringProperty(markJo, "type");

            switch(markType) {
            case "strong": { 
                markupBuilder.append("<b>");
                closeStack.add("</b>");
                break;
            }

            case "underline": { 
                markupBuilder.append("<u>");
                closeStack.add("</u>");
                break;
            }

            case "textColor": {
                String color = getMarkAttribute(markJo, "color", null);
                markupBuilder.append("<font color=\"").append(encodeAttribute(color)).append("\">");
                closeStack.add("</font>");
                break;
            }

            default : {
                // Unknown marks are logged and add no tag, so the text still appears without that
                // styling.
                runtimeConfiguration.getTestLogger().warning("Unsupported mark which converting ADF to HTML.  Mark: " + markType + ", adfObject: " + adfObject);
            }

            }
        }

        // Encode body
        text = encodeText(text);
        markupBuilder.append(text);
        
        // Add all the closers
        while (!closeStack.isEmpty()) {
            String closeText = closeStack.pop();
            markupBuilder.append(closeText);
        }

        return markupBuilder.toString();
    }

    private static String encodeText(String text) {
        if (text == null) {
            return null;
        }
        // "&" must be replaced first, otherwise the "&" in "&lt;" would become "&amp;lt;".
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /**
     * Escapes quotes after the text escapes, so the value can sit inside a double-quoted attribute
     * and the "&" of "&quot;" is not escaped again.
     */
    private static String encodeAttribute(String value) {
        if (value == null) {
            return null;
        }
        return encodeText(value).replace("\"", "&quot;").replace("'", "&#39;");
    }

    /**
     * Returns the default when attrs is not an object or the attribute is absent; a present value
     * is read as a string.
     */
    private static String getMarkAttribute(JsonObject markJo, String attrName, String defaultValue) {
        JsonElement attrsJe = markJo.get("attrs");
        if (!(attrsJe instanceof JsonObject)) {
            return defaultValue;
        }
        JsonObject attrsJo = (JsonObject)attrsJe;

        JsonElement attrJe = attrsJo.get(attrName);
        if (attrJe == null) {
            return defaultValue;
        }
        
        return attrJe.getAsString();
    }

    /**
     * Children are visited in array order with the same skipParas; a missing or non-array content
     * adds nothing.
     */
    private static void processContent(IRuntimeConfiguration runtimeConfiguration, StringBuilder htmlBuilder, JsonObject adfObject, boolean skipParas) {
        JsonElement contentElem = adfObject.get("content");
        if (!(contentElem instanceof JsonArray)) {
            return;
        }
        
        JsonArray contentArray = (JsonArray)contentElem;
        for (JsonElement contentItem : contentArray) {
            process(runtimeConfiguration, htmlBuilder, contentItem, skipParas);
        }
    }

    /**
     * Returns null when the property is absent; a present value is read as a string.
     */
    private static String getStringProperty(JsonObject adfNode, String propertyName) {
        JsonElement property = adfNode.get(propertyName);
        return (property == null ? null : property.getAsString());
    }
    
    /**
     * Returns null when the property is absent; a present value is read as an array.
     */
    private static JsonArray getArrayProperty(JsonObject adfNode, String propertyName) {
        JsonElement property = adfNode.get(propertyName);
        return (property == null ? null : property.getAsJsonArray());
    }
}
