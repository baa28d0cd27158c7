package com.elridor.core.support.java;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Provide some common XML handling functions.
 */
public class XmlSupport
{

    /**
     * Parse XML text into a DOM document. Document type declarations are refused, so no outside
     * entity is ever read.
     *
     * @param xml
     * @return Document
     * @throws SAXException if the text is not well-formed XML.
     */
    public static Document fromString(String xml) throws ParserConfigurationException, SAXException, IOException
    {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        return factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
    }
}
