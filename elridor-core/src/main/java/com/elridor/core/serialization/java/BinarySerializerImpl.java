/*
 * Encodes portable fields into a little-endian body and decodes a received body into a map keyed
 * by field id. Writing goes through put and putValue into the auto-expanding out buffer; a nested
 * portable is encoded by a child serializer and copied in behind its length. Reading happens once,
 * in the constructor, where readFields and readValue turn the body into objects that the getters
 * then look up. send puts the method byte, request id and length in front of the body and writes
 * the frame while holding a lock on the channel.
 */
package com.elridor.core.serialization.java;

import com.elridor.core.serialization.api.IBinarySerializer;
import com.elridor.core.serialization.api.IPortable;
import com.elridor.core.serialization.api.IPortable.FieldPlacement;
import com.elridor.core.serialization.api.IPortableClassDetails;
import com.elridor.core.serialization.api.IPortableClassRegistry;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.SocketChannel;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.mina.core.buffer.IoBuffer;

/**
 * Binary form, little-endian. A field is its int id followed by a tagged value: a tag byte and
 * then a String (int byte length, UTF-8), a boolean byte, an int, a long, a double, a portable
 * (int class id, int byte length, its fields), a list (int count, tagged values) or a map (int
 * count, key strings each followed by a tagged value). A null is the tag alone.
 */
public class BinarySerializerImpl extends PortableSerializerBase implements IBinarySerializer {

	private static final byte TAG_NULL = 0;
	private static final byte TAG_STRING = 1;
	private static final byte TAG_BOOLEAN = 2;
	private static final byte TAG_INT = 3;
	private static final byte TAG_LONG = 4;
	private static final byte TAG_DOUBLE = 5;
	private static final byte TAG_PORTABLE = 6;
	private static final byte TAG_LIST = 7;
	private static final byte TAG_MAP = 8;

	/**
	 * A send that can make no progress for this long fails.
	 */
	private static final long SEND_TIMEOUT_MS = 10000L;

	/**
	 * Shared by every instance in the JVM. The first id handed out is 1, and after
	 * Integer.MAX_VALUE the sequence wraps to Integer.MIN_VALUE.
	 */
	private static final AtomicInteger REQUEST_ID_SEQ = new AtomicInteger();

	private int methodId;
	private int requestId;
	private IPortableClassRegistry registry;
	/**
	 * Holds the decoded fields of a received body; when an id repeats, the value read last is
	 * kept. Writes never touch this map, so get sees only what the serializer was built from.
	 */
	private Map<Integer, Object> fields = new HashMap<Integer, Object>();
	/**
	 * Holds the body written so far, with its position at the end. send and the nested-portable
	 * path read it through a flipped duplicate, so it can still be appended to and sent again.
	 */
	private IoBuffer out;

	public static int allocateRequestId() {
		return REQUEST_ID_SEQ.incrementAndGet();
	}

	public BinarySerializerImpl(int methodId, int requestId, IoBuffer in, int initialCapacity, IPortableClassRegistry registry) {
		this.methodId = methodId;
		this.requestId = requestId;
		this.registry = registry;
		if (in != null) {
			// The duplicate shares the bytes but has its own position, so decoding from position
			// to limit leaves the caller's IoBuffer unmoved. Its byte order is set here because a
			// duplicate starts big-endian.
			ByteBuffer data = in.buf().duplicate();
			data.order(ByteOrder.LITTLE_ENDIAN);
			readFields(data);
		}
		// Allocates at least 16 bytes, even when the caller passes 0 or a negative capacity;
		// auto-expand lets later puts grow past it.
		out = IoBuffer.allocate(Math.max(initialCapacity, 16));
		out.order(ByteOrder.LITTLE_ENDIAN);
		out.setAutoExpand(true);
	}

