package com.elridor.core.model.base.lockmanager.java;

import com.elridor.core.model.base.api.IExecutable;
import com.elridor.core.model.base.api.IExecutionContext;
import com.elridor.core.model.base.api.IRuntimeConfiguration;
import com.elridor.core.model.base.lockmanager.api.ICanceledResourceLease;
import com.elridor.core.model.base.lockmanager.api.ILockDebugInfo;
import com.elridor.core.model.base.lockmanager.api.ILockManager;
import com.elridor.core.model.base.lockmanager.api.ILockOptions;
import com.elridor.core.model.base.lockmanager.api.ILockRequestor;
import com.elridor.core.model.base.lockmanager.api.ILockableResource;
import com.elridor.core.model.base.lockmanager.api.ILockingDomain;
import com.elridor.core.model.base.lockmanager.api.IResourceLease;
import com.elridor.core.model.base.lockmanager.api.IResourceLeaseCancellationListener;
import com.elridor.core.model.base.lockmanager.api.IResourceLeaseWaitResponse;
import com.elridor.core.model.base.lockmanager.api.LockManagerSocketPortableClasses;
import com.elridor.core.model.base.lockmanager.api.LockManagerStatePortableClasses;
import com.elridor.core.model.base.lockmanager.api.LockMode;
import com.elridor.core.serialization.api.IBinarySerializer;
import com.elridor.core.serialization.api.IPortable.FieldPlacement;
import com.elridor.core.serialization.api.IPortableClassDetails;
import com.elridor.core.serialization.api.IPortableClassRegistry;
import com.elridor.core.serialization.api.IXmlSerializer;
import com.elridor.core.serialization.api.PortableSerializerFactory;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.FileLock;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.logging.Level;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.io.IOUtils;
import org.apache.mina.core.buffer.IoBuffer;
import org.w3c.dom.Document;

/**
 * Lock manager for locking domains shared between processes on this host. Each domain keeps its
 * list of lock managers and its leases in a state file in the domain's location. The first lock
 * manager in that list is the master and holds the leases. Every other one is a slave that
 * forwards lock, release, wait and progress calls to the master over a localhost socket. Roles are
 * checked again on every call, so a dead master leads to a new election.
 */
public class LockManagerImpl implements ILockManager {

	/**
	 * Read once when the class loads; set the system property to true to print every received
	 * message header.
	 */
	private static final boolean TRACE_MESSAGES = Boolean.parseBoolean(System.getProperty("com.elridor.lockmanager.messages.trace", "false"));
	private String lockManagerId;
	private IRuntimeConfiguration runtimeConfiguration;
	/**
	 * One entry per domain, created on first use in getLockDomainState under this map's monitor.
	 */
	private Map<ILockingDomain, LockDomainState> stateCache = new HashMap<ILockingDomain, LockDomainState>();
	private LockManager thisLockManager;
	private ServerSocketChannel serverSocket;
	/**
	 * Maps each slave lock manager's guid to the socket it handshook on. It stays null until the
	 * first handshake arrives and is used to drop a slave from the state when its socket dies.
	 */
	private Map<String, SocketChannel> clientSocketMap;
	private volatile boolean exit;
	/**
	 * Callers of sendAndWaitForResponse parked until a reply with their request id arrives or
	 * their socket dies.
	 */
	private final List<WaitingForResponse<?>> waitingForResponseList = new ArrayList<WaitingForResponse<?>>();
	private long requestIdSeq;
	private Selector selector;
	/**
	 * Maps each selector key to its socket's read buffers and last-message time; the server socket
	 * has an entry too, with null buffers.
	 */
	private Map<SelectionKey, SocketState> socketStateMap = new HashMap<SelectionKey, SocketState>();
	/**
	 * Sockets opened or accepted elsewhere are queued here and registered with the selector by the
	 * listener thread at the top of its loop. Registering while another thread sits in select()
	 * can block until that select returns.
	 */
	private List<SocketChannel> pendingClientSockets = new ArrayList<SocketChannel>();
	private List<IResourceLeaseCancellationListener> cancellationListeners;


	/**
	 * Registry for the XML state file; the socket registry below covers the wire messages.
	 */
	public static final IPortableClassRegistry INDEX_PORTABLE_CLASS_REGISTRY =
		PortableSerializerFactory.getInstance().makePortableClassRegistry(new IPortableClassDetails[][] { LockManagerStatePortableClasses.getPortableClasses() });

	public static final IPortableClassRegistry SOCKET_PORTABLE_CLASS_REGISTRY =
		PortableSerializerFactory.getInstance().makePortableClassRegistry(new IPortableClassDetails[][] { LockManagerSocketPortableClasses.getPortableClasses() });

	/**
	 * Binds the server socket and starts the listener thread. A failure to open the socket is
	 * logged, not thrown.
	 */
	public LockManagerImpl(IRuntimeConfiguration runtimeConfiguration, String name) {
		this.runtimeConfiguration = runtimeConfiguration;

		try {
			serverSocket = ServerSocketChannel.open();
			// Port 0 lets the operating system pick a free port; the real port is read back below
			// and published through the LockManager record so other processes can connect.
			InetSocketAddress socketAddress = new InetSocketAddress("localhost", 0);
			serverSocket.bind(socketAddress);
			socketAddress = (InetSocketAddress) serverSocket.getLocalAddress();

			// A new random id on every construction, so a restarted process is a different lock
			// manager to its peers.
			lockManagerId = UUID.randomUUID().toString();
			thisLockManager = new LockManager(name, lockManagerId, "localhost", socketAddress.getPort());
		}
		catch (IOException ioEx) {
			this.runtimeConfiguration.getTestLogger().log(Level.SEVERE, 
				"Failed to open Server Socket for Lock Manager.  Cause: " + ioEx.getMessage(), ioEx);
		}

		startSocketListener();
	}

	/**
	 * The listener thread owns the selector. It accepts connections, reads messages, sends
	 * keepalives, closes dead sockets and saves dirty state files until exit() is called.
	 */
	private void startSocketListener() {
		Runnable socketListener = new Runnable() {
			@Override
			public void run() {
				try {
					selector = Selector.open();
				}
				catch (IOException ioEx) {
					runtimeConfiguration.getTestLogger().log(Level.SEVERE, 
						"Failed to create NIO selector for lock manager.  LockManagerId: " + lockManagerId + ", cause: " + ioEx.getMessage(), 
						ioEx);
					return;
				}

				try {
					serverSocket.configureBlocking(false);
					SelectionKey serverSelectionKey = serverSocket.register(selector, SelectionKey.OP_ACCEPT);
					SocketState serverSocketState = new SocketState(serverSocket, serverSelectionKey, null, null);
					socketStateMap.put(serverSelectionKey, serverSocketState);
				}
				catch (IOException ioEx) {
					runtimeConfiguration.getTestLogger().log(Level.SEVERE, 
						"Failed to register server socket with NIO selector.  LockManagerId: " + lockManagerId +

						", cause: " + ioEx.getMessage(), ioEx);
					return;
				}

				// Pending sockets are registered before each select, so a socket handed over by
				// connectAsSlave is watched from the next pass on. The loop ends only at the exit check
				// after select, so dirty states are saved before the sockets close.
				while (true) {
					synchronized (pendingClientSockets) {
						for (SocketChannel clientSocket : pendingClientSockets) {
							try {
								clientSocket.configureBlocking(false);
								SelectionKey clientSelectionKey = clientSocket.register(selector, SelectionKey.OP_READ);
								SocketState clientSocketState = new SocketState(clientSocket, clientSelectionKey, 
									allocateHeaderBuffer(), allocateIoBuffer(200));
								socketStateMap.put(clientSelectionKey, clientSocketState);
							}
							catch (IOException ioEx) {
								runtimeConfiguration.getTestLogger().log(Level.SEVERE, 
									"Failed to register new Lock Manager connection.  LockManagerId: " + lockManagerId + 
									", cause: " + ioEx.getMessage(), ioEx);
							}
						}
						pendingClientSockets.clear();
					}

					// Wait up to a second for socket activity.
					int readyChannels;
					try {
						// The timeout bounds each pass, so keepalives and state saves still run
						// when no socket is active.
						readyChannels = selector.select(1000);
					}
					catch (IOException ioEx) {
						runtimeConfiguration.getTestLogger().log(Level.SEVERE, 
							"Failed to refresh NIO selector.  LockManagerId: " + lockManagerId + 
							", cause: " + ioEx.getMessage(), ioEx);
						return;
					}

					// exit() wakes the selector, so the flag is seen right after select returns
					// rather than after the full second.
					if (exit) {
						// Ensure all dirty lock states are saved before leaving...
						saveDirtyStateFiles(Long.MAX_VALUE);
						break;
					}

					if (readyChannels > 0) {
						Set<SelectionKey> selectedKeys = selector.selectedKeys();  
						Iterator<SelectionKey> keyIterator = selectedKeys.iterator();

						while (keyIterator.hasNext()) {
							SelectionKey key = keyIterator.next();
							if (key.isAcceptable()) {
								try {
									// The accepted socket is only queued; it is registered at the
									// top of the next pass.
									SocketChannel clientSocket = serverSocket.accept();
									synchronized (pendingClientSockets) {
										pendingClientSockets.add(clientSocket);
									}
								}
								catch (IOException ioEx) {
									runtimeConfiguration.getTestLogger().log(Level.SEVERE, 
										"Failed to accept new Lock Manager connection.  LockManagerId: " + lockManagerId + 
										", cause: " + ioEx.getMessage(), ioEx);
								}
							}
							else if (key.isReadable()) { 
								SocketState socketState = socketStateMap.get(key);
								
								if (socketState == null) {
									// This should not occur.                                                      
									runtimeConfiguration.getTestLogger().warning("Got selector.isReadable for unknown socket.  key: " + key);
									continue;
								}

								// Any incoming data counts as activity, so keepalives go only to
								// sockets idle for longer than KEEPALIVE_INTERVAL_MS.
								socketState.lastMessageUtc = System.currentTimeMillis();
								if (processClientMessage(socketState) == false) {
									processDeadSocket(socketState);
								}
							}
							// The selector never clears its selected-key set itself; a key left in
							// it would be reported again on the next select.
							keyIterator.remove();
						}
					}

					long currentUtc = System.currentTimeMillis();
					List<SocketState> deadSocketStates = new ArrayList<SocketState>();
					for (Map.Entry<SelectionKey, SocketState> entry : socketStateMap.entrySet()) {
						SocketState socketState = entry.getValue();
						// Example: a socket last heard from at 100000 ms gets a keepalive once the
						// clock passes 110000. The server socket entry always passes, since
						// sendKeepAlive returns true for anything that is not a SocketChannel.
						if (currentUtc - socketState.lastMessageUtc > KEEPALIVE_INTERVAL_MS) {
							if (sendKeepAlive(socketState) == false) {
								// Cannot remove from socketStateMap right now as we are iterating over it in this loop - so
								// add to this list and remove later.
								deadSocketStates.add(socketState);
							}
							else {
								socketState.lastMessageUtc = currentUtc;
							}
						}
					}
					for (SocketState socketState : deadSocketStates) {
						processDeadSocket(socketState);
					}

					// Only save lock states that have been dirty for more than 2 seconds.
					saveDirtyStateFiles(System.currentTimeMillis() - 2000L);
				}  // End of while - i.e. LockManager exiting.

				// The server socket's own entry is in this map too, so it is closed here and again
				// below; closing a closed channel has no effect.
				for (Map.Entry<SelectionKey, SocketState> entry : socketStateMap.entrySet()) {
					try {
						entry.getKey().cancel();
						entry.getValue().socket.close();
					}
					catch (IOException ioEx) {
						runtimeConfiguration.getTestLogger().log(Level.SEVERE, 
							"Failed to close client socket.  LockManagerId: " + lockManagerId + 
							", cause: " + ioEx.getMessage(), ioEx);
					}
				}

				if (serverSocket != null) {
					try {
						serverSocket.close();
					}
					catch (IOException ioEx) {
						runtimeConfiguration.getTestLogger().log(Level.SEVERE, 
							"Failed to close serverSocket.  LockManagerId: " + lockManagerId + 
							", cause: " + ioEx.getMessage(), ioEx);
					}
				}

				if (selector != null) {
					try {
						selector.close();
					}
					catch (IOException ioEx) {
						runtimeConfiguration.getTestLogger().log(Level.SEVERE, 
							"Failed to close selector.  LockManagerId: " + lockManagerId + 
							", cause: " + ioEx.getMessage(), ioEx);
					}
				}

				// Flush any remaining state files that are still dirty from the above shutdown processing.   
				saveDirtyStateFiles(Long.MAX_VALUE);
			}
		};

		// The thread is unnamed and inherits its daemon status from the creating thread.
		new Thread(socketListener).start();
	}

