package com.valdaza.ibooth;

import com.dallelor.janoslib.logger.FileLog;
import com.dallelor.janoslib.logger.LogOptions;
import com.dallelor.janoslib.logger.Logger;
import com.dallelor.janoslib.system.Application;

import java.io.IOException;
import java.net.Socket;

/**
 * This reads newline-terminated text from one socket on its own daemon thread and logs each line.
 */
class AsciiCommandClient implements Runnable {
	private static final Logger LOG = FileLog.getLog(new LogOptions(String.format("/%s_AsciiCommandClient.log", Application.getAppName())));
	
	private final Socket _socket;
	private final StringBuffer _stringBuffer = new StringBuffer();
	
	private Thread _thread = null;
	
	public AsciiCommandClient(AsciiCommandServer asciiCommandServer, Socket socket) {
		_socket = socket;		
	}	
	
	/**
	 * Repeated calls start at most one thread.
	 */
	public void start() {
		if (null == _thread) {
			_thread = new Thread(this);
			_thread.setName(getClass().getName());
			_thread.setDaemon(true);
			_thread.start();
		}
	}
	
	public void run() {
		byte[] buffer = new byte[1024];

		try {
			while(null != _socket) {
				// throws an exception if we read -1 (IOException)
				int bytesRead = _socket.getInputStream().read(buffer);
				if (-1 == bytesRead) {
					throw new IOException();
				}
				else {
					try {
						// convert the bytes to a string
						String asciiData = new String(buffer, 0, bytesRead);
						// A partial line stays in the buffer until a later read brings its
						// newline.
						_stringBuffer.append(asciiData);
						
						// is there a newline in that?	
						int lfPos = -1;
						// One read can hold several lines. For example, "a\nb\n" yields a and then
						// b and leaves the buffer empty.
						while(-1 != (lfPos = _stringBuffer.indexOf("\n"))) {							
							// extract the string
							String message = _stringBuffer.substring(0, lfPos);
							// remove from the buffer and the newline
							_stringBuffer.delete(0, lfPos + 1);
							processMessage(message);							
						}
					} catch (Exception ex) {
						// doing this so we don't mess up the state of the input stream
						LOG.error("error processing read bytes", ex);
					}		
				}	
			}
		} catch (Exception ex) {
			try {
				// A read error or end of stream closes the socket, which ends this client.
				_socket.close();				
			} catch (IOException ex1) {
			}
			LOG.error("error in run()", ex);
		}
	}

	private void processMessage(String message) {	
		try {
			LOG.info("command client received: " + message);			
		} catch (Exception ex) {
			LOG.error("error processing read bytes", ex);
		}
	}
}
