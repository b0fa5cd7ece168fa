package com.ralletor.pulse.api;

import com.ralletor.pulse.json.JsonStream;
import com.lanlarex.janoslib.messagepump.JsonRpcCommand;
import com.dallelor.janoslib.logger.FileLog;
import com.dallelor.janoslib.logger.LogOptions;
import com.dallelor.janoslib.logger.Logger;
import com.dallelor.janoslib.net.BytesReceivedEvent;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.EventObject;
import java.util.Hashtable;
import java.util.Json;

/**
 * This holds one TCP connection. run() feeds raw text into _jsonStream, and the thread started in
 * the constructor takes out whole JSON objects, wakes any request() waiting on that id, and passes
 * every message to listeners.
 */
public class PulseApiConnection implements Runnable {
	private static final Logger LOG = FileLog.getLog(new LogOptions("/barco_pulseApi_protocol.log"));
	private static final Logger ERROR_LOG = FileLog.getLog(new LogOptions("/barco_pulseApi_error.log"));

	private Socket _client = null;	
	private String _host = "10.241.83.154";
	private final int _port = 43731;

	private String _connectionInfomationString = null;

	private final ByteArrayOutputStream _baosOut = new ByteArrayOutputStream();
	private final DataOutputStream _dataOut = new DataOutputStream(_baosOut);
	private DataInputStream _dataIn = null;

	private Thread _thread = null;

	private final ConnectionListenerNotifier _connectionListenerNotifier = new ConnectionListenerNotifier();

	private final JsonStream _jsonStream = new JsonStream();


	/**
	 * Every sent command is recorded by id until its reply comes or the connection closes, and a
	 * waiter is only woken when the reply's id is found here.
	 */
	private final Hashtable<Integer, JsonRpcCommand> _commandsSentById = new Hashtable<>();
	/**
	 * Replies kept by id, so that a waiter gets its own reply even while other requests are
	 * answered.
	 */
	private final Hashtable<Integer, Json> _responsesById = new Hashtable<>();
	/**
	 * These are per-request locks keyed by id. A reply with no entry here falls back to the shared
	 * _responseLock.
	 */
	private Hashtable<Integer, Object> _responseLocksById = new Hashtable<>();
	private Object _responseLock = new Object();

	public PulseApiConnection() {
		//
		// set up the thread to process completed jsonrpc command objects
		//
		Thread thd = new Thread(new Runnable() {
			public void run() {
				while(true) {
					try {
						Json json = _jsonStream.getNextJson();
						if (null != json) {
							LOG.info(String.format("  --> %s", json.toString()));

							// Messages without an id wake no waiter but still reach the listeners
							// below.
							if (json.containsKey("id")) {
								int id = json.getInt("id");
								Object responseLock = _responseLock;
								
								if (_responseLocksById.containsKey(id)) {
									//
									// then caller blocked sent then waiting and we need to notify
									// that caller of response receive event
									//									
									responseLock = _responseLocksById.remove(id);
								}
								
								// The reply is stored while holding the lock and before notifyAll, so
								// a woken caller reads this message. Only a waiting request keeps it.
								synchronized(responseLock) {									
									if (_commandsSentById.containsKey(id)) {
										_commandsSentById.remove(id);
										if (_responseLock != responseLock) {
											_responsesById.put(id, json);
										}
										responseLock.notifyAll();	
									}
								}		
							}

							//
							// pass this along to our own listener.  Anytime we get ANY response
							// it goes to the event handler
							//
							new Thread(new Runnable() {
								public void run() {
									// A fresh thread per message keeps a slow listener from
									// stalling the parsing loop.
									String jsonString = json.toString();
									_connectionListenerNotifier.notifyBytesReceived(new BytesReceivedEvent(PulseApiConnection.this, jsonString.getBytes(), 0, jsonString.length()));
								}
							}).start();						
						}
					} catch (Exception ex) {
						// Errors are logged and the loop carries on, so this thread never exits.
						ERROR_LOG.error(ex);
					}
				}
			}
		});
		thd.setName(PulseApiConnection.class.getName() + "-processor");
		// As a daemon thread it does not keep the VM alive.
		thd.setDaemon(true);
		thd.start();
	}

	public PulseApiConnection setHost(String host) {
		_host = host;
		return this;
	}

	public String getConnectionInfo() {
		return _connectionInfomationString;
	}

	public void addConnectionListener(PulseApiConnectionListener listener) {
		_connectionListenerNotifier.addConnectionListener(listener);
	}

