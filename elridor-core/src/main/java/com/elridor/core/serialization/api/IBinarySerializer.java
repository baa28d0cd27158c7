package com.elridor.core.serialization.api;

import java.io.IOException;
import java.nio.channels.SocketChannel;

/**
 * One message on a socket: a 9-byte little-endian header (method byte, int request id, int body
 * length) followed by the fields.
 */
public interface IBinarySerializer extends IPortableSerializer {

	public int getRequestId();

	/**
	 * Writes the whole message, blocking or not, and never interleaved with another message sent on
	 * the same channel. The fields are kept, so the message can be sent again.
	 */
	public void send(SocketChannel socket) throws IOException;
}