	private BinarySerializerImpl(IPortableClassRegistry registry, ByteBuffer data) {
		// Used for nested portables, where method and request id have no meaning and are 0. Data
		// already bounded to one portable's bytes is decoded after the normal setup.
		this(0, 0, null, 64, registry);
		if (data != null) {
			readFields(data);
		}
	}

	@Override
	public int getRequestId() {
		return requestId;
	}

	@Override
	public void put(Object value, int id, String name, FieldPlacement placement, Object defaultValue) {
		// A null or default value is skipped, so the field is absent on the wire and get returns
		// the reader's default.
		if (isDefault(value, defaultValue)) {
			return;
		}
		// Ids are written in call order; the reader does not depend on that order.
		out.putInt(id);
		putValue(value);
	}

	@Override
	public Object get(int id, String name, FieldPlacement placement, Object defaultValue) {
		Object value = fields.get(id);
		return value == null ? defaultValue : value;
	}

	@Override
	public Object getPortable(int id, String name, String elementName, FieldPlacement placement, Object defaultValue) {
		return get(id, name, placement, defaultValue);
	}

	@Override
	public List<?> getList(int id, String name, FieldPlacement placement, List<?> defaultValue) {
		return (List<?>) get(id, name, placement, defaultValue);
	}

	@Override
	public void send(SocketChannel socket) throws IOException {
		ByteBuffer body = out.buf().duplicate();
		// Flipping a duplicate sets limit to the written length and position to 0 without moving
		// out's own position, so the message can be sent again.
		body.flip();
		// The header is 9 bytes: one method byte and two ints. Example: a 20-byte body gives a
		// 29-byte frame, with 20 stored in bytes 5 to 8.
		ByteBuffer frame = ByteBuffer.allocate(9 + body.remaining());
		frame.order(ByteOrder.LITTLE_ENDIAN);
		// Only the low 8 bits of methodId are sent, so 300 goes out as 44.
		frame.put((byte) methodId);
		frame.putInt(requestId);
		frame.putInt(body.remaining());
		frame.put(body);
		frame.flip();

		// One frame at a time per channel; a non-blocking channel may take the frame in parts.
		synchronized (socket) {
			// The 10-second limit counts from the last write that moved at least one byte, so a
			// transfer that keeps moving never times out. Zero-byte writes on a full non-blocking
			// channel spin with yield.
			long lastProgressUtc = System.currentTimeMillis();
			while (frame.hasRemaining()) {
				if (socket.write(frame) > 0) {
					lastProgressUtc = System.currentTimeMillis();
				}
				else if (System.currentTimeMillis() - lastProgressUtc > SEND_TIMEOUT_MS) {
					throw new IOException("Timed out sending message.  methodId: " + methodId + ", requestId: " + requestId);
				}
				else {
					Thread.yield();
				}
			}
		}
	}

