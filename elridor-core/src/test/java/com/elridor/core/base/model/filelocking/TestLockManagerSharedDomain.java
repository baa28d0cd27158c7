/*
 * Tests lock managers that share one temporary domain folder: managers made in this JVM, and one
 * made in a child JVM. Each test makes managers through makeLockManager, which records them for
 * tearDown, and locks the resource f1.txt in that folder. It then checks grants, queueing, roles
 * and the state saved in the folder's .lockState file. awaitState polls that file until the parsed
 * state passes a predicate, and names turns the state's manager list into text such as [lm1, lm2].
 * The cross-process test starts main in a separate JVM and syncs with it through lines the child
 * prints on its standard output.
 */
package com.elridor.core.base.model.filelocking;

import com.elridor.core.model.base.api.IRuntimeConfiguration;
import com.elridor.core.model.base.lockmanager.api.ILockManager;
import com.elridor.core.model.base.lockmanager.api.ILockableResource;
import com.elridor.core.model.base.lockmanager.api.IResourceLease;
import com.elridor.core.model.base.lockmanager.api.LockFactory;
import com.elridor.core.model.base.lockmanager.java.LockManager;
import com.elridor.core.model.base.lockmanager.java.LockManagerImpl;
import com.elridor.core.model.base.lockmanager.java.LockManagerState;
import com.elridor.core.model.base.lockmanager.java.ResourceLease;
import com.elridor.core.serialization.api.IPortable.FieldPlacement;
import com.elridor.core.serialization.api.PortableSerializerFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.logging.Logger;

import org.junit.After;
import org.junit.Assert;
import org.junit.Test;

/**
 * Lock managers of this JVM on one domain folder: the first is master, the others its slaves.
 */
public class TestLockManagerSharedDomain {

	/**
	 * Every manager built by makeLockManager, in creation order, so tearDown can call exit on each
	 * one even after a failed assertion. A manager a test already exited, such as lm1, gets exit
	 * called a second time.
	 */
	private List<ILockManager> lockManagers = new ArrayList<ILockManager>();
	/**
	 * The child JVM running main; it stays null unless the cross-process test started it.
	 */
	private Process lm3Process;

	@After
	public void tearDown() {
		// Runs after each test whether it passed or failed, so no manager of one test is still
		// working on the next test's folder.
		for (ILockManager lockManager : lockManagers) {
			lockManager.exit();
		}
		if (lm3Process != null) {
			// Forcibly killed, because main only returns once its lease is granted, which may
			// never happen if the test failed first.
			lm3Process.destroyForcibly();
		}
	}

	@Test(timeout = 30000)
	public void queuedLeaseIsGrantedAfterReleaseAndStateListsBothManagers() throws Exception {
		// A fresh temporary folder per test keeps the .lockState file and lock files of earlier
		// tests out of this domain.
		File lockFolder = Files.createTempDirectory("TestLockManagerSharedDomain").toFile();
		ILockableResource r1 = LockFactory.makeLockDomain(lockFolder).getResource(new File(lockFolder, "f1.txt"));
		// lm1 is made first, and the role assertions in these tests show the first manager as
		// master and later ones as slaves.
		LockManagerImpl lm1 = makeLockManager("lm1");
		LockManagerImpl lm2 = makeLockManager("lm2");

		// lm1 is granted at once; lm2's exclusive request on the same resource is queued, so its
		// lease comes back not granted.
		IResourceLease held = lm1.lock(LockFactory.makeLockRequestor(lm1), r1, LockFactory.EXCLUSIVE, null);
		Assert.assertTrue(held.isGranted());
		IResourceLease queued = lm2.lock(LockFactory.makeLockRequestor(lm2), r1, LockFactory.EXCLUSIVE, null);
		Assert.assertFalse(queued.isGranted());
		Assert.assertEquals(LockManagerImpl.Role.SLAVE, lm2.getRoleForResource(r1));
		// waitFor with a 300 ms limit returns the lease still ungranted while lm1 holds the
		// resource.
		Assert.assertFalse("still held", lm2.waitFor(queued, 300).isGranted());

		// Releasing lm1's lease lets the queued lease go to lm2; waitFor then blocks up to 10 s
		// for the grant.
		lm1.release(held);
		Assert.assertTrue(lm2.waitFor(queued, 10000).isGranted());

		// The master saves a state dirty for more than two seconds.
		LockManagerState state = awaitState(lockFolder, s -> s.getResourceLease("2") != null && s.getResourceLease("2").isGranted());
		// The saved state lists both managers by name in creation order, and its lease list for
		// f1.txt holds only lm2's granted lease.
		Assert.assertEquals("[lm1, lm2]", names(state));
		ResourceLease saved = state.getResourceLease("2");
		Assert.assertTrue(saved.isGranted());
		Assert.assertEquals(lm2.getLockManagerId(), saved.getLockRequestor().getLockManagerId());
		Assert.assertEquals("[" + saved + "]", state.getResourceLeases("f1.txt").toString());
	}

