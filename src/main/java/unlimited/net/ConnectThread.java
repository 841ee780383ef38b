/*
 * Opens a TCP socket on a separate thread so the caller can stop waiting after a timeout.
 * connectWithTimeout starts the thread, waits for it with join, then reads the socket or error
 * that run stored in the fields.
 */
package unlimited.net;

import java.io.IOException;
import java.net.Socket;

public class ConnectThread implements Runnable{

	private String host;
	private int port;
	private Socket socket;
	private IOException connectError = null;
	private boolean failed = false;

	public ConnectThread(String host, int port){
		socket = null;
		this.host = host;
		this.port = port;
	}

	/**
	 * timeout is in milliseconds and goes to Thread.join, so 0 means wait until the connect
	 * attempt ends.
	 */
	public static Socket connectWithTimeout(String host, int port, int timeout)
	throws IOException{
		ConnectThread ct = new ConnectThread(host, port);
		Thread t = new Thread(ct);
		t.start();
		
		try{
			// Wait for connection
			t.join(timeout);
		}catch (InterruptedException e){
			// Restores the interrupt flag, then falls through to the checks, which throw the
			// timeout IOException if no socket was set yet.
			Thread.currentThread().interrupt();
		}
		
		if (ct.isFailed()){
			// Connection attempt failed
			throw ct.getConnectError();
		}else if (ct.getSocket() == null){
			// Connection timeout
			throw new IOException("Socket connect timout");
		}
		
		return ct.getSocket();
	}

	public void run(){
		try{
			socket = new Socket(host, port);
		}catch (IOException e){
			connectError = e;
			failed = true;
		}
	}

	public boolean isFailed(){
		return failed;
	}

	public IOException getConnectError(){
		return connectError;
	}

	public Socket getSocket(){
		return socket;
	}
}
