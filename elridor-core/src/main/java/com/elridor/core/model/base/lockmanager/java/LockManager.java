/*
 * Describes one lock manager by name, guid, host address and port, and serializes those four as
 * attributes. Equality and hash use only the guid, so two entries with the same guid but different
 * addresses count as one manager in LockManagerState's list. A socket channel is kept beside them,
 * but toPortable does not write it.
 */
package com.elridor.core.model.base.lockmanager.java;

import com.elridor.core.serialization.api.IPortable;
import com.elridor.core.serialization.api.IPortableSerializer;

import java.nio.channels.SocketChannel;

/**
 * One lock manager in a domain's list: where its listener can be reached. Equal by guid.
 */
public class LockManager implements IPortable {

	private String name;
	private String guid;
	/**
	 * Stored under the tag "host", not "ipAddress".
	 */
	private String ipAddress;
	private int port;
	/**
	 * An open connection to this lock manager; not saved.
	 */
	private SocketChannel socketChannel;

	/**
	 * Used when deserializing; fromPortable fills the fields.
	 */
	public LockManager() {
	}

	public LockManager(String name, String guid, String ipAddress, int port) {
		this.name = name;
		this.guid = guid;
		this.ipAddress = ipAddress;
		this.port = port;
	}

	public String getName() {
		return name;
	}

	public String getGuid() {
		return guid;
	}

	public String getIpAddress() {
		return ipAddress;
	}

	public int getPort() {
		return port;
	}

	public SocketChannel getSocketChannel() {
		return socketChannel;
	}

	@Override
	public Object fromPortable(IPortableSerializer serializer) {
		name = serializer.getString(1, "name", FieldPlacement.AsAttribute, null);
		guid = serializer.getString(2, "guid", FieldPlacement.AsAttribute, null);
		// Changing the tag "host" would stop existing state files from yielding an address.
		ipAddress = serializer.getString(3, "host", FieldPlacement.AsAttribute, null);
		// A missing port reads as 0.
		port = serializer.getInt(4, "port", FieldPlacement.AsAttribute, 0);
		return this;
	}

	@Override
	public void toPortable(IPortableSerializer serializer) {
		serializer.put(name, 1, "name", FieldPlacement.AsAttribute, null);
		serializer.put(guid, 2, "guid", FieldPlacement.AsAttribute, null);
		serializer.put(ipAddress, 3, "host", FieldPlacement.AsAttribute, null);
		serializer.put(Integer.valueOf(port), 4, "port", FieldPlacement.AsAttribute, Integer.valueOf(0));
	}

	@Override
	public int hashCode() {
		// Uses only the guid, in step with equals.
		return guid == null ? 0 : guid.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj instanceof LockManager == false) {
			return false;
		}
		String otherGuid = ((LockManager) obj).guid;
		// Name, address and port play no part, so an entry with a moved address still matches the
		// old one.
		return guid == null ? otherGuid == null : guid.equals(otherGuid);
	}

	@Override
	public String toString() {
		// The socket channel is not printed.
		return "LockManager [name=" + name + ", guid=" + guid + ", host=" + ipAddress + ", port=" + port + "]";
	}
}