	@Test(timeout = 30000)
	public void sharedLeasesShareAndTryLockDoesNotQueue() throws Exception {
		File lockFolder = Files.createTempDirectory("TestLockManagerSharedDomain").toFile();
		ILockableResource r1 = LockFactory.makeLockDomain(lockFolder).getResource(new File(lockFolder, "f1.txt"));
		LockManagerImpl lm1 = makeLockManager("lm1");
		LockManagerImpl lm2 = makeLockManager("lm2");

		// Shared leases from two managers coexist; tryLock returns null for an exclusive request
		// it can't grant now, instead of queueing it.
		IResourceLease shared1 = lm1.lock(LockFactory.makeLockRequestor(lm1), r1, LockFactory.SHARED, null);
		Assert.assertTrue(lm2.lock(LockFactory.makeLockRequestor(lm2), r1, LockFactory.SHARED, null).isGranted());
		Assert.assertNull(lm2.tryLock(LockFactory.makeLockRequestor(lm2), r1, LockFactory.EXCLUSIVE, null));

		// A forced shared request cancels nothing while only shared leases are held.
		Assert.assertTrue(lm1.lock(LockFactory.makeLockRequestor(lm1), r1, LockFactory.SHARED.force(), null).isGranted());
		// The first release removes shared1, so releasing it again must throw an
		// IllegalArgumentException with the message prefix checked below.
		lm1.release(shared1);
		try {
			lm1.release(shared1);
			Assert.fail("A lease released twice must be refused");
		}
		catch (IllegalArgumentException iaEx) {
			Assert.assertTrue(iaEx.getMessage(), iaEx.getMessage().startsWith("The requested lease was not found."));
		}
	}

