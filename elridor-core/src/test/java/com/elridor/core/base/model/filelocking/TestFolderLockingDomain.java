/*
 * Checks how a folder-based locking domain built by LockFactory maps files to lockable resources.
 * Each test makes a fresh temporary directory as the domain root. It then asserts either the
 * resource's domain and root-relative path, or the exact IllegalArgumentException message for
 * input the domain rejects.
 */
package com.elridor.core.base.model.filelocking;

import com.elridor.core.model.base.lockmanager.api.ILockableResource;
import com.elridor.core.model.base.lockmanager.api.ILockingDomain;
import com.elridor.core.model.base.lockmanager.api.LockFactory;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class TestFolderLockingDomain {

	@Before
	public void setUp() throws Exception {
	}

	@After
	public void tearDown() throws Exception {
	}

	@Test(timeout = 10000)
	public void testGetResourceRootFileOk() throws Exception {

		File lockFolder = Files.createTempDirectory("TestFolderLockingDomain").toFile();
		lockFolder.deleteOnExit();
		
		ILockingDomain lockingDomain = LockFactory.makeLockDomain(lockFolder);
		// The expected location is the canonical path, not the path as created, so the domain must
		// resolve links and relative parts of the folder it was given.
		Assert.assertEquals("Checking location", lockFolder.getCanonicalPath(), lockingDomain.getLocation());
		
		File f1 = new File(lockFolder, "f1.txt");
		ILockableResource r1 = lockingDomain.getResource(f1);
		Assert.assertEquals("checking r1 domain", lockingDomain, r1.getDomain());
		// The resource path is relative to the domain root, so a file directly in the root yields
		// just its name.
		Assert.assertEquals("checking r1 path", "f1.txt", r1.getResourcePath());

	}

	@Test(timeout = 10000)
	public void testGetResourceNestedFileOk() throws Exception {

		File lockFolder = Files.createTempDirectory("TestFolderLockingDomain").toFile();
		lockFolder.deleteOnExit();
		
		ILockingDomain lockingDomain = LockFactory.makeLockDomain(lockFolder);
		Assert.assertEquals("Checking location", lockFolder.getCanonicalPath(), lockingDomain.getLocation());
		
		// Nested files keep their sub-folder in the relative path, joined with the platform
		// separator.
		File f1 = new File(lockFolder, "sub1/f1.txt");
		ILockableResource r1 = lockingDomain.getResource(f1);
		Assert.assertEquals("checking r1 domain", lockingDomain, r1.getDomain());
		Assert.assertEquals("checking r1 path", "sub1"+File.separatorChar+"f1.txt", r1.getResourcePath());
		
		// The same expectation is made for a backslash-separated child name, so the test requires
		// both separator styles to give the sub1 path in platform form.
		File f2 = new File(lockFolder, "sub1\\f2.txt");
		ILockableResource r2 = lockingDomain.getResource(f2);
		Assert.assertEquals("checking r2 domain", lockingDomain, r2.getDomain());
		Assert.assertEquals("checking r2 path", "sub1"+File.separatorChar+"f2.txt", r2.getResourcePath());

	}

	@Test(timeout = 10000)
	public void testGetResourceUnsupportedObjectType() throws Exception {

		File lockFolder = Files.createTempDirectory("TestFolderLockingDomain").toFile();
		lockFolder.deleteOnExit();
		
		ILockingDomain lockingDomain = LockFactory.makeLockDomain(lockFolder);
		
		try {
			// A String is passed instead of a File, and the domain must reject it with this fixed
			// message.
			lockingDomain.getResource("f1.text");
			Assert.fail("The expected IllegalArgumentException was not thrown");
		} catch(IllegalArgumentException iaEx) {
			Assert.assertEquals("checking IllegalArgumentException", "Unsupported object type.", iaEx.getMessage());
		}
	}

	@Test(timeout = 10000)
	public void testGetResourceOutsideDomain() throws Exception {

		File lockFolder = Files.createTempDirectory("TestFolderLockingDomain").toFile();
		lockFolder.deleteOnExit();
		
		ILockingDomain lockingDomain = LockFactory.makeLockDomain(lockFolder);

		// A second temp directory is a sibling of the domain root, not inside it, so resolving a
		// file there must fail.
		File outsideFolder = Files.createTempDirectory("TestFolderLockingDomain").toFile();
		outsideFolder.deleteOnExit();
		
		File f1 = new File(outsideFolder,"f1.txt");
		
		try {
			lockingDomain.getResource(f1);
			Assert.fail("The expected IllegalArgumentException was not thrown");
		} catch(IllegalArgumentException iaEx) {
			Assert.assertEquals("checking IllegalArgumentException", "The resource is outside the domain.", iaEx.getMessage());
		}
	
	}


	
}
