package com.elridor.core.serialization.api;

import com.elridor.core.serialization.java.BinarySerializerImpl;
import com.elridor.core.serialization.java.PortableClassDetailsImpl;
import com.elridor.core.serialization.java.PortableClassRegistryImpl;
import com.elridor.core.serialization.java.XmlSerializerImpl;

import java.io.IOException;
import java.io.InputStream;

import org.apache.mina.core.buffer.IoBuffer;
import org.w3c.dom.Document;

/**
 * Entry point of the portable serialization. Example of a file round trip:
 * <pre>
 * IPortableClassRegistry registry = PortableSerializerFactory.getInstance().makePortableClassRegistry(
 *     new IPortableClassDetails[][] { { PortableSerializerFactory.getInstance().makePortableClassDetails(1, "Thing", ThingImpl.class) } });
 * PortableSerializerFactory.getInstance().getXmlSerializer(thing, "thing", registry).toFile(file);
 * ThingImpl copy = (ThingImpl) PortableSerializerFactory.getInstance().getXmlSerializer(in, registry)
 *     .get(0, "thing", FieldPlacement.AsContent, null);
 * </pre>
 */
public class PortableSerializerFactory {

	private static final PortableSerializerFactory INSTANCE = new PortableSerializerFactory();

	public static PortableSerializerFactory getInstance() {
		return INSTANCE;
	}

	/**
	 * Joins groups of class details into one registry. Ids and names must be unique across the
	 * groups.
	 */
	public IPortableClassRegistry makePortableClassRegistry(IPortableClassDetails[][] classDetails) {
		return new PortableClassRegistryImpl(classDetails);
	}

	/**
	 * The class needs a no-argument constructor; it need not be public.
	 */
	public IPortableClassDetails makePortableClassDetails(int classId, String name, Class<? extends IPortable> portableClass) {
		return new PortableClassDetailsImpl(classId, name, portableClass);
	}

	/**
	 * A new request to write; it takes a new request id, unique in this JVM.
	 */
	public IBinarySerializer getBinarySerializer(int methodId, int initialCapacity, IPortableClassRegistry registry) {
		return new BinarySerializerImpl(methodId, BinarySerializerImpl.allocateRequestId(), null, initialCapacity, registry);
	}

	/**
	 * Reads the message body in (position to limit) at once, so the buffer may be reused as soon as
	 * this returns. Fields put afterwards make a reply with the given method and request id.
	 */
	public IBinarySerializer getBinarySerializer(int methodId, int requestId, IoBuffer in, int initialCapacity, IPortableClassRegistry registry) {
		return new BinarySerializerImpl(methodId, requestId, in, initialCapacity, registry);
	}

	/**
	 * A new document whose root element, named rootName, holds root.
	 */
	public IXmlSerializer getXmlSerializer(Object root, String rootName, IPortableClassRegistry registry) {
		XmlSerializerImpl serializer = new XmlSerializerImpl(registry);
		serializer.put(root, 0, rootName, IPortable.FieldPlacement.AsContent, null);
		return serializer;
	}

	public IXmlSerializer getXmlSerializer(Document document, IPortableClassRegistry registry) {
		return new XmlSerializerImpl(document, registry);
	}

	/**
	 * Parses the stream; a parse error is thrown as IOException.
	 */
	public IXmlSerializer getXmlSerializer(InputStream in, IPortableClassRegistry registry) throws IOException {
		return new XmlSerializerImpl(XmlSerializerImpl.parse(in), registry);
	}
}