	public synchronized void connect() throws Throwable {
		try {
			// This is set before the socket opens so a failed attempt still reports host and port.
			// The local port is appended only on success.
			_connectionInfomationString = String.format("%s:%d", _host, _port);
			LOG.info(String.format("connect to %s", _connectionInfomationString));
			_connectionListenerNotifier.notifyConnectionAttempt(new EventObject(this));
			_client = new Socket(_host, _port);
			_connectionInfomationString = String.format("%s using local %d", _connectionInfomationString, _client.getLocalPort());
			LOG.info(String.format("connected to %s", _connectionInfomationString));
			_dataIn = new DataInputStream(_client.getInputStream());
			// The reader starts only after _dataIn exists, because run() reads from it at once.
			_thread = new Thread(this);
			_thread.setName(getClass().getName());
			_thread.setDaemon(true);
			_thread.start();
			_connectionListenerNotifier.notifyConnectionEstablished(new EventObject(this));
		} catch (Exception ex) {
			close();
			// Every failure closes the socket and surfaces as UnableToConnectException, with the
			// original exception as its cause.
			throw new UnableToConnectException(_host, _port).initCause(ex);
		}
	}

	public void close() {
		close(false);
	}

	public void close(boolean graceful) {
		Socket client = _client;
		// A null _client ends the run() loop and makes send() throw NotConnectedException. It is
		// cleared before listeners hear of the close, since a listener may connect again at once.
		_client = null;
		try {
			if (null != client) {
				LOG.info(String.format("closing connection to %s", _connectionInfomationString));
				client.close();
				// Commands still unanswered get no reply on this link, so waiting requests are woken.
				_commandsSentById.clear();
				for (Object responseLock : _responseLocksById.values().toArray()) {
					synchronized(responseLock) {
						responseLock.notifyAll();
					}
				}
				// Listeners hear of the close only when a socket was actually open.
				_connectionListenerNotifier.notifyConnectionClosed(new EventObject(this));
			}
		} catch (IOException ex) {
			ERROR_LOG.error("error closing socket", ex);
		}
	}

	public void run() {
		byte[] buffer = new byte[1024];

		try {
			while(null != _client) {
				// throws an exception if we read -1 (IOException)
				int bytesRead = _dataIn.read(buffer);
				if (-1 == bytesRead) {
					// End of stream is treated as an error so the catch below closes the
					// connection.
					throw new IOException();
				}
				else {
					try {
						// convert the bytes to a string
						String asciiData = new String(buffer, 0, bytesRead);
						LOG.info(String.format("<-- %d bytes: %s", bytesRead, asciiData));
						// A read may stop mid-message or hold several messages, so the text is
						// collected here rather than parsed.
						_jsonStream.append(asciiData);						
					} catch (Exception ex) {
						// doing this so we don't mess up the state of the input stream
						LOG.error("error processing read bytes", ex);
					}		
				}	
			}
		} catch (Exception ex) {
			close();			
			ERROR_LOG.error("error in run()", ex);
		}
	}

	public void send(JsonRpcCommand jsonRpcCommand) {
		if (null == _client) {
			throw new NotConnectedException();
		}
		String jsonString = jsonRpcCommand.toString();
		// The id is registered before writing so that a fast reply is recognised.
		_commandsSentById.put(jsonRpcCommand.getId(), jsonRpcCommand);
		try {
			// This stops concurrent senders from interleaving bytes or reusing the buffer at the
			// same time.
			synchronized(_baosOut) {
				_baosOut.reset();
				_dataOut.write(jsonString.getBytes());				
				byte[] outBytes = _baosOut.toByteArray();				
				LOG.info(String.format("<--   %s", jsonString));
				_client.getOutputStream().write(outBytes);
				_client.getOutputStream().flush();
			}
		} catch (Exception ex) {
			ERROR_LOG.error(String.format("error sending: %s", jsonString), ex);
			// A send failure closes the connection and logs it; the caller gets no exception, and a
			// request waits for no reply.
			_commandsSentById.remove(jsonRpcCommand.getId());
			close();
		}
	}

	/**
	 * This blocks until the processor thread notifies the lock for this command's id, then returns
	 * the reply with this command's id; null when the send fails or the connection closes first.
	 */
	public Json request(JsonRpcCommand jsonRpcCommand) {
		Object responseLock = new Object();
		_responseLocksById.put(jsonRpcCommand.getId(), responseLock);		
		// the lock is held while sending, so a fast response can't notify before the wait
		synchronized(responseLock) {			
			send(jsonRpcCommand);
			try {
				while (_commandsSentById.containsKey(jsonRpcCommand.getId())) {
					responseLock.wait();
				}
			} catch (InterruptedException ex) {
				ERROR_LOG.error(String.format("error blocking on sending %s", jsonRpcCommand.getJson().toString()), ex);
			} 
			_responseLocksById.remove(jsonRpcCommand.getId());
			return _responsesById.remove(jsonRpcCommand.getId());
		}
	}
}