	/**
	 * If we haven't received a message from the other lock manager for a while - lets ping it.
	 * @param socketState
	 */
	protected boolean sendKeepAlive(SocketState socketState) {
		// The server socket entry reaches here too; returning true keeps it from being treated as
		// dead.
		if ((socketState.socket instanceof SocketChannel) == false) {
			// Keepalive is only sent over network sockets.
			return true;
		}

		final IBinarySerializer serializer = PortableSerializerFactory.getInstance().getBinarySerializer(
			Methods.keepAlive.ordinal(), 100, SOCKET_PORTABLE_CLASS_REGISTRY);
		// The body is only the current time; the receiver ignores it, and the arrival alone
		// refreshes its last-message time.
		serializer.put(Long.valueOf(System.currentTimeMillis()), 1, "utc", FieldPlacement.AsElement, null);

		try {
			serializer.send((SocketChannel) socketState.socket);
		}
		catch (Exception ex) {
			runtimeConfiguration.getTestLogger().log(Level.SEVERE, 
				"Error sending keepalive to lock manager.  Cause: " + ex.getMessage(), ex);
			return false;
		}

		return true;
	}

	/**
	 * Cleanup order: stop selecting and close the socket, and forget its state. Then remove the
	 * slave behind it from every domain state and re-elect for any domain whose master was on this
	 * socket. Finally, wake callers waiting for a reply on it so they retry.
	 */
	protected void processDeadSocket(SocketState socketState) {
		SocketChannel clientSocket = (SocketChannel) socketState.socket;
		try {
			socketState.selectionKey.cancel();
			clientSocket.close();
		}
		catch (IOException ioEx) {
			runtimeConfiguration.getTestLogger().log(Level.SEVERE, 
				"Failed to close client socket.  LockManagerId: " + lockManagerId + 
				", cause: " + ioEx.getMessage(), ioEx);
		}
		socketStateMap.remove(socketState.selectionKey);

		// Remove the lock manager behind the dead socket from every lock domain state and mark the state dirty.
		if (clientSocketMap != null) {
			for (Map.Entry<String, SocketChannel> clientEntry : clientSocketMap.entrySet()) {
				if (clientEntry.getValue() == socketState.socket) {
					for (LockDomainState state : getLockDomainStates()) {
						if (state.lockManagerState.removeLockManager(clientEntry.getKey())) {
							setLockManagerStateDirty(state);
						}
					}
				}
			}
		}

		// Initiate discovery of a new master when the socket to the master has gone dead.
		for (LockDomainState lockDomainState : getLockDomainStates()) {
			if (lockDomainState.slaveSocket == socketState.socket) {
				// The resource is only needed for the handshake sent while connecting to a new
				// master. The role is checked again under the domain's monitor, as callers do, so
				// no second election runs when a caller has already connected to a new master.
				synchronized (lockDomainState) {
					refreshDomainRole(lockDomainState, lockDomainState.domain.getResource(new File(lockDomainState.domain.getLocation(), "determineDomainRole")));
				}
			}
		}

		// We might have been waiting for someone who has died...
		synchronized (waitingForResponseList) {
			for (int i = waitingForResponseList.size() - 1; i >= 0; i--) {
				WaitingForResponse<?> waitingForResponse = waitingForResponseList.get(i);
				if (waitingForResponse.socket == socketState.socket) {
					synchronized (waitingForResponse) {
						waitingForResponse.socketClosed = true;
						waitingForResponse.notifyAll();
					}
					waitingForResponseList.remove(i);
				}
			}
		}
	}

	/**
	 * A copy taken under the cache's monitor, so the listener thread can iterate it while callers
	 * add domains.
	 */
	private List<LockDomainState> getLockDomainStates() {
		synchronized (stateCache) {
			return new ArrayList<LockDomainState>(stateCache.values());
		}
	}

	/**
	 * Save any lock state files that became dirty before the given time.
	 */
	protected void saveDirtyStateFiles(long dirtyOnOrBefore) {
		// A zero dirty time means clean. The comparison is strict, so Long.MAX_VALUE saves every
		// dirty state. Example: a state dirty since 10000 ms is skipped at 11500 (threshold 9500)
		// and saved at 12100 (threshold 10100).
		for (LockDomainState state : getLockDomainStates()) {
			if (state.stateFileDirtyUtc > 0 && state.stateFileDirtyUtc < dirtyOnOrBefore) {
				synchronized (state.lockManagerStateSync) {
					saveLockManagerState(state);
				}
			}
		}
	}

	/**
	 * Wire format: a 9-byte little-endian header followed by the body. The header is one method
	 * byte (the Methods ordinal), a 4-byte request id and a 4-byte body length. Returns false when
	 * the socket should be treated as dead.
	 */
	protected boolean processClientMessage(SocketState socketState) {
		SocketChannel clientSocket = (SocketChannel) socketState.socket;
		ByteBuffer headerBuffer = socketState.headerBuffer;
		ByteBuffer dataByteBuffer = ByteBuffer.allocate(512);
		IoBuffer dataBuffer = socketState.dataBuffer;

		try {
			// Read the message header
			headerBuffer.clear();
			int read = clientSocket.read(headerBuffer);
			if (read < 0) {
				// End of stream - so close
				System.out.println("INFO: End of Stream reached on Input Socket - exiting.");
				// Returning false makes the caller close the socket and run dead-socket cleanup.
				return false;
			}

			headerBuffer.position(0);
			// The method byte is signed, so ids above 127 read as negative and show as
			// "<unknown>".
			int methodId = headerBuffer.get();
			int requestId = headerBuffer.getInt();
			int dataLength = headerBuffer.getInt();
			String methodName = methodId >= 0 && methodId < Methods.values().length ? Methods.values()[methodId].name() : "<unknown>";
			if (TRACE_MESSAGES) System.out.println("FINE: Got message.  MethodId: " + methodId + 
				", methodName: " + methodName + ", requestId: " + requestId + ", length: " + dataLength);  

			// A zero length is allowed and gives an empty body.
			if (dataLength < 0) {
				throw new IOException("Invalid message length.  MethodId: " + methodId + ", methodName: " + methodName + 
					", requestId: " + requestId + ", length: " + dataLength);
			}

			// Read the request data
			dataBuffer.position(0);
			int offset = 0;
			while (offset < dataLength) {
				dataByteBuffer.clear();
				// Reads at most 512 bytes at a time and never past this message's body, so the
				// next message's header stays in the socket. Example: a 1300-byte body takes reads
				// of 512, 512 and 276 bytes. A read of 0 on the non-blocking socket just repeats
				// the loop.
				dataByteBuffer.limit(Math.min(dataByteBuffer.limit(), dataLength - offset));
				read = clientSocket.read(dataByteBuffer);
				if (read < 0) {
					throw new IOException("Unexpected EOS state.  MethodId: " + methodId + ", methodName: " + methodName + 
						", requestId: " + requestId + ", length: " + dataLength + ", offset: " + offset);
				}
				offset += read;
				dataByteBuffer.position(0);
				dataByteBuffer.limit(read);
				// The per-socket buffer auto-expands, so bodies larger than its initial 200 bytes
				// still fit.
				dataBuffer.put(dataByteBuffer);
			}

			dataBuffer.position(0);
			// The buffer is reused across messages; the limit hides any bytes left from an
			// earlier, longer body.
			dataBuffer.limit(dataLength);

			if (methodId == Methods.handshakeRequest.ordinal()) {
				doHandshakeRequest(clientSocket, requestId, dataBuffer);
			}
			else if (methodId == Methods.handshakeResponse.ordinal()) {
				// Nothing to do
			}
			else if (methodId == Methods.lockRequest.ordinal()) {
				doLockRequest(clientSocket, requestId, dataBuffer);
			}
			else if (methodId == Methods.releaseRequest.ordinal()) {
				doReleaseRequest(clientSocket, requestId, dataBuffer);
			}
			else if (methodId == Methods.waitForRequest.ordinal()) {
				doWaitForRequest(clientSocket, requestId, dataBuffer);
			}
			else if (methodId == Methods.progressUpdateRequest.ordinal()) {
				doProgressUpdateRequest(clientSocket, requestId, dataBuffer);
			}
			else if (methodId == Methods.keepAlive.ordinal()) {
				// ignore - receiving it already refreshed the socket's last message time
			}
			else {
				// Any other method id is taken as a response and matched by request id to a caller
				// parked in sendAndWaitForResponse.
				boolean matchedWaitingForResponse = false;
				synchronized (waitingForResponseList) {
					for (WaitingForResponse wfr : waitingForResponseList) {
						if (wfr.requestId == requestId) {
							IBinarySerializer serializerImpl = PortableSerializerFactory.getInstance().getBinarySerializer(
								methodId, requestId, dataBuffer, 0, SOCKET_PORTABLE_CLASS_REGISTRY);

							try {
								// On a deserialization error the result stays null, but the waiter
								// is still woken below so it does not block forever.
								wfr.result = serializerImpl.get(1, null, FieldPlacement.AsElement, null);
							}
							catch (Throwable ex) {
								runtimeConfiguration.getTestLogger().log(Level.SEVERE, 
									"Error deserializing response.," + " MethodId: " + methodId + ", requestId: " + requestId + 
									", dataBuffer.length: " + dataBuffer.remaining() + ", cause: " + ex.getMessage(), ex);
							}

							synchronized (wfr) {
								wfr.notifyAll();
							}
							// Removing from the list inside the for-each works only because the
							// loop breaks right after.
							waitingForResponseList.remove(wfr);
							matchedWaitingForResponse = true;
							break;
						}
					}
				}

				if (!matchedWaitingForResponse) {
					// Warn if we've received an unexpected socket message
					runtimeConfiguration.getTestLogger().log(Level.WARNING, 
						"Got unhandled socket message.  MethodId: " + methodId + ", requestId: " + requestId + 
						", dataBuffer.length: " + dataBuffer.remaining());
					// An unmatched response is logged but keeps the socket open.
					return true;
				}
			}
		}

		catch (IOException ioEx) {
			// A connection reset by the peer is treated as a dead socket without a severe log
			// entry.
			if (ioEx.getMessage() != null && ioEx.getMessage().contains("forcibly closed")) {
				return false;
			}

			runtimeConfiguration.getTestLogger().log(Level.SEVERE, 
				"Failed to read client socket message.  LockManagerId: " + lockManagerId + ", cause: " + ioEx.getMessage(), ioEx);
			return false;
		}

		return true;
	}

