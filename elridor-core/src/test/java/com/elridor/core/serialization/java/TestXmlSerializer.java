/*
 * Round-trips a Node tree through the XML serializer. The test writes root under element tree to a
 * temporary file and checks the root element's text. It then reads the file back with the same
 * registry and compares the toString output of both trees. Node's toPortable and fromPortable use
 * the same field ids, names and placements, so each field written is read back.
 */
package com.elridor.core.serialization.java;

import com.elridor.core.serialization.api.IPortable;
import com.elridor.core.serialization.api.IPortableClassDetails;
import com.elridor.core.serialization.api.IPortableClassRegistry;
import com.elridor.core.serialization.api.IPortableSerializer;
import com.elridor.core.serialization.api.PortableSerializerFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Assert;
import org.junit.Test;

public class TestXmlSerializer {

	private static final PortableSerializerFactory FACTORY = PortableSerializerFactory.getInstance();
	/**
	 * Registers Node under id 1 with the name written as portableType. Writing and reading share
	 * this registry, so nested Nodes in lists and maps come back as Node.
	 */
	private static final IPortableClassRegistry REGISTRY = FACTORY.makePortableClassRegistry(new IPortableClassDetails[][] {
		{ FACTORY.makePortableClassDetails(1, "Node", Node.class) } });

	@Test(timeout = 10000)
	public void nestedPortablesListsAndMapsRoundTripThroughAFile() throws Exception {
		Node root = new Node("root", 3);
		// The children mix Nodes with a string holding &, < and >, which must be escaped on write
		// and restored on read. Properties are a LinkedHashMap, so the written order is fixed.
		root.children = new ArrayList<Object>(Arrays.asList(new Node("a", 1), "text & <markup>", new Node("b", 0)));
		root.properties = new LinkedHashMap<String, Object>();
		root.properties.put("k1", "v1");
		root.properties.put("k2", new Node("c", 7));
		// A newline in the description must survive as element content.
		root.description = "line 1\nline 2";

		File file = Files.createTempFile("TestXmlSerializer", ".xml").toFile();
		file.deleteOnExit();
		FACTORY.getXmlSerializer(root, "tree", REGISTRY).toFile(file);
		String xml = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		// name and weight are written as attributes; the expected text also fixes their order and
		// the portableType attribute.
		Assert.assertTrue(xml, xml.contains("<tree name=\"root\" portableType=\"Node\" weight=\"3\">"));

		Node copy;
		try (InputStream in = new FileInputStream(file)) {
			copy = (Node) FACTORY.getXmlSerializer(in, REGISTRY).get(0, "tree", IPortable.FieldPlacement.AsContent, null);
		}
		Assert.assertEquals(root.toString(), copy.toString());
	}

	public static class Node implements IPortable {
		String name;
		/**
		 * -1 matches the default given to getInt and put for weight.
		 */
		int weight = -1;
		String description;
		List<Object> children;
		Map<String, Object> properties;

		public Node() {
		}

		Node(String name, int weight) {
			this.name = name;
			this.weight = weight;
		}

		@SuppressWarnings("unchecked")
		@Override
		public Object fromPortable(IPortableSerializer serializer) {
			// Field ids and names must match those in toPortable; getInt answers -1 when weight is
			// absent.
			name = serializer.getString(1, "name", FieldPlacement.AsAttribute, null);
			weight = serializer.getInt(2, "weight", FieldPlacement.AsAttribute, -1);
			description = serializer.getString(3, "description", FieldPlacement.AsElement, null);
			children = (List<Object>) serializer.getList(4, "children", FieldPlacement.AsElement, null);
			properties = (Map<String, Object>) serializer.get(5, "properties", FieldPlacement.AsElement, null);
			return this;
		}

		@Override
		public void toPortable(IPortableSerializer serializer) {
			serializer.put(name, 1, "name", FieldPlacement.AsAttribute, null);
			// weight is boxed because put takes Object; the default -1 is the same one
			// fromPortable uses.
			serializer.put(Integer.valueOf(weight), 2, "weight", FieldPlacement.AsAttribute, Integer.valueOf(-1));
			serializer.put(description, 3, "description", FieldPlacement.AsElement, null);
			serializer.put(children, 4, "children", FieldPlacement.AsElement, null);
			serializer.put(properties, 5, "properties", FieldPlacement.AsElement, null);
		}

		@Override
		public String toString() {
			// Covers every field, nested Nodes included, so equal strings in the test mean the
			// whole tree round-tripped.
			return "Node [name=" + name + ", weight=" + weight + ", description=" + description + ", children=" + children + ", properties=" + properties + "]";
		}
	}
}
