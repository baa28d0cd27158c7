/*
 * Maps files to lockable resources inside one folder, whose canonical path is kept as the
 * location. getResource normalises a file's path, checks that it lies strictly below the folder
 * and returns its path relative to the folder. Equality and hash use only the location, and
 * serialization writes that one field.
 */
package com.elridor.core.model.base.lockmanager.java;

import com.elridor.core.model.base.lockmanager.api.ILockableResource;
import com.elridor.core.model.base.lockmanager.api.ILockingDomain;
import com.elridor.core.serialization.api.IPortableSerializer;
import com.elridor.core.serialization.api.IPortable.FieldPlacement;

import java.io.File;
import java.io.IOException;

/**
 * A folder as locking domain; its resources are the files below it.
 */
public class FolderLockingDomain implements ILockingDomain {

	private String location;

	/**
	 * Used when deserializing; location stays null until fromPortable fills it.
	 */
	public FolderLockingDomain() {
	}

	/**
	 * getResource compares against canonical paths, so location should be canonical, as
	 * LockFactory.makeLockDomain gives it.
	 */
	public FolderLockingDomain(String location) {
		this.location = location;
	}

	/**
	 * Both '/' and '\' count as separators, so a path written for either platform gives the same
	 * resource path.
	 */
	@Override
	public ILockableResource getResource(Object resource) {
		if ((resource instanceof File) == false) {
			throw new IllegalArgumentException("Unsupported object type.");
		}

		// Both separators are first turned into '/' and then into the platform's one. For example,
		// "a\b/c" becomes "a/b/c" on Unix and "a\b\c" on Windows.
		String path = ((File) resource).getAbsolutePath().replace('\\', '/').replace('/', File.separatorChar);
		try {
			// Resolves ".." and links, so "/d/x/../f" becomes "/d/f" before the prefix test.
			path = new File(path).getCanonicalPath();
		}
		catch (IOException ioEx) {
			throw new IllegalArgumentException("Invalid resource: " + resource + ".  Cause: " + ioEx.getMessage(), ioEx);
		}

		// Adding a trailing separator keeps "/dx/f" from passing as inside "/d".
		String prefix = location.endsWith(File.separator) ? location : location + File.separator;
		// Equal lengths mean the path is the folder itself. This happens when location already
		// ends with a separator, for example the root "/".
		if (path.startsWith(prefix) == false || path.length() == prefix.length()) {
			throw new IllegalArgumentException("The resource is outside the domain.");
		}
		// For location "/d" and file "/d/sub/a.txt" on Unix, the resource path is "sub/a.txt".
		return new LockableResourceImpl(this, path.substring(prefix.length()));
	}

	@Override
	public String getLocation() {
		return location;
	}

	@Override
	public Object fromPortable(IPortableSerializer serializer) {
		// Field 1, written as an attribute, matches toPortable.
		location = serializer.getString(1, "location", FieldPlacement.AsAttribute, null);
		return this;
	}

	@Override
	public void toPortable(IPortableSerializer serializer) {
		serializer.put(location, 1, "location", FieldPlacement.AsAttribute, null);
	}

	@Override
	public int hashCode() {
		return location == null ? 0 : location.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj instanceof FolderLockingDomain == false) {
			return false;
		}
		String otherLocation = ((FolderLockingDomain) obj).location;
		// Two domains with null locations are equal.
		return location == null ? otherLocation == null : location.equals(otherLocation);
	}

	@Override
	public String toString() {
		return "FolderLockingDomain [location=" + location + "]";
	}
}