	/**
	 * The first of three exits: the second becomes master and must find the third alive through a
	 * handshake, on its listener thread, while it holds the domain's locks.
	 */
	@Test(timeout = 30000)
	public void newMasterKeepsTheLiveSlaveWhenTheMasterExits() throws Exception {
		File lockFolder = Files.createTempDirectory("TestLockManagerSharedDomain").toFile();
		ILockableResource r1 = LockFactory.makeLockDomain(lockFolder).getResource(new File(lockFolder, "f1.txt"));
		LockManagerImpl lm1 = makeLockManager("lm1");
		LockManagerImpl lm2 = makeLockManager("lm2");
		LockManagerImpl lm3 = makeLockManager("lm3");
		lm1.lock(LockFactory.makeLockRequestor(lm1), r1, LockFactory.EXCLUSIVE, null);
		Assert.assertEquals(LockManagerImpl.Role.SLAVE, lm2.getRoleForResource(r1));
		Assert.assertEquals(LockManagerImpl.Role.SLAVE, lm3.getRoleForResource(r1));
		// Waits until the saved state lists all three managers before lm1 exits, so the survivors
		// start from a state that knows lm3.
		awaitState(lockFolder, s -> names(s).equals("[lm1, lm2, lm3]"));

		lm1.exit();
		// Calls made while the survivors elect may find no master; they return null.
		IResourceLease lease;
		// Retries every 200 ms until the election is over and lm3's request reaches a master.
		while ((lease = lm3.lock(LockFactory.makeLockRequestor(lm3), r1, LockFactory.EXCLUSIVE, null)) == null) {
			Thread.sleep(200);
		}
		// The lease may be granted at once or only after lm1's lease is dropped; either way it
		// must be granted within 10 s.
		Assert.assertTrue("lm1's lease is dropped", lease.isGranted() || lm3.waitFor(lease, 10000).isGranted());
		// lm2 becomes master and lm3 stays its slave; the saved state must then list only the two
		// survivors.
		Assert.assertEquals(LockManagerImpl.Role.MASTER, lm2.getRoleForResource(r1));
		Assert.assertEquals(LockManagerImpl.Role.SLAVE, lm3.getRoleForResource(r1));
		awaitState(lockFolder, s -> names(s).equals("[lm2, lm3]"));
	}

	/**
	 * As newMasterKeepsTheLiveSlaveWhenTheMasterExits, with the third lock manager in its own JVM
	 * (main below): file locks block only between processes, so its listener waits for the
	 * domain's .lock file while the new master holds it and probes it.
	 */
	@Test(timeout = 30000)
	public void newMasterKeepsTheQueuedLeaseOfALiveManagerInAnotherProcess() throws Exception {
		File lockFolder = Files.createTempDirectory("TestLockManagerSharedDomain").toFile();
		ILockableResource r1 = LockFactory.makeLockDomain(lockFolder).getResource(new File(lockFolder, "f1.txt"));
		LockManagerImpl lm1 = makeLockManager("lm1");
		LockManagerImpl lm2 = makeLockManager("lm2");
		lm1.lock(LockFactory.makeLockRequestor(lm1), r1, LockFactory.EXCLUSIVE, null);
		// lm2's exclusive request queues behind lm1's lease.
		IResourceLease queued = lm2.lock(LockFactory.makeLockRequestor(lm2), r1, LockFactory.EXCLUSIVE, null);
		// Runs this class's main in a new JVM with the same java.home and class path, passing the
		// domain folder. The child's stderr goes to this process's stderr, and its stdout is read
		// below.
		lm3Process = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp", 
			System.getProperty("java.class.path"), getClass().getName(), lockFolder.getPath()).redirectError(ProcessBuilder.Redirect.INHERIT).start();
		BufferedReader lm3 = new BufferedReader(new InputStreamReader(lm3Process.getInputStream()));
		// Skips output until the child prints queued, so its request is queued before lm1 exits.
		while (lm3.readLine().equals("queued") == false) {
		}

