package com.elridor.integration.zephyr.util;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.elridor.core.model.base.api.IRuntimeConfiguration;
import com.elridor.core.support.java.FileSupport;
import com.elridor.core.support.java.MessageSupport;
import com.elridor.core.support.java.StringSupport;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;
import java.util.logging.Level;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Converts HTML to Atlassian Document Format (ADF).
 */
public class HtmlToAdfConverter {
	
	private HtmlToAdfConverter() {
		// Throws so that instantiation also fails when the constructor is reached by reflection.
		throw new IllegalStateException("This is a utility class and cannot be instantiated");
	}
	
	/**
	 * Converts HTML to ADF.
	 * 
	 * @param runtimeConfiguration The runtime configuration to use for test logging
	 * @param htmlString The string containing the HTML to convert
	 * @return The contents as ADF, or null if an exception occurs.
	 */
	@SuppressWarnings("squid:S1166") // Sonar is unable to see Logger being used in the catch clause.
	public static JsonElement htmlToAdf(IRuntimeConfiguration runtimeConfiguration, String htmlString) {
		if (StringSupport.isNullOrEmpty(htmlString)) {
			return null;
		}

		// Only input starting exactly with "<html" is left as is. Leading whitespace, other casing
		// or a declaration causes wrapping as well. The wrap gives the parser the single root
		// element it requires.
		if (!htmlString.startsWith("<html")) {
			// We always parse an entire document so ensure the <html> element
			htmlString = "<html>" + htmlString  + "</html>";
		}
		
        SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
        // An implementation that rejects any of these features throws here, which ends in the
        // catch below and a null result.
        try {
	        // Do not resolve external entities or DTDs
	        saxParserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
	        saxParserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	        saxParserFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
	        SAXParser saxParser = saxParserFactory.newSAXParser();
	        // Encoded as UTF-8 bytes, which the parser reads as UTF-8 when no declaration says
	        // otherwise.
	        ByteArrayInputStream bis = new ByteArrayInputStream(htmlString.getBytes(FileSupport.UTF8));
	        HtmlToAdfHandler handler = new HtmlToAdfHandler();
			// Input must be well-formed XML. Unclosed tags or bare '&' make the parser throw, and
			// the method returns null.
			saxParser.parse(bis, handler);
			return handler.docNode;
		} catch (Exception e) {
			// Any failure, whether parse or configuration, is logged with the full input and
			// turned into a null result; nothing is rethrown.
			runtimeConfiguration.getTestLogger().log(Level.SEVERE, "Exception which converting from HTML to ADF.  HTML: " + htmlString + ", cause: " + MessageSupport.getExceptionClassesAndMessages(e));
			return null;
		}
	}
	
	/**
	 * The SAX handler for XML processing.
	 */
	public static class HtmlToAdfHandler extends DefaultHandler {
		
		/** All valid top level block nodes are added as children of this node. */
		private JsonObject docNode = null;
		
		/** One entry per open element, with the document entry at the bottom. */
		private Stack<StackEntry> stack = new Stack<>();
		
		@Override
		public void startDocument() throws SAXException {
			// The doc node is created per parse and pushed as the bottom stack entry, so one
			// handler instance produces one document.
			docNode = makeAdfNode(null, "doc");
			docNode.addProperty("version", 1);
			final StackEntry stackEntry = new StackEntry(docNode);
			stack.push(stackEntry);
		}
		
		@Override
		public void endDocument() throws SAXException {
			// Do nothing
		}