	/**
	 * Runs on the listener thread. On the master, lock() queues the lease and returns at once
	 * rather than waiting, so this does not stall the listener. The response reuses the request id
	 * so the slave can match it.
	 */
	@SuppressWarnings("unchecked")
	protected void doLockRequest(SocketChannel socket, int requestId, IoBuffer dataBuffer) {
		IBinarySerializer serializer = PortableSerializerFactory.getInstance().getBinarySerializer(
			Methods.lockResponse.ordinal(), requestId, dataBuffer, 200, SOCKET_PORTABLE_CLASS_REGISTRY);
		ILockRequestor requestor = (ILockRequestor) serializer.get(1, "requestor", FieldPlacement.AsElement, null);
		ILockableResource resource = (ILockableResource) serializer.get(2, "resource", FieldPlacement.AsElement, null);
		ILockOptions options = (ILockOptions) serializer.get(3, "options", FieldPlacement.AsElement, null);
		List<ILockDebugInfo> debugInfos = (List<ILockDebugInfo>) serializer.get(4, "debug", FieldPlacement.AsElement, null);
		boolean tryMode = serializer.getBoolean(5, "try", FieldPlacement.AsElement, Boolean.FALSE);
		IResourceLease resourceLease;

		if (tryMode) {
			resourceLease = tryLock(requestor, resource, options, debugInfos);
		}
		else {
			resourceLease = lock(requestor, resource, options, debugInfos);
		}

		serializer.put(resourceLease, 1, "lease", FieldPlacement.AsElement, null);

		try {
			serializer.send(socket);
		}
		catch (IOException e) {
			e.printStackTrace();
		}
	}