	private void putValue(Object value) {
		if (value == null) {
			out.put(TAG_NULL);
		}
		else if (value instanceof String || value instanceof Enum) {
			out.put(TAG_STRING);
			// Enums take the String tag, so they decode as their name, not as the enum.
			putString(value instanceof Enum ? ((Enum<?>) value).name() : (String) value);
		}
		else if (value instanceof Boolean) {
			out.put(TAG_BOOLEAN);
			out.put((byte) (((Boolean) value).booleanValue() ? 1 : 0));
		}
		else if (value instanceof Integer) {
			out.put(TAG_INT);
			out.putInt(((Integer) value).intValue());
		}
		else if (value instanceof Long) {
			out.put(TAG_LONG);
			out.putLong(((Long) value).longValue());
		}
		else if (value instanceof Double) {
			out.put(TAG_DOUBLE);
			out.putDouble(((Double) value).doubleValue());
		}
		else if (value instanceof IPortable) {
			// A subclass that is not registered itself is found through its superclasses, and the
			// class id written is that ancestor's.
			IPortableClassDetails details = registry.getClassDetails(value.getClass());
			if (details == null) {
				throw new IllegalArgumentException("Unregistered portable class: " + value.getClass().getName());
			}
			// The nested body goes to a separate buffer first, so its byte length is known before
			// the length prefix is put.
			BinarySerializerImpl nested = new BinarySerializerImpl(registry, null);
			((IPortable) value).toPortable(nested);
			ByteBuffer nestedBody = nested.out.buf().duplicate();
			nestedBody.flip();
			out.put(TAG_PORTABLE);
			out.putInt(details.getClassId());
			out.putInt(nestedBody.remaining());
			out.put(nestedBody);
		}
		else if (value instanceof List) {
			List<?> list = (List<?>) value;
			out.put(TAG_LIST);
			out.putInt(list.size());
			for (Object item : list) {
				putValue(item);
			}
		}
		else if (value instanceof Map) {
			Map<?, ?> map = (Map<?, ?>) value;
			out.put(TAG_MAP);
			out.putInt(map.size());
			for (Map.Entry<?, ?> entry : map.entrySet()) {
				// Keys must be Strings; any other key type fails this cast.
				putString((String) entry.getKey());
				putValue(entry.getValue());
			}
		}
		else {
			throw new IllegalArgumentException("Unsupported portable value type: " + value.getClass().getName());
		}
	}

	private void putString(String value) {
		byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
		out.putInt(bytes.length);
		out.put(bytes);
	}

	private void readFields(ByteBuffer data) {
		// Fields run to the buffer's limit with no count, which is why a nested portable is handed
		// its bytes as a slice bounded to its length.
		while (data.hasRemaining()) {
			int id = data.getInt();
			fields.put(id, readValue(data));
		}
	}

	private Object readValue(ByteBuffer data) {
		byte tag = data.get();
		switch (tag) {
			case TAG_NULL:
				return null;
			case TAG_STRING:
				return readString(data);
			case TAG_BOOLEAN:
				return Boolean.valueOf(data.get() != 0);
			case TAG_INT:
				return Integer.valueOf(data.getInt());
			case TAG_LONG:
				return Long.valueOf(data.getLong());
			case TAG_DOUBLE:
				return Double.valueOf(data.getDouble());
			case TAG_PORTABLE: {
				int classId = data.getInt();
				int length = data.getInt();
				IPortableClassDetails details = registry.getClassDetails(classId);
				if (details == null) {
					throw new IllegalArgumentException("Unregistered portable class id: " + classId);
				}
				// The slice starts at the nested body and is limited to length, which keeps the
				// nested read within it; the outer position then moves past those bytes. Example:
				// length 12 at position 40 gives a 12-byte view, and the outer read resumes at 52.
				ByteBuffer nestedData = data.slice();
				nestedData.order(ByteOrder.LITTLE_ENDIAN);
				nestedData.limit(length);
				data.position(data.position() + length);
				// fromPortable on the new instance decides the returned object, reading from a
				// serializer that decoded only its own bytes.
				return details.newInstance().fromPortable(new BinarySerializerImpl(registry, nestedData));
			}
			case TAG_LIST: {
				int count = data.getInt();
				List<Object> list = new ArrayList<Object>(count);
				for (int i = 0; i < count; i++) {
					list.add(readValue(data));
				}
				return list;
			}
			case TAG_MAP: {
				int count = data.getInt();
				// LinkedHashMap keeps the entries in wire order.
				Map<String, Object> map = new LinkedHashMap<String, Object>();
				for (int i = 0; i < count; i++) {
					String key = readString(data);
					map.put(key, readValue(data));
				}
				return map;
			}
			default:
				throw new IllegalArgumentException("Unknown portable value tag: " + tag);
		}
	}

	private String readString(ByteBuffer data) {
		// The length prefix counts UTF-8 bytes, not characters.
		byte[] bytes = new byte[data.getInt()];
		data.get(bytes);
		return new String(bytes, StandardCharsets.UTF_8);
	}
}
