/*
 * Exercises the lock manager with threads contending for one file resource in a temporary locking
 * domain. The tests cover queued exclusive leases, holder progress seen by a waiting requester,
 * forced takeover that cancels the holder, and the MASTER role passing between managers when one
 * exits. Threads record events in a synchronized list and are sequenced with CountDownLatches and
 * sleeps so the event order is fixed enough to compare. assertEvents then checks that list, in
 * order and length, against expected strings that include the toString forms of leases and wait
 * responses. Lock managers come from makeLockManager, which links each to a stub
 * RuntimeConfiguration.
 */
package com.elridor.core.base.model.filelocking;

import com.elridor.core.model.base.api.IEffectiveTestVariableProvider;
import com.elridor.core.model.base.api.IExecutable;
import com.elridor.core.model.base.api.IExecutionContext;
import com.elridor.core.model.base.api.IExecutionService;
import com.elridor.core.model.base.api.INetworkSettingsProvider;
import com.elridor.core.model.base.api.IResourceUrlProvider;
import com.elridor.core.model.base.api.IRuntimeConfiguration;
import com.elridor.core.model.base.java.ExecutionServiceImpl;
import com.elridor.core.model.base.java.IProgressListener;
import com.elridor.core.model.base.lockmanager.api.ILockManager;
import com.elridor.core.model.base.lockmanager.api.ILockRequestor;
import com.elridor.core.model.base.lockmanager.api.ILockableResource;
import com.elridor.core.model.base.lockmanager.api.ILockingDomain;
import com.elridor.core.model.base.lockmanager.api.IResourceLease;
import com.elridor.core.model.base.lockmanager.api.IResourceLeaseWaitResponse;
import com.elridor.core.model.base.lockmanager.api.LockFactory;
import com.elridor.core.model.base.lockmanager.java.LockManagerImpl;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.logging.Logger;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class TestLockManager {

	@Before
	public void setUp() throws Exception {
		// The property is set before IExecutionService.DEBUG is read below, and the assertion
		// fails the test if the constant does not reflect the override.
		System.setProperty("com.elridor.executionservice.debug", Boolean.toString(true));

		//Ensure that debug was enabled
		boolean isDebug = IExecutionService.DEBUG;
		Assert.assertEquals("IExecutionService debug override failed", true, isDebug);
	}

	@After
	public void tearDown() throws Exception {
	}
	
	@Test(timeout = 60000)
	public void basic2ThreadExclusive() throws Exception {
		
		// Two separate manager instances contend for the same resource in the same domain folder.
		ILockManager lm1 = makeLockManager("lm1");
		ILockManager lm2 = makeLockManager("lm2");
		
		//Create lock domain
		File lockFolder = Files.createTempDirectory("TestRootLockManager").toFile();
		lockFolder.deleteOnExit();
		ILockingDomain lockingDomain = LockFactory.makeLockDomain(lockFolder);
		
		//Get a lockable resource in the domain
		File f1 = new File(lockFolder, "f1.txt");
		final ILockableResource r1 = lockingDomain.getResource(f1);
		
		// Synchronized because both worker threads append concurrently; the order of entries is
		// what the assertions check.
		final List<String> actualEvents = Collections.synchronizedList(new ArrayList<String>());
		
		final CountDownLatch run1LockedSync = new CountDownLatch(1);
		final CountDownLatch run2LockedSync = new CountDownLatch(1);
		
		Runnable run1 = new Runnable() {				
			@Override
			public void run() {
				actualEvents.add("run1 locking r1 exclusive");
				ILockRequestor lr = LockFactory.makeLockRequestor(lm1);
				// Nothing holds r1 yet, so the expected event shows a GrantedResourceLeaseImpl
				// with leaseId 1.
				IResourceLease lease1 = lm1.lock(lr, r1, LockFactory.EXCLUSIVE, null);
				actualEvents.add("run1 locked r1.  "+lease1.toString());
				
				// Released only after the lease is held, so run2 cannot request r1 before run1
				// owns it.
				run1LockedSync.countDown();
				
				try {
					// run1 keeps the lock until run2 has queued, so this release is what
					// eventually grants lease2.
					run2LockedSync.await();
				} catch(InterruptedException e) {}
				
				actualEvents.add("run1 unlocking");
				lm1.release(lease1);
				
			}
		};
		Thread t1 = new Thread(run1);
		
		Runnable run2 = new Runnable(){

			@Override
			public void run() {
				ILockRequestor lr = LockFactory.makeLockRequestor(lm2);
				
				//Pause to give run1 time to lock
				try {
					run1LockedSync.await();
				} catch(InterruptedException e) {}
				
				actualEvents.add("run2 locking r1 exclusive");
				// r1 is held exclusively, so lock returns without blocking and gives a
				// QueuedResourceLeaseImpl with leaseId 2; that is why 'run2 locked' is logged
				// before 'run1 unlocking'.
				IResourceLease lease2 = lm2.lock(lr, r1, LockFactory.EXCLUSIVE, null);
				actualEvents.add("run2 locked r1.  "+lease2.toString());
				
				run2LockedSync.countDown();
				
				IResourceLeaseWaitResponse waitResponse = null;
				// Polls until granted; the expected events hold a single wait entry with
				// granted=true, so the first waitFor call is expected to return only after run1's
				// release.
				do {
					waitResponse = lm2.waitFor(lease2, 0);
					actualEvents.add("run2 waiting for lease2.  "+waitResponse.toString());					
				} while(! waitResponse.isGranted());
			}						
		};
		Thread t2 = new Thread(run2);
		
		t1.start();
		t2.start();
		
		t1.join();
		t2.join();
		
		//Assert the order of events
		String[] expectedEvents = new String[] {
			"run1 locking r1 exclusive",
			"run1 locked r1.  GrantedResourceLeaseImpl [leaseId=1, lockableResource=LockableResourceImpl [resourcePath=f1.txt], lockOptions=LockOptionsImpl [lockMode=EXCLUSIVE, waitTimeout=0, leaseTimeout=0, force=false]]",
			"run2 locking r1 exclusive",
			"run2 locked r1.  QueuedResourceLeaseImpl [leaseId=2, lockableResource=LockableResourceImpl [resourcePath=f1.txt], lockOptions=LockOptionsImpl [lockMode=EXCLUSIVE, waitTimeout=0, leaseTimeout=0, force=false]]",
			"run1 unlocking",
			"run2 waiting for lease2.  ResourceLeaseWaitResponseImpl [leaseId=2, granted=true, progressWorked=0, progressTask=null, progressSubTask=null]",
		};
		// The expected strings include leaseTimeout, waitTimeout and force values from the lease
		// toString, so any change to those defaults or formats breaks this comparison.
		assertEvents(expectedEvents, actualEvents);
	}
	
	@Test(timeout = 60000)
	public void test2ExclusiveWithProgressWhileWaiting() throws Exception {
		
		ILockManager lm1 = makeLockManager("lm1");
		ILockManager lm2 = makeLockManager("lm2");
		
		// Both threads use this one service, whose withResourceLock runs the IExecutable once the
		// lock on r1 is held.
		ExecutionServiceImpl executionService = new ExecutionServiceImpl();
		
		//Use a stub root execution context
		executionService.setRootExecutionContext(new TestRootExecutionContext());
		
		//Create lock domain
		File lockFolder = Files.createTempDirectory("TestRootLockManager").toFile();
		lockFolder.deleteOnExit();
		ILockingDomain lockingDomain = LockFactory.makeLockDomain(lockFolder);
		
		//Get a lockable resource in the domain
		File f1 = new File(lockFolder, "f1.txt");
		final ILockableResource r1 = lockingDomain.getResource(f1);
		
		final List<String> actualEvents = Collections.synchronizedList(new ArrayList<String>());
		
		final CountDownLatch run1LockedSync = new CountDownLatch(1);
		final CountDownLatch run2AboutToLockSync = new CountDownLatch(1);
		
		Runnable run1 = new Runnable() {				
			@Override
			public void run() {
				
				IExecutionContext ec = executionService.createExecutionContext(lm1.getRuntimeConfiguration(), new NullProgressMonitor(), false);
				// The task name 'Thread 1' passed here is what run2's listener reports as Task
				// while it waits for r1.
				executionService.withResourceLock(lm1.getRuntimeConfiguration(), ec, "Thread 1", 100, r1, LockFactory.EXCLUSIVE, new IExecutable(){
					
					@Override
					public void run(IRuntimeConfiguration runtimeConfiguration, IExecutionContext executionContext) throws Exception {
						
						//Notify run2 that run1 holds the lock
						run1LockedSync.countDown();
						
						//Wait for run2 to be ready before continuing
						try{
							run2AboutToLockSync.await();
						} catch (InterruptedException e) {}
						
						// Each step sleeps, logs its event, then calls subTask and worked, so
						// run2's listener sees the subtask change and then the worked change as
						// two separate updates.
						Thread.sleep(1000);
						actualEvents.add("run1 st1.1");
						executionContext.subTask("st1.1");
						executionContext.worked(10);
						
						//Pause to give time for progress to be polled
						Thread.sleep(1000);
						actualEvents.add("run1 st1.2");
						executionContext.subTask("st1.2");
						// worked adds to a running total: calls of 10, 20, 30 and 40 give the 10,
						// 30, 60 and 100 seen in the expected events.
						executionContext.worked(20);
						
						//Pause to give time for progress to be polled
						Thread.sleep(1000);
						actualEvents.add("run1 st1.3");
						executionContext.subTask("st1.3");
						executionContext.worked(30);
						
						//Pause to give time for progress to be polled
						Thread.sleep(1000);
						actualEvents.add("run1 st1.4");
						executionContext.subTask("st1.4");
						executionContext.worked(40);
						
					}				
				});
				
				
			}
		};
		Thread t1 = new Thread(run1);
		
		Runnable run2 = new Runnable(){

			@Override
			public void run() {
				
				//Pause to give run1 time to lock
				try {
					run1LockedSync.await();
				} catch(InterruptedException e) {}
				
				// The context is created and the listener registered before withResourceLock, so
				// progress reported during the wait is captured.
				IExecutionContext ec = executionService.createExecutionContext(lm2.getRuntimeConfiguration(), new NullProgressMonitor(), false);
				
				//Register listener to capture progress
				ec.addProgressListener(new IProgressListener(){
					
					// Only the previous update is kept, so an update is dropped only when it
					// equals the one just before it; a value that recurs later is still logged.
					String lastUpdate = null;

					@Override
					public void progressUpdate(String task, String subTask, int totalWork, int worked, boolean started, boolean completed, boolean cancelled) {
						
						String thisUpdate = "run2 progress.  Task: "+task+", subTask: "+subTask+", worked: "+worked+", completed: "+completed;
						if(thisUpdate.equals(lastUpdate)) {
							return;
						}
						
						actualEvents.add(thisUpdate);
						lastUpdate = thisUpdate;

					}						
				});
				
				//Notify run1 that we are about to lock
				// Sent before withResourceLock is called; run1 sleeps a second before its
				// first step, leaving run2 time to queue.
				run2AboutToLockSync.countDown();

				// run2 asks for SHARED while run1 holds EXCLUSIVE, so it waits and its listener
				// receives Thread 1's progress. Once run1 finishes, the task changes to Thread 2
				// with the last subtask and worked still shown, before they reset to null and 0.
				executionService.withResourceLock(lm2.getRuntimeConfiguration(), ec, "Thread 2", 100, r1, LockFactory.SHARED, new IExecutable(){
					@Override
					public void run(IRuntimeConfiguration runtimeConfiguration , IExecutionContext executionContext) throws Exception {
						
						// The last expected update, worked 10 with completed=true, follows this
						// body's own worked(10).
						actualEvents.add("run2 st2.1");					
						executionContext.subTask("st2.1");
						executionContext.worked(10);
					}				
				});
			}						
		};
		Thread t2 = new Thread(run2);
		
		t1.start();
		t2.start();
		
		t1.join();
		t2.join();
		
		//Assert the order of events
		String[] expectedEvents = new String[] {
			"run2 progress.  Task: Thread 1, subTask: null, worked: 0, completed: false",
			"run1 st1.1",
			"run2 progress.  Task: Thread 1, subTask: st1.1, worked: 0, completed: false",
			"run2 progress.  Task: Thread 1, subTask: st1.1, worked: 10, completed: false",
			"run1 st1.2",
			"run2 progress.  Task: Thread 1, subTask: st1.2, worked: 10, completed: false",
			"run2 progress.  Task: Thread 1, subTask: st1.2, worked: 30, completed: false",
			"run1 st1.3",
			"run2 progress.  Task: Thread 1, subTask: st1.3, worked: 30, completed: false",
			"run2 progress.  Task: Thread 1, subTask: st1.3, worked: 60, completed: false",
			"run1 st1.4",
			"run2 progress.  Task: Thread 1, subTask: st1.4, worked: 60, completed: false",
			"run2 progress.  Task: Thread 1, subTask: st1.4, worked: 100, completed: false",
			"run2 progress.  Task: Thread 2, subTask: st1.4, worked: 100, completed: false",
			"run2 progress.  Task: Thread 2, subTask: null, worked: 0, completed: false",
			"run2 st2.1",
			"run2 progress.  Task: Thread 2, subTask: st2.1, worked: 0, completed: false",
			"run2 progress.  Task: Thread 2, subTask: st2.1, worked: 10, completed: false",
			"run2 progress.  Task: Thread 2, subTask: st2.1, worked: 10, completed: true"
		};
		// The Thread 1 updates in run2's list show that the waiting requester receives the
		// holder's progress before it gets the lock.
		assertEvents(expectedEvents, actualEvents);
	}
	
	@Test(timeout = 60000)
	public void testExclusiveForce() throws Exception {
		
		// Both threads share this one manager, unlike the other tests.
		ILockManager lm1 = makeLockManager("lm1");
		
		ExecutionServiceImpl executionService = new ExecutionServiceImpl();
		
		//Use a stub root execution context
		executionService.setRootExecutionContext(new TestRootExecutionContext());
		
		//Create lock domain
		File lockFolder = Files.createTempDirectory("TestRootLockManager").toFile();
		lockFolder.deleteOnExit();
		ILockingDomain lockingDomain = LockFactory.makeLockDomain(lockFolder);
		
		//Get a lockable resource in the domain
		File f1 = new File(lockFolder, "f1.txt");
		final ILockableResource r1 = lockingDomain.getResource(f1);
		
		final List<String> actualEvents = Collections.synchronizedList(new ArrayList<String>());
		
		final CountDownLatch run1LockedSync = new CountDownLatch(1);
		
		Runnable run1 = new Runnable() {				
			@Override
			public void run() {
				
				actualEvents.add("run1 start");
				
				IExecutionContext ec = executionService.createExecutionContext(lm1.getRuntimeConfiguration(), new NullProgressMonitor(), false);
				executionService.withResourceLock(lm1.getRuntimeConfiguration(), ec, "Thread 1", 100, r1, LockFactory.EXCLUSIVE, new IExecutable(){
					
					@Override
					public void run(IRuntimeConfiguration runtimeConfiguration, IExecutionContext executionContext) throws Exception {
						
						run1LockedSync.countDown();
						try {
							// If the forced lock did not interrupt run1, this sleep would end
							// normally, the 'run1 interrupted' event would be missing and
							// assertEvents would fail.
							Thread.sleep(10000); //Will be interrupted by run2
						} catch(InterruptedException e) {
							// isCanceled is expected to be true, so the forced takeover must both
							// interrupt the thread and mark the holder's context canceled.
							actualEvents.add("run1 interrupted. executionContext.isCanceled(): "+executionContext.isCanceled());
						}
						
					}				
				});
			}
		};
		Thread t1 = new Thread(run1);
		
		Runnable run2 = new Runnable(){

			@Override
			public void run() {
				
				//Pause to give run1 time to lock
				try {
					run1LockedSync.await();
				} catch(InterruptedException e) {}
				
				actualEvents.add("run2 start");
				// Sleeps a second so run1 is well into its ten-second sleep before the forced
				// request.
				try{ Thread.sleep(1000); } catch(InterruptedException e){}
				
				actualEvents.add("run2 force locking");
				IExecutionContext ec = executionService.createExecutionContext(lm1.getRuntimeConfiguration(), new NullProgressMonitor(), false);
				// EXCLUSIVE.force() asks for the same mode with force set, which the test expects
				// to take r1 from run1 rather than queue behind it.
				executionService.withResourceLock(lm1.getRuntimeConfiguration(), ec, "Thread 2", 100, r1, LockFactory.EXCLUSIVE.force(), new IExecutable(){
					@Override
					public void run(IRuntimeConfiguration runtimeConfiguration, IExecutionContext executionContext) throws Exception {
						//Do nothing
					}				
				});
			}						
		};
		Thread t2 = new Thread(run2);
		
		t1.start();
		t2.start();
		
		t1.join();
		t2.join();
		
		//Assert the order of events
		String[] expectedEvents = new String[] {
			"run1 start",
			"run2 start",
			"run2 force locking",
			"run1 interrupted. executionContext.isCanceled(): true",
		};
		assertEvents(expectedEvents, actualEvents);
	}
	
	@Test(timeout = 60000)
	public void testHandoff() throws Exception {
		
		// Cast to LockManagerImpl for getRoleForResource and exit, which the test calls directly.
		LockManagerImpl lm1 = (LockManagerImpl) makeLockManager("lm1");
		LockManagerImpl lm2 = (LockManagerImpl) makeLockManager("lm2");
		
		ExecutionServiceImpl executionService = new ExecutionServiceImpl();
		
		//Use a stub root execution context
		executionService.setRootExecutionContext(new TestRootExecutionContext());
		
		//Create lock domain
		File lockFolder = Files.createTempDirectory("TestRootLockManager").toFile();
		lockFolder.deleteOnExit();
		ILockingDomain lockingDomain = LockFactory.makeLockDomain(lockFolder);
		
		//Get a lockable resource in the domain
		File f1 = new File(lockFolder, "f1.txt");
		final ILockableResource r1 = lockingDomain.getResource(f1);
		
		final List<String> actualEvents = Collections.synchronizedList(new ArrayList<String>());
		
		final CountDownLatch run1LockedSync = new CountDownLatch(1);
		final CountDownLatch run2LockedSync = new CountDownLatch(1);
		final CountDownLatch run1EndSync = new CountDownLatch(1);
		
		Runnable run1 = new Runnable() {				
			@Override
			public void run() {
				
				actualEvents.add("run1 start");
				
				ILockRequestor lr = LockFactory.makeLockRequestor(lm1);
				IResourceLease rl1_1 = lm1.lock(lr, r1,  IExecutionService.EXCLUSIVE_LOCK, null);
				// The first manager to lock r1 is expected to report MASTER for it.
				actualEvents.add("run1 locked r1.  lm1.role: " + lm1.getRoleForResource(rl1_1.getLockableResource()));
				
				run1LockedSync.countDown();
				
				try {
					run2LockedSync.await();
				} catch(InterruptedException e) {}
				
				//Unlock the resource and exit the lock manager
				lm1.exit();
				actualEvents.add("run1 exit");
			}
		};
		Thread t1 = new Thread(run1);
		
		Runnable run2 = new Runnable(){

			@Override
			public void run() {
				
				//Pause to give run1 time to lock
				try {
					run1LockedSync.await();
				} catch(InterruptedException e) {}
				
				actualEvents.add("run2 start");
				
				ILockRequestor lr = LockFactory.makeLockRequestor(lm2);
				// lm2 locks while lm1 holds r1, and the expected role for lm2 is SLAVE.
				IResourceLease rl2_1 = lm2.lock(lr, r1, IExecutionService.EXCLUSIVE_LOCK, null);
				
				actualEvents.add("run2 locked r1.  lm2.role: " + lm2.getRoleForResource(rl2_1.getLockableResource()));
				
				run2LockedSync.countDown();
				
				try {
					// Held until the main thread has joined t1, so waitFor runs only after
					// lm1.exit() has returned.
					run1EndSync.await();
				} catch(InterruptedException e) {}
				
				// After lm1 exits, the queued lease 2 is expected to be granted and lm2 to have
				// taken over the MASTER role.
				IResourceLeaseWaitResponse wr2_1 = lm2.waitFor(rl2_1, 0);
				actualEvents.add("run2 waitFor r1.  wr2_1: "+wr2_1);
				actualEvents.add("run2 waitFor r1.  lm2.role: " + lm2.getRoleForResource(rl2_1.getLockableResource()));
				
			}						
		};
		Thread t2 = new Thread(run2);
		
		t1.start();
		t2.start();

		t1.join();

		//Let run2 waitFor continue
		run1EndSync.countDown();
		
		t2.join();

		
		//Assert the order of events
		String[] expectedEvents = new String[] {
			"run1 start",
			"run1 locked r1.  lm1.role: MASTER",
			"run2 start",
			"run2 locked r1.  lm2.role: SLAVE",
			"run1 exit",
			"run2 waitFor r1.  wr2_1: ResourceLeaseWaitResponseImpl [leaseId=2, granted=true, progressWorked=0, progressTask=null, progressSubTask=null]",
			"run2 waitFor r1.  lm2.role: MASTER"
		};
		assertEvents(expectedEvents, actualEvents);
	}

	/**
	 * Each manager gets its own stub configuration, and the configuration is linked back to the
	 * manager only after the constructor returns, so getLockManager returns null until then.
	 */
	private ILockManager makeLockManager(String name) {
		RuntimeConfiguration rc = new RuntimeConfiguration();
		ILockManager lm = new LockManagerImpl(rc, name);
		rc.setLockManager(lm);
		return lm;
	}
	
	/**
	 * Walks the expected array in order and fails on the first mismatch, then fails if the actual
	 * list has events left over, so both order and count must match exactly.
	 */
	private void assertEvents(String[] expectedEvents, List<String> actualEvents) {
		int i = 0;
		for (String expectedEvent: expectedEvents) {
			if(i >= actualEvents.size()) {
				Assert.fail("Unmatched expected event.  position: "+i+", expected: "+expectedEvent);
			}
			Assert.assertEquals("Events don't match.  Position: "+i, expectedEvent, actualEvents.get(i));
			i++;
		}
		if(i < actualEvents.size())
			Assert.fail("Unmatched actual event.  position: "+i+", expected: "+actualEvents.get(i));	
	}

	/**
	 * Stub configuration in which only getTestLogger and the lock manager accessors give working
	 * values. The rest return null or throw UnsupportedOperationException, so any code under test
	 * that calls a throwing method fails the test.
	 */
	class RuntimeConfiguration implements IRuntimeConfiguration {
		
		private ILockManager lockManager;
		
		@Override
		public boolean isExpressionSupportAvailable() {
			throw new UnsupportedOperationException("Operation not supported");
		}
		@Override
		public String getTestProjectPath() {
			throw new UnsupportedOperationException("Operation not supported");
		}
		@Override
		public String getTestProjectName() {
			throw new UnsupportedOperationException("Operation not supported");
		}
		@Override
		public String getTestProjectCachePath() {
			throw new UnsupportedOperationException("Operation not supported");
		}
		@Override
		public Logger getTestLogger() {
			return Logger.getLogger(getClass().getName());
		}
		@Override
		public Object getIUiScreenMappingManager() {
			throw new UnsupportedOperationException("Operation not supported");
		}
		@Override
		public Object getIConnectionDetailsProvider() {
			throw new UnsupportedOperationException("Operation not supported");
		}
		@Override
		public String getCoreBundlePath() {
			throw new UnsupportedOperationException("Operation not supported");
		}
		@Override
		public IEffectiveTestVariableProvider getTestVariableProvider() {
			throw new UnsupportedOperationException("Operation not supported");
		}
		@Override
		public Map<String,String> getRunTimeConfigurationProperties() {
			// Returns null rather than an empty map, so code reading these properties gets no map
			// at all.
			return null;
		}
		@Override
		public String getSelectedTestCycleFolderPath() throws Exception {
			return null;
		}
		@Override
		public ILockManager getLockManager() {
			return lockManager;
		}
		public void setLockManager(ILockManager value) {
			lockManager = value;
		}
		
		@Override
		public IResourceUrlProvider getResourceUrlProvider() {
			return null;
		}
		@Override
		public INetworkSettingsProvider getNetworkSettingsProvider(String targetUrl) {
			return null;
		}

	}
	
}