	    @Override
		public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {

	    	// An entry is pushed for every element, handled or not (html, span and so on), so that
	    	// the unconditional pop in endElement always removes the entry this call added.
	    	final StackEntry stackEntry = new StackEntry();
	    	stack.push(stackEntry);
	    	
	    	// special case. We always parse an entire document so the current blockNode will 
	    	// be null at the start of the document. If this is the case, we always add the
	    	// following 'block level' content as children of the 'doc' node.
	    	JsonObject currentAdfTopLevelBlockNode = getCurrentAdfTopLevelBlockNode();
			if (currentAdfTopLevelBlockNode == null) {
				currentAdfTopLevelBlockNode = docNode;
			}
	    	
	    	switch (qName) {
			
	    	// BLOCK NODES
			//
			
	    	case "h1":
			case "h2":
			case "h3":
			case "h4":
			case "h5":
			case "h6": {
				// Drops the leading 'h', e.g. "h3" gives level 3.
				int level = Integer.parseInt(qName.substring(1));
				stackEntry.adfTopLevelBlockNode = addAdfContent(currentAdfTopLevelBlockNode, "heading", "level", level);
				break;
			}
			case "p":
				stackEntry.adfTopLevelBlockNode = addAdfContent(currentAdfTopLevelBlockNode, "paragraph");
				break;
			case "li":
				// Ignore nesting for now
				stackEntry.adfTopLevelBlockNode = addAdfContent(currentAdfTopLevelBlockNode, "listItem");
				// The entry keeps the inner paragraph, not the listItem, so text and child blocks
				// of the <li> land inside the paragraph.
				stackEntry.adfTopLevelBlockNode = addAdfContent(stackEntry.adfTopLevelBlockNode, "paragraph");
				break;
			case "ol":
				stackEntry.adfTopLevelBlockNode = addAdfContent(currentAdfTopLevelBlockNode, "orderedList");
				break;

			case "ul":
				stackEntry.adfTopLevelBlockNode = addAdfContent(currentAdfTopLevelBlockNode, "bulletList");
				break;
			
				
				// MARK NODES
				//
				case "b":
					stackEntry.addMark("strong", null);
					break;
				case "font": {
					String htmlColorAttr = attributes.getValue("color");
					// A font without a color adds no mark, but the element still has its entry on
					// the stack.
					if (!StringSupport.isNullOrEmpty(htmlColorAttr)) {
						Map<String, String> attrMap = new HashMap<>();
						attrMap.put("color", toAdfColor(htmlColorAttr));
						stackEntry.addMark("textColor", attrMap);
					}
					break;
				}
				case "u":
					stackEntry.addMark("underline", null);
					break;
				
			}
	    }

		@Override
	    public void endElement(String uri, String localName, String qName) throws SAXException {
			// Discards the entry's marks so they no longer apply to later text. Block nodes it
			// added stay in the tree.
			stack.pop();
	    }
	    
	    @Override
		public void characters(char[] chars, int offset, int length) throws SAXException {
	    	// Top-level block is resolved first because the text node must be added under it.
	    	JsonObject tlbObject = getCurrentAdfTopLevelBlockNode();
	    	String charactersString = new String(chars, offset, length);
	    	// Whitespace between block elements, e.g. the newline between </p> and <p>, is no content.
	    	if (charactersString.trim().isEmpty() && !is(tlbObject, "paragraph") && !is(tlbObject, "heading")) {
	    		return;
	    	}
	    	if (tlbObject == null) {
	    		StackEntry stackEntry = stack.peek();
	    		// Text with no open block (for example directly inside <html>) gets its own
	    		// paragraph under doc. It is stored on the current entry so later text in the same
	    		// element reuses that paragraph instead of adding another.
	    		stackEntry.adfTopLevelBlockNode = addAdfContent(docNode, "paragraph");
	    		tlbObject = stackEntry.adfTopLevelBlockNode;
	    	}
	    	JsonObject inlineObject = getCurrentAdfInlineBlockNode(tlbObject);
	    	if (inlineObject == null) {
	    		StackEntry stackEntry = stack.peek();
	    		stackEntry.adfInlineNode = addAdfContent(tlbObject, "text");
	    		inlineObject = stackEntry.adfInlineNode;
	    		inlineObject.addProperty("text", "");
	    		appendMarks(inlineObject);
	    	}
	    	
	    	// Text of one element may arrive in several calls (e.g. around "&amp;"); it is joined.
	    	inlineObject.addProperty("text", inlineObject.get("text").getAsString() + charactersString);
	    }
	    
