package com.elridor.core.serialization.api;

/**
 * An object that writes its fields to a serializer and reads them back. The same two methods serve
 * the binary (socket) and the XML (file) forms. A class must be registered in an
 * IPortableClassRegistry and have a public no-argument constructor.
 */
public interface IPortable {

	/**
	 * Where a field goes in the XML form; the binary form keys fields by id and ignores it.
	 */
	public static enum FieldPlacement {
		/** An attribute of the object's element; only for simple values. */
		AsAttribute,
		/** A child element named after the field. */
		AsElement,
		/** Inside the object's own element: text for a simple value, the fields or items of a portable or list. */
		AsContent;
	}

	/**
	 * Called on a new instance made with the no-argument constructor. Reads the fields with the ids
	 * and names toPortable wrote and returns the object to use, normally this.
	 */
	public Object fromPortable(IPortableSerializer serializer);

	public void toPortable(IPortableSerializer serializer);
}
