package ti.rta.emac;

import com.ti.rta.util.ByteBuffer;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;

import xdc.rta.IControlTransport;

/**
 * EMAC implementation of IControlTransport
 */
public class ControlTransport implements IControlTransport, Runnable {
	
	/**
	 * Bound to the same port number that commands are sent to, so replies must come back to that
	 * local port.
	 */
	private DatagramSocket socket;
	private InetAddress address;
	private int port = 1234;
	private ByteBuffer respBuf;

	/**
     * Creates an EMAC ControlTransport with the given inet address and port number.
     *  
     * @param address  InetAddress of the target
     * @param port     UDP port number of the target
     * @throws SocketException if the local port cannot be bound
     */
	public ControlTransport(InetAddress address, int port) throws SocketException {
		
		this.address = address;
		// Used both as the local bind port and as the destination port in write().
		this.port = port;
		
        try {
			socket = new DatagramSocket(port);
		} catch (SocketException e) {
			System.out.println("Caught exception creating socket: " + e);
			throw e;
		}
		
        // Filled by the receiver thread in run() and drained by available() and read() on the
        // caller's thread.
        this.respBuf = new ByteBuffer();
	}
	
	/**
	 * Starts the thread that receives responses from the target.
	 * 
	 * @throws Exception
	 */
    public void initialize() throws Exception {
    	// The thread is never kept or joined; it ends only when receive() throws, for example
    	// after terminate() closes the socket.
    	Thread t = new Thread(this);
    	t.start();
    }
    
    /**
     * Not supported by the EMAC transport.
     * 
     * @param symbol  symbol name
     * 
     * @throws Exception always
     */
    public long getAddress(String symbol) throws Exception {
    	throw new Exception("Unimplemented API!!!");
    }
    
    /**
     * Returns the number of 8-bit bytes available in the response buffer.
     * This buffer contains the command response bytes from the target
     * machine, if any such responses were sent.
     * 
     * @return available response bytes
     * 
     * @throws IOException
     */
    public int available() throws IOException {
    	return respBuf.available();
    }
    
    /**
     * Reads response data from the target into the specified buffer.
     * 
     * @param buffer 	the buffer in which to place the response data
     * @param offset 	the destination offset in the buffer
     * @param count 	the total number of 8-bit bytes to read
     * @param timeout 	ignored for the EMAC implementation
     * 
     * @returns the actual number of 8-bit bytes read
     * 
     * @throws IOException
     */
    public int read(byte[] buffer, int offset, int count, int timeout) throws IOException {
    	return respBuf.read(buffer, offset, count);
    }
    
	/**
     * Closes the socket.
     * 
     * @throws Exception
     */
    public void terminate() throws Exception {
    	socket.close();
    }
    
    /**
     * Sends command data to the target.
     * 
     * @param buffer 	the buffer containing the command data to be sent
     * @param offset 	the offset in the buffer where command data starts
     * @param length 	the total number of 8-bit bytes in command data
     * 
     * @throws IOException
     */
    public void write(byte[] buffer, int offset, int length) throws IOException {

    	byte[] buf;
    	
    	// Send the whole buffer as is, or copy out the requested range.
    	if (buffer.length == length) {
    		buf = buffer;
    	}
    	else {
    		// A copy is needed because the packet is built from index 0 of buf using buf.length.
    		buf = new byte[length];
    		System.arraycopy(buffer, offset, buf, 0, length);
    	}
  	
    	DatagramPacket packet = new DatagramPacket(buf, buf.length, address, port);
    	
		System.out.println("Sending command packet to " +
				address +
				":" + port + "...");
		socket.send(packet);
		System.out.println("Packet sent.");
		
    }
    
    public void run() {
    	System.out.println("ResponseReader started...");
    	while (true) {
    		
    		// Receive a 12-byte response packet from the target
    		byte[] rcvBuf = new byte[12];
    		// A response longer than 12 bytes is truncated by receive(); a shorter one still puts
    		// all 12 bytes into respBuf, trailing zeros included.
    		DatagramPacket packet = new DatagramPacket(rcvBuf, rcvBuf.length);
    		
    		try {
				socket.receive(packet);
			} catch (IOException e) {
				System.out.println("Caught exception receiving packet: " + e);
				// Closing the socket in terminate() lands here and ends the reader thread.
				return;
			}

    		System.out.println("Control received response packet.");
    		
    		// Put the packet data bytes in the buffer
    		try {
    			// The full 12-byte array is queued regardless of packet.getLength().
    			respBuf.put(rcvBuf);
			} catch (InterruptedException e) {
				System.out.println("Caught exception putting data in ByteBuffer: " + e);
			}
    		
    	}
    }
   

}
