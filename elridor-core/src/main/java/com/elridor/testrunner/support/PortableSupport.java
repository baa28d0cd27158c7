package com.elridor.testrunner.support;

import com.elridor.core.serialization.api.IPortable;
import com.elridor.core.serialization.api.IPortableClassDetails;
import com.elridor.core.serialization.api.PortableSerializerFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads portable objects from XML files and resources.
 */
public class PortableSupport {

    /**
     * Reads the object held by the root element of the XML in the stream, and closes the stream.
     *
     * @param portableClass     the class of the root object, registered under rootElementName
     * @param rootElementName   the name of the root element
     * @param otherClasses      the other portable classes the document holds
     * @return the object, or null if the root element has another name
     * @throws IllegalArgumentException if the stream can't be read or holds invalid content
     */
    public static <T extends IPortable> T loadPortable(InputStream in, Class<T> portableClass, String rootElementName, IPortableClassDetails... otherClasses) {
        final PortableSerializerFactory factory = PortableSerializerFactory.getInstance();
        final IPortableClassDetails[] rootClass = { factory.makePortableClassDetails(0, rootElementName, portableClass) };
        try (InputStream stream = in) {
            return portableClass.cast(factory.getXmlSerializer(stream, factory.makePortableClassRegistry(new IPortableClassDetails[][] { rootClass, otherClasses }))
                    .get(0, rootElementName, IPortable.FieldPlacement.AsContent, null));
        } catch (IOException | RuntimeException e) {
            throw new IllegalArgumentException("Failed to read " + rootElementName + ".  Cause: " + e.getMessage(), e);
        }
    }
}