	    /**
	     * Pushes all the marks found to the inline element.
	     */
	    private void appendMarks(JsonObject inlineObject) {
	    	Map<String, Map<String, String>> marks = new HashMap<>();
	    	// Scans from the innermost element outwards, so for nested <font color="red"><font
	    	// color="blue">x the inner blue wins. Marks come out in HashMap order, so the order of
	    	// the "marks" array is not fixed.
	    	for (int i = stack.size() - 1; i >= 0; i--) {
	    		StackEntry entry = stack.get(i);
				for (Map.Entry<String, Map<String, String>> markEntry : entry.markMap.entrySet()) {
					if (!marks.containsKey(markEntry.getKey())) {
						// Only keep the innermost mark, so inner ones take precedence over outer ones.
						marks.put(markEntry.getKey(), markEntry.getValue());
					}
				}
	    	}
	    	
			if (marks.isEmpty()) {
				return;
			}

			for (Map.Entry<String, Map<String, String>> markEntry : marks.entrySet()) {
			    JsonObject markNode = addAdfMark(inlineObject, markEntry.getKey());
			    Map<String, String> attrMap = markEntry.getValue();
			    if (attrMap != null) {
			    	for (Map.Entry<String, String> attrEntry : attrMap.entrySet()) {
			    		addAdfAttr(markNode, attrEntry.getKey(), attrEntry.getValue());
			    	}
			    }
			}
	    }
	    
	    /**
	     * Adds a child node to the content array of the given node.
	     * 
	     * @param parentNode
	     * @param type The type of the ADF node to add
	     * @return A handle to the new JsonObject, to allow for further additions (e.g. marks, etc).
	     */
	    private JsonObject addAdfContent(JsonObject parentNode, String type, Object ... attrNameAndValues) {
	    	// The content array is created on first use, so a node with no children carries no
	    	// "content" key.
	    	JsonArray contentsNode = parentNode.getAsJsonArray("content");
	    	if (contentsNode == null) {
	    		contentsNode = new JsonArray();
	    		parentNode.add("content", contentsNode);
	    	}
	    	JsonObject contentNode = new JsonObject();
	    	contentNode.addProperty("type", type);
	    	contentsNode.add(contentNode);
	    	
	    	if (attrNameAndValues != null && attrNameAndValues.length > 0) {
	    		// Add attrs
	    		JsonObject attrsNode = new JsonObject();
	    		contentNode.add("attrs", attrsNode);
	    		// Values come in name/value pairs; an odd count throws
	    		// ArrayIndexOutOfBoundsException on the missing value.
	    		for (int i = 0; i < attrNameAndValues.length; i += 2) {
	    			String attrName = attrNameAndValues[i].toString();
	    			Object attrValue = attrNameAndValues[i + 1];
	    			
	    			// Numbers and booleans stay typed in the JSON, so a heading level is written
	    			// as 3, not "3".
	    			if (attrValue instanceof Number) {
	    				attrsNode.addProperty(attrName, (Number)  attrValue);
	    			} else if (attrValue instanceof Boolean) {
	    				attrsNode.addProperty(attrName, (Boolean)  attrValue);
	    			} else {
	    				attrsNode.addProperty(attrName, attrValue == null ? null : attrValue.toString());
	    			}
	    		}
	    		return contentNode;
	    	} else {
	    		return contentNode;
	    	}
	    }
	    
	    /**
	     * Adds a mark to the given inlinenode.
	     * @param parentNode
	     * @param type
	     * @return
	     */
	    private JsonObject addAdfMark(JsonObject parentNode, String type) {
	    	JsonArray marksNode = parentNode.getAsJsonArray("marks");
	    	if (marksNode == null) {
	    		marksNode = new JsonArray();
	    		parentNode.add("marks", marksNode);
	    	}
	    	JsonObject markNode = new JsonObject();
	    	markNode.addProperty("type", type);
	    	marksNode.add(markNode);
	    	
	    	return markNode;
	    }
	    
	    /**
	     * Adds an attribute to the given parent node.
	     * 
	     * @param parentNode
	     * @param name
	     * @param value
	     */
	    private void addAdfAttr(JsonObject parentNode, String name, String value) {
	    	JsonObject attrsNode = parentNode.getAsJsonObject("attrs");
	    	if (attrsNode == null) {
	    		attrsNode = new JsonObject();
	    		parentNode.add("attrs", attrsNode);
	    	}
	    	
	    	attrsNode.addProperty(name, value);
	    }
	    
