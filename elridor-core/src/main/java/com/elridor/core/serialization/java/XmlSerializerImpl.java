/*
 * Maps portable objects to and from a DOM tree, with each instance positioned at one node: the
 * document itself or an element. Writing a portable creates its element and passes toPortable a
 * new serializer positioned there; reading does the same with fromPortable. Nesting is therefore a
 * chain of serializers sharing one document and registry. put and read choose an attribute, a
 * child element or the node's own text by placement, and the document node always stands for the
 * root element. toStream and toFile serialize the finished document.
 */
package com.elridor.core.serialization.java;

import com.elridor.core.serialization.api.IPortable;
import com.elridor.core.serialization.api.IPortable.FieldPlacement;
import com.elridor.core.serialization.api.IPortableClassDetails;
import com.elridor.core.serialization.api.IPortableClassRegistry;
import com.elridor.core.serialization.api.IXmlSerializer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * XML form. A portable is an element holding its fields; its element carries a portableType
 * attribute with the registered class name unless the element is named after the class. A list
 * element holds one element per item (named after the item's class, or "item"), a map element one
 * "entry" element per entry with a key attribute; both are marked portableType="list" or "map". A
 * simple value is the text of its element or the value of its attribute; AsContent puts a simple
 * value as the text of the current element, a list as items straight in it. Reading an element
 * without portableType uses the class registered under the element's name, else its text.
 */
public class XmlSerializerImpl extends PortableSerializerBase implements IXmlSerializer {

	private static final String TYPE_ATTRIBUTE = "portableType";
	private static final String LIST_TYPE = "list";
	private static final String MAP_TYPE = "map";

	private Document document;
	/**
	 * Marks where this serializer reads and writes: the document at the top, an object's element
	 * below it. Attribute placement casts it to Element, so it must not be the document node.
	 */
	private Node node;
	private IPortableClassRegistry registry;

	public XmlSerializerImpl(IPortableClassRegistry registry) {
		try {
			this.document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		}
		catch (ParserConfigurationException ex) {
			throw new IllegalStateException(ex.getMessage(), ex);
		}
		// Starts an empty document; the first put with a non-attribute placement creates its root
		// element.
		this.node = document;
		this.registry = registry;
	}

	public XmlSerializerImpl(Document document, IPortableClassRegistry registry) {
		this(document, document, registry);
	}

	private XmlSerializerImpl(Document document, Node node, IPortableClassRegistry registry) {
		this.document = document;
		this.node = node;
		this.registry = registry;
	}

	public static Document parse(InputStream in) throws IOException {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			return factory.newDocumentBuilder().parse(in);
		}
		catch (IOException ex) {
			// Rethrown as is so stream failures are not wrapped twice; parser and configuration
			// errors become IOException.
			throw ex;
		}
		catch (Exception ex) {
			throw new IOException("Failed to parse XML.  Cause: " + ex.getMessage(), ex);
		}
	}

	@Override
	public Document getDocument() {
		return document;
	}

	@Override
	public void toStream(OutputStream out) throws IOException {
		try {
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			// Sets two spaces per level for transformers that read this key; INDENT alone leaves
			// the amount to the transformer.
			transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
			transformer.transform(new DOMSource(document), new StreamResult(out));
		}
		catch (TransformerException ex) {
			throw new IOException("Failed to write XML.  Cause: " + ex.getMessage(), ex);
		}
	}

	@Override
	public void toFile(File file) throws IOException {
		// try-with-resources closes the stream even when writing fails.
		try (OutputStream out = new FileOutputStream(file)) {
			toStream(out);
		}
	}

	/**
	 * On the document itself AsContent and AsElement both make the root element.
	 */
	@Override
	public void put(Object value, int id, String name, FieldPlacement placement, Object defaultValue) {
		if (isDefault(value, defaultValue)) {
			return;
		}
		if (placement == FieldPlacement.AsAttribute) {
			((Element) node).setAttribute(name, toText(value));
		}
		else if (placement == FieldPlacement.AsElement || node == document) {
			writeElement(node, name, value);
		}
		else if (value instanceof List) {
			writeItems((Element) node, (List<?>) value);
		}
		else {
			// Any other AsContent value becomes text of the current element, beside any child
			// elements.
			node.appendChild(document.createTextNode(toText(value)));
		}
	}

	@Override
	public Object get(int id, String name, FieldPlacement placement, Object defaultValue) {
		return read(name, null, placement, defaultValue);
	}

	@Override
	public Object getPortable(int id, String name, String elementName, FieldPlacement placement, Object defaultValue) {
		return read(name, elementName, placement, defaultValue);
	}

	/**
	 * The items need no list marker here, so a hand-written list reads as well.
	 */
	@Override
	public List<?> getList(int id, String name, FieldPlacement placement, List<?> defaultValue) {
		// AsContent reads the items of the current element. Otherwise the list is the first direct
		// child named name, or the root element on the document.
		Element listElement = placement == FieldPlacement.AsContent && node != document ? (Element) node : findElement(name);
		return listElement == null ? defaultValue : readList(listElement);
	}

	private Object read(String name, String className, FieldPlacement placement, Object defaultValue) {
		Object value;
		if (placement == FieldPlacement.AsAttribute) {
			value = ((Element) node).hasAttribute(name) ? ((Element) node).getAttribute(name) : null;
		}
		else if (placement == FieldPlacement.AsElement || node == document) {
			Element element = findElement(name);
			value = element == null ? null : readElement(element, className);
		}
		else {
			// Joins the direct text and CDATA children and ignores child elements. An element with
			// no text gives the default; whitespace-only text does not, and the typed getters trim
			// it.
			StringBuilder text = null;
			for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
				if (child.getNodeType() == Node.TEXT_NODE || child.getNodeType() == Node.CDATA_SECTION_NODE) {
					text = (text == null ? new StringBuilder() : text).append(child.getNodeValue());
				}
			}
			value = text == null ? null : text.toString();
		}
		return value == null ? defaultValue : value;
	}

	private Element findElement(String name) {
		if (node == document) {
			Element root = document.getDocumentElement();
			// A null name matches any root element, so a document can be read without knowing its
			// root's tag.
			return root != null && (name == null || root.getTagName().equals(name)) ? root : null;
		}
		for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
			// Only direct children are searched and the first match wins, so two fields with one
			// name shadow each other.
			if (child instanceof Element && ((Element) child).getTagName().equals(name)) {
				return (Element) child;
			}
		}
		return null;
	}

	private Element writeElement(Node parent, String name, Object value) {
		Element element = document.createElement(name);
		parent.appendChild(element);
		writeContent(element, value);
		return element;
	}

	private void writeContent(Element element, Object value) {
		if (value instanceof IPortable) {
			IPortableClassDetails details = registry.getClassDetails(value.getClass());
			if (details == null) {
				throw new IllegalArgumentException("Unregistered portable class: " + value.getClass().getName());
			}
			// The type attribute is left out when the tag already names the class, and readElement
			// then finds the class by tag. Example: a class registered as "Thing" and written as
			// field "thing" gets portableType="Thing", but written as field "Thing" gets none.
			if (details.getName().equals(element.getTagName()) == false) {
				element.setAttribute(TYPE_ATTRIBUTE, details.getName());
			}
			((IPortable) value).toPortable(new XmlSerializerImpl(document, element, registry));
		}
		else if (value instanceof List) {
			element.setAttribute(TYPE_ATTRIBUTE, LIST_TYPE);
			writeItems(element, (List<?>) value);
		}
		else if (value instanceof Map) {
			element.setAttribute(TYPE_ATTRIBUTE, MAP_TYPE);
			for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
				// Entries with null values are skipped, so those keys are absent when read back.
				if (entry.getValue() != null) {
					writeElement(element, "entry", entry.getValue()).setAttribute("key", (String) entry.getKey());
				}
			}
		}
		else {
			element.appendChild(document.createTextNode(toText(value)));
		}
	}

	private void writeItems(Element element, List<?> items) {
		for (Object item : items) {
			// Null items are skipped, so the list [a, null, b] reads back with two items.
			if (item != null) {
				IPortableClassDetails details = registry.getClassDetails(item.getClass());
				// An item whose class is not registered, such as a String, goes under "item" and
				// reads back as its text.
				writeElement(element, details != null ? details.getName() : "item", item);
			}
		}
	}

	private Object readElement(Element element, String className) {
		// getAttribute returns an empty string when the attribute is absent, and that counts as no
		// explicit type.
		String type = element.getAttribute(TYPE_ATTRIBUTE);
		if (LIST_TYPE.equals(type)) {
			return readList(element);
		}
		if (MAP_TYPE.equals(type)) {
			Map<String, Object> map = new LinkedHashMap<String, Object>();
			for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
				if (child instanceof Element) {
					map.put(((Element) child).getAttribute("key"), readElement((Element) child, null));
				}
			}
			return map;
		}

		IPortableClassDetails details = registry.getClassDetails(type.isEmpty() ? element.getTagName() : type);
		// The caller's class name is used only when neither the type attribute nor the tag names a
		// registered class.
		if (details == null && className != null) {
			details = registry.getClassDetails(className);
		}
		if (details == null) {
			// An explicit but unknown type throws. An untyped element of no registered class falls
			// back to getTextContent, which includes the text of all its descendants.
			if (type.isEmpty() == false) {
				throw new IllegalArgumentException("Unregistered portable type: " + type);
			}
			return element.getTextContent();
		}
		return details.newInstance().fromPortable(new XmlSerializerImpl(document, element, registry));
	}

	private List<Object> readList(Element listElement) {
		// Each child element is read as a value on its own, so items may mix types; text between
		// them, such as indentation, is ignored.
		List<Object> list = new ArrayList<Object>();
		for (Node child = listElement.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child instanceof Element) {
				list.add(readElement((Element) child, null));
			}
		}
		return list;
	}

	private static String toText(Object value) {
		return value instanceof Enum ? ((Enum<?>) value).name() : value.toString();
	}
}
