package com.elridor.core.serialization.api;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

import org.w3c.dom.Document;

/**
 * A DOM document of portable objects. The document's own content is its root element, so a root
 * is written or read with placement AsContent (or AsElement) under the root element's name.
 */
public interface IXmlSerializer extends IPortableSerializer {

	public Document getDocument();

	/**
	 * Writes the document as indented UTF-8 XML without a DOCTYPE.
	 */
	public void toStream(OutputStream out) throws IOException;

	public void toFile(File file) throws IOException;
}