		// After lm1 exits, lm2 must get its queued lease. Releasing that lease frees the resource
		// for the child's queued request, and the child reports the grant by printing granted.
		lm1.exit();
		Assert.assertTrue(lm2.waitFor(queued, 10000).isGranted());
		lm2.release(queued);
		while (lm3.readLine().equals("granted") == false) {
		}
	}

	/**
	 * The third lock manager of newMasterKeepsTheQueuedLeaseOfALiveManagerInAnotherProcess.
	 */
	public static void main(String[] args) throws Exception {
		// Runs in the child JVM with the domain folder as its only argument. It prints queued
		// after its lock call returns and granted once the lease is granted; these are the lines
		// the parent test waits for.
		File lockFolder = new File(args[0]);
		ILockableResource r1 = LockFactory.makeLockDomain(lockFolder).getResource(new File(lockFolder, "f1.txt"));
		LockManagerImpl lm3 = new TestLockManagerSharedDomain().makeLockManager("lm3");
		IResourceLease queued = lm3.lock(LockFactory.makeLockRequestor(lm3), r1, LockFactory.EXCLUSIVE, null);
		System.out.println("queued");
		// Loops on waitFor(queued, 0) until the lease reports granted.
		while (lm3.waitFor(queued, 0).isGranted() == false) {
		}
		System.out.println("granted");
		// System.exit ends the child JVM without calling exit on lm3.
		System.exit(0);
	}

	@Test(timeout = 30000)
	public void slaveReleasingALeaseTwiceEndsAndTheMasterGoesOnServing() throws Exception {
		File lockFolder = Files.createTempDirectory("TestLockManagerSharedDomain").toFile();
		ILockableResource r1 = LockFactory.makeLockDomain(lockFolder).getResource(new File(lockFolder, "f1.txt"));
		LockManagerImpl lm1 = makeLockManager("lm1");
		LockManagerImpl lm2 = makeLockManager("lm2");
		// lm1, made first, is master. lm2 requests a lease and releases it twice, and a later
		// exclusive request from lm2 must still be granted.
		Assert.assertEquals(LockManagerImpl.Role.MASTER, lm1.getRoleForResource(r1));
		IResourceLease lease = lm2.lock(LockFactory.makeLockRequestor(lm2), r1, LockFactory.EXCLUSIVE, null);
		lm2.release(lease);
		lm2.release(lease);
		Assert.assertTrue(lm2.lock(LockFactory.makeLockRequestor(lm2), r1, LockFactory.EXCLUSIVE, null).isGranted());
	}

	/**
	 * Polls .lockState every 200 ms until the file exists, parses to a non-null state and passes
	 * condition. It has no limit of its own and relies on the test's timeout. The state is read as
	 * root element lockManagerState with the registry LockManagerImpl provides.
	 */
	private LockManagerState awaitState(File lockFolder, Predicate<LockManagerState> condition) throws Exception {
		File stateFile = new File(lockFolder, ".lockState");
		while (true) {
			if (stateFile.exists()) {
				try (InputStream in = new FileInputStream(stateFile)) {
					LockManagerState state = (LockManagerState) PortableSerializerFactory.getInstance().getXmlSerializer(
						in, LockManagerImpl.INDEX_PORTABLE_CLASS_REGISTRY).get(0, "lockManagerState", FieldPlacement.AsContent, null);
					if (state != null && condition.test(state)) {
						return state;
					}
				}
			}
			Thread.sleep(200);
		}
	}

	/**
	 * Manager names in the state's order, formatted by List.toString, for example [lm1, lm2, lm3].
	 */
	private static String names(LockManagerState state) {
		List<String> names = new ArrayList<String>();
		for (LockManager lockManager : state.getLockManagers()) {
			names.add(lockManager.getName());
		}
		return names.toString();
	}

	/**
	 * The configuration only gives a logger and the lock manager.
	 */
	private LockManagerImpl makeLockManager(String name) {
		// A one-element array lets the proxy's handler, created before the manager, return the
		// manager from getLockManager once it is set below.
		final ILockManager[] lockManager = new ILockManager[1];
		// Dynamic proxy that answers only getTestLogger and getLockManager; every other
		// IRuntimeConfiguration method throws UnsupportedOperationException naming the method.
		IRuntimeConfiguration rc = (IRuntimeConfiguration) Proxy.newProxyInstance(getClass().getClassLoader(), 
			new Class<?>[] { IRuntimeConfiguration.class }, (proxy, method, args) -> {
				if (method.getName().equals("getTestLogger")) {
					return Logger.getLogger(TestLockManagerSharedDomain.class.getName());
				}
				if (method.getName().equals("getLockManager")) {
					return lockManager[0];
				}
				throw new UnsupportedOperationException(method.getName());
			});
		lockManager[0] = new LockManagerImpl(rc, name);
		lockManagers.add(lockManager[0]);
		return (LockManagerImpl) lockManager[0];
	}
}