	protected void doReleaseRequest(SocketChannel socket, int requestId, IoBuffer dataBuffer) {
		IBinarySerializer serializer = PortableSerializerFactory.getInstance().getBinarySerializer(
			Methods.releaseResponse.ordinal(), requestId, dataBuffer, 200, SOCKET_PORTABLE_CLASS_REGISTRY);
		IResourceLease lease = (IResourceLease) serializer.getPortable(1, "lease", "lease", FieldPlacement.AsElement, null);
		try {
			release(lease);
		}
		catch (IllegalArgumentException iaEx) {
			// An unknown lease, already logged by masterRelease. The reply still goes out, so the
			// slave's call ends and this listener goes on serving.
		}

		// The reply body is this lock manager's guid; slaveRelease does not use it.
		serializer.put(thisLockManager.getGuid(), 1, "guid", FieldPlacement.AsElement, null);

		try {
			serializer.send(socket);
		}
		catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Records the slave's socket for dead-socket cleanup and adds the slave to the domain's lock
	 * manager list if it is not there yet, then replies with this lock manager's guid, which
	 * connectToLockManager checks. connectAsSlave does not wait for this reply; it arrives as a
	 * handshakeResponse and is ignored.
	 */
	protected void doHandshakeRequest(SocketChannel socket, int requestId, IoBuffer dataBuffer) {
		IBinarySerializer serializer = PortableSerializerFactory.getInstance().getBinarySerializer(
			Methods.handshakeResponse.ordinal(), requestId, dataBuffer, 200, SOCKET_PORTABLE_CLASS_REGISTRY);
		LockManager slaveLockManager = (LockManager) serializer.getPortable(1, "lockManager", "mananger", FieldPlacement.AsElement, null);
		ILockableResource resource = (ILockableResource) serializer.getPortable(2, "resource", "resource", FieldPlacement.AsElement, null);

		if (this.clientSocketMap == null) {
			this.clientSocketMap = new HashMap<String, SocketChannel>();
		}
		clientSocketMap.put(slaveLockManager.getGuid(), socket);

		// Looking up the domain state may itself run a role election for the domain.
		LockDomainState state = getLockDomainState(resource);
		synchronized (state.lockManagerStateSync) {
			if (state.lockManagerState.hasLockManager(slaveLockManager) == false) {
				state.lockManagerState.addLockManager(slaveLockManager);
				setLockManagerStateDirty(state);
			}
		}

		try {
			serializer.put(thisLockManager.getGuid(), 1, "guid", FieldPlacement.AsElement, null);
			serializer.send(socket);
		}
		catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * waitFor can block for the whole timeout, so it runs on its own thread to keep the listener
	 * reading other sockets. The reply is sent from that thread when the wait ends.
	 */
	protected void doWaitForRequest(final SocketChannel socket, int requestId, IoBuffer dataBuffer) {
		final IBinarySerializer serializer = PortableSerializerFactory.getInstance().getBinarySerializer(
			Methods.waitForResponse.ordinal(), requestId, dataBuffer, 200, SOCKET_PORTABLE_CLASS_REGISTRY);
		final IResourceLease lease = (IResourceLease) serializer.get(1, "lease", FieldPlacement.AsElement, null);
		final long timeout = serializer.getLong(2, "resource", FieldPlacement.AsElement, 0L);

		// We run this in another thread because it might be a while before the lease can be authorised.
		Runnable waitForRunnable = new Runnable() {
			@Override
			public void run() {
				IResourceLeaseWaitResponse waitResponse = waitFor(lease, timeout);
				serializer.put(waitResponse, 1, "response", FieldPlacement.AsElement, null);
				try {
					serializer.send(socket);
				}
				catch (IOException e) {
					e.printStackTrace();
				}
			}
		};
		new Thread(waitForRunnable, "Wait for lease " + lease.getLeaseId()).start();
	}

	protected void doProgressUpdateRequest(SocketChannel socket, int requestId, IoBuffer dataBuffer) {
		IBinarySerializer serializer = PortableSerializerFactory.getInstance().getBinarySerializer(
			Methods.progressUpdateResponse.ordinal(), requestId, dataBuffer, 200, SOCKET_PORTABLE_CLASS_REGISTRY);
		IResourceLease lease = (IResourceLease) serializer.getPortable(1, "lease", "lease", FieldPlacement.AsElement, null);
		String task = serializer.getString(2, "task", FieldPlacement.AsElement, null);
		String subTask = serializer.getString(3, "subTask", FieldPlacement.AsElement, null);
		int totalWork = serializer.getInt(4, "totalWork", FieldPlacement.AsElement, 0);
		int worked = serializer.getInt(5, "worked", FieldPlacement.AsElement, 0);
		boolean started = serializer.getBoolean(6, "started", FieldPlacement.AsElement, Boolean.valueOf(false));
		boolean completed = serializer.getBoolean(7, "completed", FieldPlacement.AsElement, Boolean.valueOf(false));
		boolean cancelled = serializer.getBoolean(8, "cancelled", FieldPlacement.AsElement, Boolean.valueOf(false));

		progressUpdate(lease, task, subTask, totalWork, worked, started, completed, cancelled);

		try {
			serializer.put("OK", 1, "status", FieldPlacement.AsElement, null);
			serializer.send(socket);
		}
		catch (IOException e) {
			e.printStackTrace();
		}
	}

	protected IoBuffer allocateIoBuffer(int length) {
		// Little-endian to match the header; auto-expand lets one buffer hold bodies of any
		// length.
		IoBuffer result = IoBuffer.allocate(length);
		result.order(ByteOrder.LITTLE_ENDIAN);
		result.setAutoExpand(true);
		return result;
	}

	protected ByteBuffer allocateHeaderBuffer() {
		// 1 method byte + 4 request id bytes + 4 length bytes = 9.
		ByteBuffer result = ByteBuffer.allocate(9);
		result.order(ByteOrder.LITTLE_ENDIAN);
		return result;
	}

	@Override
	public String getLockManagerId() {
		return lockManagerId;
	}

	/**
	 * MASTER holds the leases for a domain; SLAVE forwards calls to the master.
	 */
	public static enum Role {
		MASTER,
		SLAVE;
	}

	/**
	 * Each call looks up the domain state, which re-checks the role first, so a slave whose master
	 * connection dropped re-elects before forwarding. Any role other than SLAVE is handled as
	 * master.
	 */
	@Override
	public IResourceLease lock(ILockRequestor lockRequestor, ILockableResource resource, ILockOptions options,
		List<ILockDebugInfo> debugInfos) {
		LockDomainState state = getLockDomainState(resource);
		if (state.role == Role.SLAVE) {
			return slaveLock(state, lockRequestor, resource, options, debugInfos, false);
		}

		return masterLock(state, lockRequestor, resource, options, debugInfos, false);
	}

	@Override
	public IResourceLease tryLock(ILockRequestor lockRequestor, ILockableResource resource, ILockOptions options, List<ILockDebugInfo> debugInfos) {
		LockDomainState state = getLockDomainState(resource);
		if (state.role == Role.SLAVE) {
			return slaveLock(state, lockRequestor, resource, options, debugInfos, true);
		}

		return masterLock(state, lockRequestor, resource, options, debugInfos, true);
	}

	/**
	 * The timeout is in milliseconds; on the master, 0 waits with no limit.
	 */
	@Override
	public IResourceLeaseWaitResponse waitFor(IResourceLease lease, long timeout) {
		LockDomainState state = getLockDomainState(lease.getLockableResource());
		if (state.role == Role.SLAVE) {
			return slaveWaitFor(state, lease, timeout);
		}

		return masterWaitFor(state, lease, timeout);

	}

	@Override
	public void release(IResourceLease lease) {
		LockDomainState state = getLockDomainState(lease.getLockableResource());
		if (state.role == Role.SLAVE) {
			slaveRelease(state, lease);
		}
		else {
			masterRelease(state, lease);
		}
	}

	@Override
	public void progressUpdate(IResourceLease lease, String task, String subTask, int totalWork, int worked, boolean started, boolean completed, boolean cancelled) {
		LockDomainState state = getLockDomainState(lease.getLockableResource());
		if (state.role == Role.SLAVE) {
			slaveProgressUpdate(state, lease, task, subTask, totalWork, worked, started, completed, cancelled);
		}
		else {
			masterProgressUpdate(state, lease, task, subTask, totalWork, worked, started, completed, cancelled);
		}
	}

	/**
	 * Pre-increment, so the first id is "1".
	 */
	@Override
	public String allocateRequestId() {
		return Long.toString(++requestIdSeq);
	}

	@Override
	public IRuntimeConfiguration getRuntimeConfiguration() {
		return runtimeConfiguration;
	}

	/**
	 * The holder reports its own progress here. Queued leases get a copy of it and are woken, so
	 * their waitFor returns with the latest progress.
	 */
	private void masterProgressUpdate(LockDomainState state, IResourceLease lease, String taskName, 
		String subTaskName, int totalWork, int worked, boolean started, boolean completed, boolean cancelled) {
		List<ResourceLease> leases;
		
		synchronized (state.lockManagerStateSync) {
			List<ResourceLease> stateLeases = state.lockManagerState.getResourceLeases(
				lease.getLockableResource().getResourcePath());
			if (stateLeases == null || stateLeases.isEmpty()) {
				return;
			}
			
			// Clone the list so we don't hold the lockManagerStateSync lock while processing it
			leases = new ArrayList<ResourceLease>(stateLeases);
		}
		
		boolean updated = false;
		for (ResourceLease l : leases) {
			// The holder's own lease is updated but not notified, since its owner is the one
			// reporting.
			if (l.getLeaseId().equals(lease.getLeaseId())) {
				// Don't notify the thread that is performing the progress update because this is where the thread that
				// owns the lock is doing this for itself.
				l.progressUpdate(taskName, subTaskName, totalWork, worked, started, completed, cancelled);
				continue;
			}
			else if (l.isGranted()) {
				// Can't progress update something that is already granted - i.e. running.  
				continue;
			}
			
			// Inform the threads that have queued for the lock of the lock holder's progress.
			l.progressUpdate(taskName, subTaskName, totalWork, worked, started, completed, cancelled);

			// Wake up anyone waiting on this lease.
			synchronized (l) {
				l.notifyAll();
				updated = true;
			}
		}

		// Only progress copied to queued leases marks the state dirty.
		if (updated) {
			setLockManagerStateDirty(state);
		}
	}

	private void slaveProgressUpdate(LockDomainState state, IResourceLease lease, String task, String subTask,
		int totalWork, int worked, boolean started, boolean completed, boolean cancelled) {
		IBinarySerializer serializer = PortableSerializerFactory.getInstance().getBinarySerializer(
			Methods.progressUpdateRequest.ordinal(), 1024, SOCKET_PORTABLE_CLASS_REGISTRY);
		serializer.put(lease, 1, "lease", FieldPlacement.AsElement, null);
		serializer.put(task, 2, "task", FieldPlacement.AsElement, null);
		serializer.put(subTask, 3, "subTask", FieldPlacement.AsElement, null);
		serializer.put(Integer.valueOf(totalWork), 4, "totalWork", FieldPlacement.AsElement, Integer.valueOf(0));
		serializer.put(Integer.valueOf(worked), 5, "worked", FieldPlacement.AsElement, Integer.valueOf(0));
		serializer.put(Boolean.valueOf(started), 6, "started", FieldPlacement.AsElement, Boolean.FALSE);
		serializer.put(Boolean.valueOf(completed), 7, "completed", FieldPlacement.AsElement, Boolean.FALSE);
		serializer.put(Boolean.valueOf(cancelled), 8, "cancelled", FieldPlacement.AsElement, Boolean.FALSE);
		
		try {
			// On a lost master connection the call is retried through progressUpdate, which elects
			// again before sending. It keeps retrying as long as the connection keeps dropping.
			sendAndWaitForResponse(serializer, state.slaveSocket);
		}
		catch (ConnectionToMasterLostException ctmlEx) {
			// Retry - the domain role is determined again on the way.
			progressUpdate(lease, task, subTask, totalWork, worked, started, completed, cancelled);
		}
		catch (Exception ex) {
			runtimeConfiguration.getTestLogger().log(Level.SEVERE, 
				"Error sending progress update to master lock manager.  Cause: " + ex.getMessage(), ex);
		}
	}

	/**
	 * An unknown lease id is logged and thrown as IllegalArgumentException. The lease is removed
	 * before the next requestors are granted, so it no longer blocks them.
	 */
	private void masterRelease(LockDomainState state, IResourceLease lease) {
		synchronized (state.lockManagerStateSync) {
			ResourceLease resourceLease = state.lockManagerState.getResourceLease(lease.getLeaseId());
			if (resourceLease == null) {
				IllegalArgumentException iaEx = new IllegalArgumentException("The requested lease was not found." + 
					"  resourcePath: " + lease.getLockableResource().getResourcePath() + ", leaseId: " + lease.getLeaseId());
				runtimeConfiguration.getTestLogger().log(Level.SEVERE, iaEx.getMessage(), iaEx);
				throw iaEx;
			}

			state.lockManagerState.removeResourceLease(lease.getLockableResource().getResourcePath(), resourceLease);
			grantLeaseToNextRequestors(state, lease.getLockableResource().getResourcePath());
			setLockManagerStateDirty(state);
		}
	}

	/**
	 * Caller must hold lockManagerStateSync. Granted leases sit at the front of a resource's list.
	 * Every queued, non-canceled lease that can lock, given the grants already chosen in this
	 * pass, is granted and moved to the position after the previous grant. Canceled leases are
	 * skipped but left in the list.
	 */
	private void grantLeaseToNextRequestors(LockDomainState state, String resourcePath) {
		if (Thread.holdsLock(state.lockManagerStateSync) == false) {
			throw new IllegalStateException("The calling thread must synchronise on LockDomainState.lockManagerStateSync");
		}

		// Grant the lock to the next requestor/s and notify whoever waits on their leases that it's their turn now.
		List<ResourceLease> leases = state.lockManagerState.getResourceLeases(resourcePath);
		if (leases == null || leases.isEmpty()) {
			return;
		}

		// Keep track of the (remaining) position of the last granted lease - this is where we need to insert our grants.
		int lastGrantedIndex = -1;
		int i = -1;  
		List<ResourceLease> pendingGrants = new ArrayList<ResourceLease>();
		for (ResourceLease candidate : leases) {
			i++;
			if (candidate.isGranted()) {
				lastGrantedIndex = i;
			}
			else if (candidate.isCanceled()) {
				// Skip any leases that have been cancelled.
			}
			else {
				// Can we lock it?  Take into account the leases already selected for granting in this pass.
				if (canLock(state, leases, pendingGrants, candidate.getLockRequestor(), candidate.getLockOptions())) {
					pendingGrants.add(candidate);
				}
			}
		}

		// Example: for [G0, G1, Q2, C3, Q4] with all leases shared, Q2 moves to index 2 and Q4 to
		// index 3, right behind the existing grants.
		for (ResourceLease pendingGrant : pendingGrants) {
			lastGrantedIndex++;
			synchronized (pendingGrant) {
				// The grant time is set under the lease's monitor before notifying, so a woken
				// waitFor sees the lease as granted.
				pendingGrant.setGrantedUtc(System.currentTimeMillis());
				state.lockManagerState.moveResourceLease(resourcePath, lastGrantedIndex, pendingGrant);
				pendingGrant.notifyAll();
			}
		}
	}

	/**
	 * The master's reply is not used. On a lost connection, release is retried through release(),
	 * which elects again first.
	 */
	private void slaveRelease(LockDomainState state, IResourceLease lease) {
		IBinarySerializer serializer = PortableSerializerFactory.getInstance().getBinarySerializer(
			Methods.releaseRequest.ordinal(), 1024, SOCKET_PORTABLE_CLASS_REGISTRY);
		serializer.put(lease, 1, "lease", FieldPlacement.AsElement, null);
		
		try {
			sendAndWaitForResponse(serializer, state.slaveSocket);
		}
		catch (ConnectionToMasterLostException ctmlEx) {
			// Retry - the domain role is determined again on the way.
			release(lease);
		}
		catch (Exception ex) {
			runtimeConfiguration.getTestLogger().log(Level.SEVERE, 
				"Error sending release to master lock manager.  Cause: " + ex.getMessage(), ex);
		}
	}

	/**
	 * Waits once, up to timeout ms (0 means no limit), and returns on the first notify. That
	 * notify can be a grant, a cancel or a progress update, so a response with granted false does
	 * not mean the wait timed out. An interrupt ends the wait and returns the current status.
	 */
	private IResourceLeaseWaitResponse masterWaitFor(LockDomainState state, IResourceLease lease, long timeout) {
		ResourceLease resourceLease = state.lockManagerState.getResourceLease(lease.getLeaseId());
		if (resourceLease == null) {
			throw new IllegalArgumentException("The requested lease was not found." + 
				"  resourcePath: " + lease.getLockableResource().getResourcePath() + ", leaseId: " + lease.getLeaseId());
		}

		// This is efficient - not a busy waiting loop - because other threads notify the lease when it has been granted, cancelled or updated (progressed).
		synchronized (resourceLease) {
			// Checked under the same monitor that grants notify on, so a grant cannot slip in
			// between the check and the wait.
			if (resourceLease.isGranted() == false) {
				try {
					resourceLease.wait(timeout);
				}
				catch (InterruptedException iEx) {
					// Fall through
				}
			}
		}

		return new ResourceLeaseWaitResponseImpl(lease.getLeaseId(), resourceLease.isGranted(), resourceLease.isCanceled(),
			resourceLease.getTaskName(), resourceLease.getSubTaskName(), resourceLease.getTotalWork(), resourceLease.getWorked());
	}

	/**
	 * The cache monitor covers only lookup and creation. The role check takes the per-domain
	 * monitor, so domains do not block each other.
	 */
	private LockDomainState getLockDomainState(ILockableResource resource) {
		LockDomainState state;
		synchronized (stateCache) {
			state = stateCache.get(resource.getDomain());
			if (state == null) {
				state = new LockDomainState(resource.getDomain());
				stateCache.put(resource.getDomain(), state);
			}
		}

		synchronized (state) {
			refreshDomainRole(state, resource);
		}

		return state;
	}

	/**
	 * A null role means no election has run yet. A slave re-elects when its master socket is gone;
	 * a master does nothing here.
	 */
	private void refreshDomainRole(LockDomainState state, ILockableResource resource) {
		if (state.role == null) {
			determineDomainRole(state, resource);
		}

		if (state.role == Role.SLAVE) {
			if (checkSlaveSocket(state) == false) {
				determineDomainRole(state, resource);
				return;
			}
		}
		else {
			// Master - nothing to do.
		}
	}

	private boolean checkSlaveSocket(LockDomainState state) {
		if (state.slaveSocket != null && state.slaveSocket.isConnected()) {
			return true;
		}
		return false;
	}

	/**
	 * Election runs under both lockManagerStateSync and the OS file lock on the domain's .lock
	 * file, so only one process elects at a time. The state is reloaded from disk and this lock
	 * manager is appended if absent. The list is then walked from the front: the first entry is
	 * master, a reachable master makes us a slave, and an unreachable one is removed and the next
	 * tried. A failure is logged, not thrown.
	 */
	private void determineDomainRole(final LockDomainState state, final ILockableResource lockableResource) {
		synchronized (state.lockManagerStateSync) {
			try {
				withLockStateFileLock(state, new IExecutable() {
					@Override
					public void run(IRuntimeConfiguration runtimeConfiguration, IExecutionContext executionContext) throws Exception {
						state.lockManagerState = loadLockManagerState(state);
						boolean modified = false;

						// Ensure we're written down in the state - last.
						if (state.lockManagerState.hasLockManager(thisLockManager) == false) {
							state.lockManagerState.addLockManager(thisLockManager);
							modified = true;
						}

						// The role is set only once the walk ends, so a caller that reads it meanwhile
						// never sees null and takes this lock manager for master.
						Role role = null;
						// Where there are multiple dead lock managers, add them to this list.  We use this to clear them
						// out of the pending grant leases if we become master.
						List<LockManager> deadLockManagers = new ArrayList<LockManager>();
						
						// The list is never empty here: this lock manager was added above and only
						// entries ahead of it are removed, so the loop ends on reaching it at the
						// latest.
						while (role == null) {
							// First one in the list is the master.
							LockManager masterLockManager = state.lockManagerState.getLockManagers().get(0);
							
							if (masterLockManager.equals(thisLockManager)) {
								// We're the master.
								role = Role.MASTER;
								assumeMasterRole(state, lockableResource, deadLockManagers);
							}
							else if (connectAsSlave(state, masterLockManager, lockableResource)) {
								role = Role.SLAVE;
							}
							else {
								deadLockManagers.add(masterLockManager);
								state.lockManagerState.removeLockManager(masterLockManager);
								modified = true;
							}
						}
						state.role = role;

						// Don't save the slave - as we don't change anything if we're the slave.
						if (modified && state.role == Role.MASTER) {
							saveLockManagerStateInternal(state);
						}
					}
				});
			}
			catch (Exception ex) {
				runtimeConfiguration.getTestLogger().log(Level.SEVERE, 
					"Failed to load .lockState file.  cause: " + ex.getMessage(), ex);
			}
		}
	}

	/**
	 * Checks every other lock manager in the list and drops the unreachable ones. It then drops
	 * leases whose requestor's lock manager is no longer listed and removes resource entries left
	 * empty. Finally it re-runs the grant logic for the rest, so a lease queued behind a dead
	 * holder can be granted.
	 */
	private void assumeMasterRole(LockDomainState state, ILockableResource lockableResource, List<LockManager> deadLockManagers) {
		for (LockManager lockManager : state.lockManagerState.getLockManagers()) {
			if (lockManager.equals(thisLockManager)) {
				// Skip my own lock manager.
				continue;
			}

			SocketChannel channelSocket = lockManager.getSocketChannel();
			boolean alive = true;
			if (channelSocket == null) {
				channelSocket = connectToLockManager(lockManager, lockableResource);
				alive = channelSocket != null;
			}
			else {
				alive = checkSocketChannel(channelSocket);
			}

			if (alive == false) {
				deadLockManagers.add(lockManager);
			}
		}

		// Ensure all dead lock managers are removed from the state.
		for (LockManager deadLockManager : deadLockManagers) {
			state.lockManagerState.removeLockManager(deadLockManager);
		}

		// Now remove the leases of unknown lock managers.  Those left
		// on the front will be granted ownership by using the logic that normally applies when a lease is released.
		List<String> resourcePathsToRegrant = new ArrayList<String>();
		if (state.lockManagerState.getResourceLeaseMap() != null) {
			List<String> resourcePathsToRemove = new ArrayList<String>();
			for (Map.Entry<String, List<ResourceLease>> entry : state.lockManagerState.getResourceLeaseMap().entrySet()) {
				String resourcePath = entry.getKey();
				List<ResourceLease> leases = entry.getValue();
				
				if (leases != null) {
					for (Iterator<ResourceLease> it = leases.iterator(); it.hasNext(); ) {
						ResourceLease resourceLease = it.next();
						// A null match means the requestor's lock manager is no longer in the
						// list.
						LockManager lm = state.lockManagerState.getLockManager(resourceLease.getLockRequestor().getLockManagerId());
						if (lm == null) {
							it.remove();
						}
					}

					if (leases.isEmpty() == false) {
						resourcePathsToRegrant.add(resourcePath);
					}
				}

				if (leases == null || leases.isEmpty()) {
					resourcePathsToRemove.add(resourcePath);
				}
			}
			
			// Done like this because we can't change the map while iterating over it above.
			for (String resourcePath : resourcePathsToRemove) {
				state.lockManagerState.getResourceLeaseMap().remove(resourcePath);
			}
		}

		for (String resourcePath : resourcePathsToRegrant) {
			grantLeaseToNextRequestors(state, resourcePath);
		}
	}

	private boolean checkSocketChannel(SocketChannel channelSocket) {
		if (channelSocket == null || channelSocket.isConnected() == false) {
			return false;
		}

		return true;
	}

	/**
	 * Returns an open socket only if the peer answers with the guid recorded for it, so a
	 * different process now on that host and port is not mistaken for it. The reply is read here,
	 * with a one second limit, as this may run on the listener thread; the socket then goes to the
	 * listener. A peer that accepts but does not answer in time is alive too: its listener may be
	 * waiting for the .lock file the caller holds. Any failure returns null and counts as dead.
	 */
	private SocketChannel connectToLockManager(LockManager lockManager, ILockableResource lockableResource) {
		try {
			SocketChannel socketChannel = SocketChannel.open(new InetSocketAddress(lockManager.getIpAddress(), lockManager.getPort()));
			socketChannel.socket().setSoTimeout(1000);
			IBinarySerializer serializer = PortableSerializerFactory.getInstance().getBinarySerializer(
				Methods.handshakeRequest.ordinal(), 100, SOCKET_PORTABLE_CLASS_REGISTRY);
			serializer.put(thisLockManager, 1, "lockManager", FieldPlacement.AsElement, null);
			serializer.put(lockableResource, 2, "lockableResource", FieldPlacement.AsElement, null);
			serializer.send(socketChannel);
            String guid = lockManager.getGuid();
            try {
            	guid = readHandshakeResponse(socketChannel, serializer.getRequestId());
            }
            catch (SocketTimeoutException stEx) {
            	// Busy, not dead - see above.
            }
            if (guid == null || guid.equals(lockManager.getGuid()) == false) {
            	socketChannel.close();
            	socketChannel = null;
            }
            else {
            	synchronized (pendingClientSockets) {
            		pendingClientSockets.add(socketChannel);
            	}
            	if (selector != null) {
            		selector.wakeup();
            	}
            }
			return socketChannel;
		}
		catch (Exception e) {
			return null;
		}
	}

	/**
	 * Reads the reply to a handshake from a blocking socket the listener does not watch yet; its
	 * read timeout bounds the wait. Returns the guid in the reply, or null for any other message.
	 */
	private String readHandshakeResponse(SocketChannel socketChannel, int requestId) throws IOException {
		DataInputStream in = new DataInputStream(socketChannel.socket().getInputStream());
		ByteBuffer headerBuffer = allocateHeaderBuffer();
		in.readFully(headerBuffer.array());
		int methodId = headerBuffer.get();
		int responseRequestId = headerBuffer.getInt();
		int dataLength = headerBuffer.getInt();
		if (methodId != Methods.handshakeResponse.ordinal() || responseRequestId != requestId || dataLength < 0 || dataLength > 65536) {
			return null;
		}
		byte[] data = new byte[dataLength];
		in.readFully(data);
		IoBuffer dataBuffer = IoBuffer.wrap(data);
		dataBuffer.order(ByteOrder.LITTLE_ENDIAN);
		IBinarySerializer serializer = PortableSerializerFactory.getInstance().getBinarySerializer(
			methodId, requestId, dataBuffer, 0, SOCKET_PORTABLE_CLASS_REGISTRY);
		return serializer.getString(1, "guid", FieldPlacement.AsElement, null);
	}

	/**
	 * Keeps the earliest dirty time, so later changes do not push the save back. Example: dirty at
	 * 5000 and changed again at 6500, it is still saved once the listener's threshold (now minus
	 * 2000) passes 5000, i.e. after 7000.
	 */
	private void setLockManagerStateDirty(LockDomainState state) {
		synchronized (state.lockManagerStateSync) {
			if (state.stateFileDirtyUtc == 0) {
				state.stateFileDirtyUtc = System.currentTimeMillis();
			}
		}
	}

	/**
	 * Caller must hold lockManagerStateSync. The dirty time is reset only after the write returns.
	 * A failure is logged and leaves the state dirty, so the next pass tries again.
	 */
	private void saveLockManagerState(final LockDomainState state) {
		if (Thread.holdsLock(state.lockManagerStateSync) == false) {
			throw new IllegalStateException("The calling thread must own LockDomainState.lockManagerStateSync");
		}

		try {
			withLockStateFileLock(state, new IExecutable() {
				@Override
				public void run(IRuntimeConfiguration runtimeConfiguration, IExecutionContext executionContext) throws Exception {
					saveLockManagerStateInternal(state);
					state.stateFileDirtyUtc = 0L;
				}
			});
		}
		catch (Exception ex) {
			runtimeConfiguration.getTestLogger().log(Level.SEVERE, 
				"Failed to save .lockState file.  cause: " + ex.getMessage(), ex);
		}
	}

	/**
	 * The OS file lock on the domain's .lock file keeps other processes out of the state file
	 * while the action runs. File locks are held per JVM, so an overlapping attempt from this
	 * process throws OverlappingFileLockException. Callers hold lockManagerStateSync to keep one
	 * domain's actions in turn.
	 */
	private void withLockStateFileLock(LockDomainState state, IExecutable executable) throws Exception {
		RandomAccessFile lockRaf = null;
		FileLock fileLock = null;
		try {
			lockRaf = getLockManagerStateRandomAccessFile(state, LockFileType.LOCK);
			// Blocks until no other process holds the lock.
			fileLock = lockRaf.getChannel().lock();

			// Run the code protected by the file system lock
			executable.run(runtimeConfiguration, null);
		}
		finally {
			if (fileLock != null) {
				try {
					fileLock.release();
				}
				catch (IOException ioEx) {
					runtimeConfiguration.getTestLogger().log(Level.SEVERE, 
						"Failed to release .lockManagers file lock.  file: " + lockRaf + ", cause: " + ioEx.getMessage(), 
						ioEx);
				}
			}

			if (lockRaf != null) {
				try {
					lockRaf.close();
				}
				catch (IOException ioEx) {
					runtimeConfiguration.getTestLogger().log(Level.SEVERE, 
						"Failed to close .lockManagers file.  file: " + lockRaf + ", cause: " + ioEx.getMessage(), 
						ioEx);
				}
			}
		}
	}

	/**
	 * Writes to the .lockTemp file, then moves it over the .lockState file in one atomic step, so
	 * a reader never sees a half-written state file. A file system without atomic moves throws,
	 * and that propagates. An interrupted write is logged and rethrown, so the state stays dirty.
	 */
	private void saveLockManagerStateInternal(LockDomainState state) throws Exception {
		if (Thread.holdsLock(state.lockManagerStateSync) == false) {
			throw new IllegalStateException("The calling thread must own LockDomainState.lockManagerStateSync");
		}

		File tempFile = null;
		File stateFile = null;
		boolean written = false;
		boolean renamed = false;
		try {
			tempFile = getLockManagerStateFile(state, LockFileType.TEMP, true);
			IXmlSerializer serializer = PortableSerializerFactory.getInstance().getXmlSerializer(
				state.lockManagerState, "lockManagerState", INDEX_PORTABLE_CLASS_REGISTRY);
			serializer.toFile(tempFile);
			written = true;

			stateFile = getLockManagerStateFile(state, LockFileType.STATE, true);
			Files.move(tempFile.toPath(), stateFile.toPath(), StandardCopyOption.ATOMIC_MOVE, StandardCopyOption.REPLACE_EXISTING);
			renamed = true;
		}
		catch (InterruptedIOException iEx) {
			// The save was interrupted - log how far it got and rethrow, so the state stays dirty.
			runtimeConfiguration.getTestLogger().warning("Lock Manager state save was interrupted." + 
				"  saveFile: " + tempFile + ", stateFile: " + stateFile + ", written: " + written + ", renamed: " + renamed);
			throw iEx;
		}
	}

	/**
	 * Caller must hold lockManagerStateSync. A missing state file, or one that fails to parse,
	 * yields an empty state that replaces the file on the next save.
	 */
	private LockManagerState loadLockManagerState(LockDomainState state) throws Exception {
		if (Thread.holdsLock(state.lockManagerStateSync) == false) {
			throw new IllegalStateException("The calling thread must own LockDomainState.lockManagerStateSync");
		}

		File lockStateFile = getLockManagerStateFile(state, LockFileType.STATE, false);

		if (lockStateFile.exists() == false) {
			return new LockManagerState();
		}

		// If we have trouble reading the state file - scrap it and create a new one.
		Document doc;
		InputStream lockStateIs = null;
		try {
			DocumentBuilderFactory dbfactory = DocumentBuilderFactory.newInstance();
			// The state file never needs a DOCTYPE - refuse it so no external entities are resolved.
			dbfactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			DocumentBuilder builder = dbfactory.newDocumentBuilder();
			lockStateIs = new FileInputStream(lockStateFile);
			doc = builder.parse(lockStateIs);
		}
		catch (Exception ex) {
			runtimeConfiguration.getTestLogger().warning("Error parsing Lock State file - creating new." + 
				"  File: " + lockStateFile + ", cause: " + ex.getMessage());
			// Scrap broken state
			return new LockManagerState();
		}
		finally {
			if (lockStateIs != null) {
				lockStateIs.close();
			}
		}

		IXmlSerializer serializer = PortableSerializerFactory.getInstance().getXmlSerializer(doc, INDEX_PORTABLE_CLASS_REGISTRY);

		return (LockManagerState) serializer.get(0, "lockManagerState", FieldPlacement.AsContent, null);
	}

	/**
	 * Connect as slave to the master lock manager.
	 * @param state
	 * @param masterLockManager
	 * @param lockableResource
	 * 
	 * @return True if we connected as slave, false if there was a problem (in which case we must try and connect to the next lock manager)
	 */
	private boolean connectAsSlave(LockDomainState state, LockManager masterLockManager, ILockableResource lockableResource) {
		// An existing slave socket to the same host and port is reused; otherwise it is closed and
		// a new non-blocking connection gets up to a second. Once connected, the handshake is sent
		// and the socket is handed to the listener thread, which then reads the master's replies
		// for sendAndWaitForResponse. This returns without waiting for the handshake reply.
		InetSocketAddress slaveAddress;
		try {
			slaveAddress = (InetSocketAddress) (state.slaveSocket == null ? null : state.slaveSocket.getRemoteAddress());
		}
		catch (ClosedChannelException e) {
			// Slave connection was lost - it may have been to an earlier master, so connect afresh below
			slaveAddress = null;
		}
		catch (IOException ioEx) {
			runtimeConfiguration.getTestLogger().log(Level.WARNING, 
				"Unexpected error checking socket connection - assuming closed." + 
				" cause: " + ioEx.getMessage(), ioEx);
			return false;
		}
		
		if (slaveAddress != null && slaveAddress.getHostName().equals(masterLockManager.getIpAddress()) && 
			slaveAddress.getPort() == masterLockManager.getPort() && state.slaveSocket.isConnected()) 
		{
			// We've verified that the socket is still connected
			return true;
		}

		try {
			if (state.slaveSocket != null) {
				state.slaveSocket.close();
			}
		}
		catch (IOException ioEx) {
			// Ignore - we're closing this socket - that's fine!
		}
		state.slaveSocket = null;

		// Connect to the master lock manager via a socket.
		Selector connectSelector = null;
		try {
			state.slaveSocket = SocketChannel.open();
			state.slaveSocket.configureBlocking(false);
			if (state.slaveSocket.connect(new InetSocketAddress(masterLockManager.getIpAddress(), masterLockManager.getPort())) == false) {
				// We're unable to connect straight away - wait up to a second for the connection.
				connectSelector = Selector.open();
				state.slaveSocket.register(connectSelector, SelectionKey.OP_CONNECT);
				int readyCount = connectSelector.select(1000);
				if (readyCount == 0) {
					// Log the failure with a low priority
					runtimeConfiguration.getTestLogger().warning("Failed to connect to Master Lock Manager in timeout period - assuming dead." + 
						"  Host: " + masterLockManager.getIpAddress() + ", port: " + masterLockManager.getPort());
					IOUtils.closeQuietly(state.slaveSocket);
					return false;
				}
				// finishConnect throws if the connection was refused, which ends in the catch
				// below and counts the master as dead.
				state.slaveSocket.finishConnect();
			}
			
			IBinarySerializer serializer = PortableSerializerFactory.getInstance().getBinarySerializer(
				Methods.handshakeRequest.ordinal(), 100, SOCKET_PORTABLE_CLASS_REGISTRY);
			serializer.put(thisLockManager, 1, "lockManager", FieldPlacement.AsElement, null);
			serializer.put(lockableResource, 2, "lockableResource", FieldPlacement.AsElement, null);
			serializer.send(state.slaveSocket);

			synchronized (pendingClientSockets) {
				pendingClientSockets.add(state.slaveSocket);
			}

			if (selector != null) {
				// Wakes the listener out of select so it registers the new socket right away
				// instead of up to a second later.
				selector.wakeup();
			}
		}
		catch (IOException ioEx) {
			// Log the failure with a low priority
			runtimeConfiguration.getTestLogger().warning("Failed to connect to Master Lock Manager - assuming dead." + 
				"  Host: " + masterLockManager.getIpAddress() + ", port: " + masterLockManager.getPort() + 
				", cause: " + ioEx.getMessage());
			IOUtils.closeQuietly(state.slaveSocket);
			return false;
		}
		finally {
			if (connectSelector != null) {
				try {
					connectSelector.close();
				}
				catch (IOException ioEx) {
					runtimeConfiguration.getTestLogger().warning("Failed to close selector while connecting to Master Lock Manager." + 
						"  Host: " + masterLockManager.getIpAddress() + ", port: " + masterLockManager.getPort() + 
						", cause: " + ioEx.getMessage());
				}
			}
		}

		return true;
	}

	private RandomAccessFile getLockManagerStateRandomAccessFile(LockDomainState state, LockFileType fileType) throws IOException {
		File lockManagersFile = getLockManagerStateFile(state, fileType, true);
		return new RandomAccessFile(lockManagersFile, "rw");
	}

	/**
	 * Each type has a fixed file name in the domain's location; createIfNecessary creates an empty
	 * file if it is missing.
	 */
	private File getLockManagerStateFile(LockDomainState state, LockFileType fileType, boolean createIfNecessary) throws IOException {
		File lockManagerFile = new File(state.domain.getLocation(), fileType.getFileName());
		if (lockManagerFile.exists() == false && createIfNecessary) {
			lockManagerFile.createNewFile();
		}
		return lockManagerFile;
	}

	/**
	 * The master gets a new requestor for this lock manager and thread, not the caller's. On a
	 * lost connection the original arguments are retried through lock or tryLock, which elect
	 * again first. Any other error is logged and returns null.
	 */
	private IResourceLease slaveLock(LockDomainState state, ILockRequestor lockRequestor, ILockableResource resource, 
		ILockOptions options, List<ILockDebugInfo> debugInfos, boolean tryMode) {
		// The requestor reported to the master identifies this lock manager, the calling thread and a new request id.
		ILockRequestor requestor = new LockRequestorImpl(getLockManagerId(), Thread.currentThread().getName(), allocateRequestId());
		
		IBinarySerializer serializer = PortableSerializerFactory.getInstance().getBinarySerializer(
			Methods.lockRequest.ordinal(), 1024, SOCKET_PORTABLE_CLASS_REGISTRY);
		serializer.put(requestor, 1, "requestor", FieldPlacement.AsElement, null);
		serializer.put(resource, 2, "resource", FieldPlacement.AsElement, null);
		serializer.put(options, 3, "options", FieldPlacement.AsElement, null);
		serializer.put(debugInfos, 4, "debug", FieldPlacement.AsElement, null);
		serializer.put(Boolean.valueOf(tryMode), 5, "try", FieldPlacement.AsElement, Boolean.FALSE);

		IResourceLease lease = null;
		try {
			lease = (IResourceLease) sendAndWaitForResponse(serializer, state.slaveSocket);
		}
		catch (ConnectionToMasterLostException ctmlEx) {
			// Retry - the domain role is determined again on the way.
			if (tryMode) {
				return tryLock(lockRequestor, resource, options, debugInfos);
			}
			return lock(lockRequestor, resource, options, debugInfos);
		}
		catch (Exception ex) {
			runtimeConfiguration.getTestLogger().log(Level.SEVERE, 
				"Error sending lock request to master lock manager.  Cause: " + ex.getMessage(), ex);
		}
		
		return lease;
	}

	private IResourceLeaseWaitResponse slaveWaitFor(LockDomainState state, IResourceLease lease, long timeout) {
		long startUtc = System.currentTimeMillis();
		IBinarySerializer serializer = PortableSerializerFactory.getInstance().getBinarySerializer(
			Methods.waitForRequest.ordinal(), 1024, SOCKET_PORTABLE_CLASS_REGISTRY);
		serializer.put(lease, 1, "lease", FieldPlacement.AsElement, null);
		serializer.put(Long.valueOf(timeout), 2, "timeout", FieldPlacement.AsElement, null);

		IResourceLeaseWaitResponse response = null;
		try {
			response = (IResourceLeaseWaitResponse) sendAndWaitForResponse(serializer, state.slaveSocket);
		}
		catch (ConnectionToMasterLostException ctmlEx) {
			// Retries with the time left. 0 stays 0 (no limit); otherwise the result is at least 1
			// ms, so a spent timeout does not become an unlimited 0. Example: 5000 ms with 3200
			// spent gives 1800; with 6000 spent gives 1.
			long timeoutAdj = timeout == 0 ? 0 : Math.max(1L, timeout - (System.currentTimeMillis() - startUtc));
			return waitFor(lease, timeoutAdj);
		}
		catch (Exception ex) {
			runtimeConfiguration.getTestLogger().log(Level.SEVERE, 
				"Error sending waitFor to master lock manager.  Cause: " + ex.getMessage(), ex);
		}
	
		return response;
	}

	/**
	 * Thrown when the socket a caller was waiting on died; callers retry, which runs the role
	 * election again.
	 */
	class ConnectionToMasterLostException extends Exception {
	}

	/**
	 * Sends a request and blocks, with no timeout, until the listener thread delivers the matching
	 * reply or the socket dies. Returns null for a null socket or an interrupt.
	 */
	public <T> T sendAndWaitForResponse(IBinarySerializer serializer, SocketChannel socket) throws IOException, ConnectionToMasterLostException {
		// Register the pending response
		WaitingForResponse<T> waitingForResponse = new WaitingForResponse<T>(socket, serializer.getRequestId());
		// Listed before sending so a fast reply always finds its waiter.
		synchronized (waitingForResponseList) {
			waitingForResponseList.add(waitingForResponse);
		}

		// The monitor is held from before the send until wait() releases it. The listener takes
		// the same monitor before notifying, so the reply cannot be signalled before the wait
		// starts.
		synchronized (waitingForResponse) {
			if (socket == null) {
				runtimeConfiguration.getTestLogger().warning("Discarding request because the connection is closed.");
				return null;
			}
			
			try {
				serializer.send(socket);
			}
			catch (IOException ioEx) {
				// The socket died under the request. The listener wakes this waiter when it finds the
				// dead socket, unless it has already closed it.
				if (socket.isOpen() == false) {
					throw new ConnectionToMasterLostException();
				}
			}
			
			// Then wait for response
			try {
				waitingForResponse.wait();
			}
			catch (InterruptedException interruptedException) {
				return null;
			}
			
			// The socket closed while waiting - let the caller retry, which determines the domain role again.
			if (waitingForResponse.socketClosed) {
				throw new ConnectionToMasterLostException();
			}
		}

		return waitingForResponse.result;
	}

	/**
	 * Runs under lockManagerStateSync. A lockable request is added, granted, at the front of the
	 * list, and a try that cannot lock returns null. Otherwise, with force, conflicting leases are
	 * canceled, and the request is queued at the end, naming the first lease as the one it waits
	 * behind. Every path marks the state dirty.
	 */
	private IResourceLease masterLock(LockDomainState state, ILockRequestor requestor, ILockableResource resource, ILockOptions options, List<ILockDebugInfo> debugInfos, boolean tryMode) {
		synchronized (state.lockManagerStateSync) {
			List<ResourceLease> existingLeases = state.lockManagerState.getResourceLeases(resource.getResourcePath());
			long now = System.currentTimeMillis();
			String leaseId = state.lockManagerState.allocateLeaseId();
			IResourceLease result;

			// Can we lock it?  The lock could already be granted to the same requestor - and it's reentrant or the requestor is in the same state.
			if (canLock(state, existingLeases, null, requestor, options)) {
				// Lock it
				state.lockManagerState.addResourceLease(resource.getResourcePath(), 0, 
					new ResourceLease(leaseId, requestor, options, debugInfos, now, now, null));
				result = new GrantedResourceLeaseImpl(leaseId, lockManagerId, resource, options);
			}
			else if (tryMode) {
				// Can't lock - but we don't care - so return null
				result = null;
			}
			else {
				// queue up for the lock or cancel the waiting leases
				if (options.isForce()) {
					// canLock returns true for a null or empty list, so existingLeases has at
					// least one entry on this path. A shared request cancels only exclusive
					// leases; an exclusive request cancels all.
					for (ResourceLease existingLease : existingLeases) {
						if (options.getLockMode() == LockMode.SHARED) {
							// Shared - so only cancel those leases that are non-shared
							if (existingLease.getLockOptions().getLockMode() == LockMode.EXCLUSIVE) {
								cancelResourceLease(state, resource, existingLease);
							}
						}
						else {
							// Non-Shared - so cancel all
							cancelResourceLease(state, resource, existingLease);
						}
					}
				}

				// Immediately add a pendingLease - this is so the lease owner can do progress updates etc.
				ResourceLease firstExistingLease = existingLeases.get(0);
				ResourceLease newLease = new ResourceLease(leaseId, requestor, options, debugInfos, now, 0L, firstExistingLease);
				state.lockManagerState.addResourceLease(resource.getResourcePath(), newLease);
				result = new QueuedResourceLeaseImpl(leaseId, lockManagerId, resource, options, firstExistingLease.getLockRequestor());
			}
			setLockManagerStateDirty(state);
			return result;
		}
	}

	/**
	 * Cancellation listeners hear only about leases requested through this lock manager; a remote
	 * owner sees the cancel through its waitFor response. The lease stays in the list until
	 * released.
	 */
	private void cancelResourceLease(LockDomainState state, ILockableResource resource, ResourceLease resourceLease) {
		ICanceledResourceLease cancelledResourceLease = new CanceledResourceLeaseImpl(resourceLease.getLeaseId(), resourceLease.getLockRequestor().getLockManagerId());
		// Notify any listeners that the lease has been cancelled.  
		if (thisLockManager.getGuid().equals(resourceLease.getLockRequestor().getLockManagerId()) && cancellationListeners != null) {
			for (IResourceLeaseCancellationListener l : cancellationListeners) {
				l.resourceLeaseCancelled(this, cancelledResourceLease);
			}
		}
		
		// Mark the resource lease as canceled and wake up the thread waiting on it.
		resourceLease.setCanceled(true);
		synchronized (resourceLease) {
			resourceLease.notifyAll();
		}
	}

	/**
	 * Can the specified requestor be granted a lock with the specified options, given the existing leases and the
	 * leases already selected for granting?
	 *  
	 * @param state
	 * @param existingLeases
	 * @param pendingGrants leases about to be granted in the current pass, or null
	 * @param requestor
	 * @param options
	 * @return Whether the requested lock can be granted to the requestor.
	 */
	private boolean canLock(LockDomainState state, List<ResourceLease> existingLeases, List<ResourceLease> pendingGrants, ILockRequestor requestor, ILockOptions options) {
		if (Thread.holdsLock(state.lockManagerStateSync) == false) {
			throw new IllegalStateException("The calling thread must synchronise on LockDomainState.lockManagerStateSync");
		}
		
		// Can we lock it?  Scan thru, if there is already a non-shared lock, then grant false.
		if (existingLeases == null || existingLeases.isEmpty()) {
			return true; 
		}
		
		// Only granted leases block; queued ones do not, so a new shared request can be granted
		// ahead of a queued exclusive one. A reentrant holder on the same lock manager and thread
		// allows a shared request, or an exclusive one if it holds exclusive. If that holder is
		// shared and the request exclusive, neither branch returns and the scan goes on. Any other
		// granted lease allows only shared with shared. Leases chosen earlier in the same grant
		// pass are checked by the same rules.
		for (ResourceLease existingLease : existingLeases) {
			if (existingLease.isGranted()) {
				// Can the (already held) existing lock the lock that is being requested?  What are the current options?
				if (existingLease.getLockOptions().isReentrant() && isSameRequestingThread(existingLease, requestor)) {
					// Requested lock is being requested from same lock manager/thread/pool.
					if (options.getLockMode() == LockMode.SHARED) {
						// The requested lock is being requested SHARED and the already held lock is REENTRANT and it is the same requesting thread- 
						// grant the lock.
						return true;
					}
					else if (options.getLockMode() == LockMode.EXCLUSIVE && existingLease.getLockOptions().getLockMode() == LockMode.EXCLUSIVE) {
						// The requested lock is being requested EXCLUSIVE and the already held lock is REENTRANT and it is the same requesting thread
						// and the already held lock is EXCLUSIVE - grant the lock.
						return true;
					}
				}
				else if (existingLease.getLockOptions().getLockMode() != LockMode.SHARED || options.getLockMode() != LockMode.SHARED) {
					// We could not grant the lock because the already existing lock(s) is(are) not the same requesting thread 
					// - unless they're both SHARED, we can't (yet) grant the lock
					return false;
				}
				// If the requested and current lock are shared - then we don't care who else is running them 
				// Existing (now granted) lock can be shared by the requested lock  
			}
		}
		
		if (pendingGrants != null) {
			for (ResourceLease pendingGrantLease : pendingGrants) {
				if (pendingGrantLease.getLockOptions().isReentrant() && isSameRequestingThread(pendingGrantLease, requestor)) {
					// Requested lock is being requested from same lock manager/thread/pool.
					if (options.getLockMode() == LockMode.SHARED) {
						// The requested lock is being requested SHARED and the pending grant lock is REENTRANT and it is the same requesting thread- 
						// grant the lock.
						return true;
					}
					else if (options.getLockMode() == LockMode.EXCLUSIVE && pendingGrantLease.getLockOptions().getLockMode() == LockMode.EXCLUSIVE) {
						// The requested lock is being requested EXCLUSIVE and the pending grant lock is REENTRANT and it is the same requesting thread
						// and the pending grant lock is EXCLUSIVE - grant the lock.
						return true;
					}
				}
				else if (pendingGrantLease.getLockOptions().getLockMode() != LockMode.SHARED || options.getLockMode() != LockMode.SHARED) {
					// We could not grant the lock because the pending grant(s) is(are) not the same requesting thread 
					// - unless they're both SHARED, we can't (yet) grant the lock
					return false;
				}
				// If the requested and pending lock are shared - then we don't care who else is running them 
			}
		}
		
		return true;
	}

	/**
	 * Compares lock manager id and thread id; slaveLock fills the thread id with the thread's
	 * name.
	 */
	private boolean isSameRequestingThread(ResourceLease lockHolder, ILockRequestor requestor) {
		if (requestor.getLockManagerId().equals(lockHolder.getLockRequestor().getLockManagerId()) && 
			requestor.getThreadId().equals(lockHolder.getLockRequestor().getThreadId())) 
		{
			return true;
		}
		return false;
	}

	/**
	 * The three files kept in each domain's location: the target of the OS lock, the saved state,
	 * and the temporary file a save writes first.
	 */
	enum LockFileType {
		LOCK(".lock"), STATE(".lockState"), TEMP(".lockTemp");

		private String fileName;

		LockFileType(String fileName) {
			this.fileName = fileName;
		}

		public String getFileName() {
			return fileName;
		}
	}

	static class FileLockState {
		public String lockManagerId;
		public String threadId;
		public String requestId;
		public LockMode mode;

		public FileLockState(ILockRequestor requestor, LockMode mode) {
			this.lockManagerId = requestor.getLockManagerId();
			this.threadId = requestor.getThreadId();
			this.requestId = requestor.getRequestId();
			this.mode = mode;
		}

		public FileLockState(String lockManagerId, String threadId, String requestId, LockMode mode) {
			this.lockManagerId = lockManagerId;
			this.threadId = threadId;
			this.requestId = requestId;
			this.mode = mode;
		}
	}

	class LockResponse {
	}

	/**
	 * stateFileDirtyUtc is 0 while the in-memory state matches the file. lockManagerState is
	 * replaced on every election by the state reloaded from disk.
	 */
	class LockDomainState {
		private Role role;
		private ILockingDomain domain;
		private LockManagerState lockManagerState;
		private Object lockManagerStateSync = new Object();
		private long stateFileDirtyUtc = 0L;
		// Connection to the master when this lock manager is a slave for the domain
		private SocketChannel slaveSocket;

		public LockDomainState(ILockingDomain domain) {
			this.domain = domain;
		}
	}

	/**
	 * The server socket's entry has null buffers; client entries get a 9-byte header buffer and a
	 * 200-byte expanding body buffer.
	 */
	class SocketState {
		private Closeable socket;
		private SelectionKey selectionKey;
		private ByteBuffer headerBuffer;
		private IoBuffer dataBuffer;
		/**
		 * The last time (in UTC ms) of the last message arriving.  The first time it is set on socket initialise 
		 * and after each subsequent message arrives.  Its purpose is to establish a KEEPALIVE check so we can keep
		 * the connections open.
		 */
		private long lastMessageUtc;

		public SocketState(Closeable socket, SelectionKey selectionKey, ByteBuffer headerBuffer, IoBuffer dataBuffer) {
			this.socket = socket;
			this.selectionKey = selectionKey;
			this.headerBuffer = headerBuffer;
			this.dataBuffer = dataBuffer;
			this.lastMessageUtc = System.currentTimeMillis();
		}
	}

	/**
	 * The ordinal is the method byte on the wire, so both ends must use the same order; only
	 * appending keeps existing ids. Values past 127 would not fit the signed byte.
	 */
	public enum Methods {
		handshakeRequest, handshakeResponse, lockRequest, lockResponse, 
		releaseRequest, releaseResponse, waitForRequest, 
		waitForResponse, progressUpdateRequest, progressUpdateResponse,
		keepAlive;
	}

	/**
	 * requestId is the header id the reply must carry; socket lets dead-socket cleanup find the
	 * waiters to fail.
	 */
	class WaitingForResponse<T> {
		public boolean socketClosed;
		public Closeable socket;
		public int requestId;
		public T result;

		public WaitingForResponse(Closeable socket, int requestId) {
			this.socket = socket;
			this.requestId = requestId;
		}
	}

	/**
	 * 10 s of silence on a socket triggers a keepalive.
	 */
	protected static final long KEEPALIVE_INTERVAL_MS = 10000L;

	@Override
	public void addResourceLeaseCancellationListener(IResourceLeaseCancellationListener l) {
		// Created on first add; a remove before any add does nothing.
		if (cancellationListeners == null) {
			cancellationListeners = new ArrayList<IResourceLeaseCancellationListener>();
		}
		cancellationListeners.add(l);
	}

	@Override
	public void removeResourceLeaseCancellationListener(IResourceLeaseCancellationListener l) {
		if (cancellationListeners == null) {
			return;
		}
		cancellationListeners.remove(l);
	}

	/**
	 * Looking up the state may run an election as a side effect.
	 */
	public Role getRoleForResource(ILockableResource lockableResource) {
		LockDomainState state = getLockDomainState(lockableResource);
		return state.role;
	}

	/**
	 * Sets the flag and wakes the selector, so the listener leaves its loop, saves dirty states
	 * and closes its sockets. If the selector does not exist yet, the loop sees the flag on its
	 * next pass.
	 */
	@Override
	public void exit() {
		exit = true;
		// In case we're about to go into a select call..
		if (selector != null) {
			selector.wakeup();
		}
	}
}