	    /**
	     * Adds an attribute to the given parent node.
	     * 
	     * @param parentNode
	     * @param name
	     * @param value
	     */
	    private void addAdfAttr(JsonObject parentNode, String name, int value) {
	    	JsonObject attrsNode = parentNode.getAsJsonObject("attrs");
	    	if (attrsNode == null) {
	    		attrsNode = new JsonObject();
	    		parentNode.add("attrs", attrsNode);
	    	}
	    	
	    	attrsNode.addProperty(name, value);
	    }
	    
	    /**
	     * Make an ADF node with "type"
	     * 
	     * @param parentArray Optional array to add the node to
	     * @param type The type of the node
	     */
	    private JsonObject makeAdfNode(JsonArray parentArray, String type) {
	    	JsonObject adfObject = new JsonObject();
	    	adfObject.addProperty("type", type);
	    	
	    	if (parentArray != null) {
		    	parentArray.add(adfObject);
	    	}
	    	return adfObject;
	    }
	    
	    /**
	     * Returns whether the given adfNode has the given type.
	     */
	    private boolean is(JsonObject adfNode, String type) {
	    	if (adfNode == null) {
	    		return false;
	    	}
	    	
	    	JsonPrimitive typePrimitive = adfNode.getAsJsonPrimitive("type");
	    	if (typePrimitive != null && type.equals(typePrimitive.getAsString())) {
	    		return true;
	    	} else {
	    		return false;
	    	}
	    }
	    
	    /**
	     * Returns either the a top-level that has been initialised, else null.
	     */
	    private JsonObject getCurrentAdfTopLevelBlockNode() {
	    	// Stops above index 0 on purpose: the bottom entry holds the doc node, so a null
	    	// result means no block element is open. Callers then attach to docNode themselves,
	    	// either as a parent for new blocks or by wrapping loose text in a new paragraph.
	    	for (int i = stack.size() - 1; i >= 1; i--) {
	    		StackEntry entry = stack.get(i);
	    		if (entry.adfTopLevelBlockNode != null) {
	    			return entry.adfTopLevelBlockNode;
	    		}
	    	}
	    	return null;
	    }
	    
	    /**
	     * Returns the inline node of the innermost element while it is still the last node of the
	     * given block, else null; text after a nested element gets a node of its own.
	     */
	    private JsonObject getCurrentAdfInlineBlockNode(JsonObject tlbObject) {
	    	JsonObject inlineNode = stack.peek().adfInlineNode;
	    	JsonArray content = tlbObject.getAsJsonArray("content");
	    	if (inlineNode != null && content != null && content.size() > 0 && content.get(content.size() - 1) == inlineNode) {
	    		return inlineNode;
	    	}
	    	return null;
	    }
	    
	    // An entry that is placed on the stack
	    private class StackEntry {
	    	// final map holding all the marks found and in scope for the next characters() call.
	    	// NOTE: map is keyed by the ADF mark type names.
	    	private Map<String, Map<String, String>> markMap = new HashMap<>();
	
	    	private JsonObject adfTopLevelBlockNode;
	    	private JsonObject adfInlineNode;
	    	
	    	public StackEntry() {
	    		
	    	}
	    	
	    	/**
	    	 * Only the doc entry uses this form; element entries start empty and get their nodes
	    	 * assigned in startElement.
	    	 */
	    	public StackEntry(JsonObject adfNode) {
	    		adfTopLevelBlockNode = adfNode;
	    	}
	    	
	    	/**
	    	 * Adds the given mark definition.
	    	 */
	    	public void addMark(String markName, Map<String, String> attrs) {
	    		markMap.put(markName, attrs);
	    	}
	    }
	}
	
	/**
	 * Converts the given HTML color to an ADF color.
	 * @param htmlColor
	 * @return
	 */
	public static String toAdfColor(String htmlColor) {
		if (htmlColor == null || htmlColor.isEmpty()) {
			return "";
		} else if (htmlColor.startsWith("#")) {
			return htmlColor;
		} else {
			return htmlColor;
		}
	}
}
