package ti.rta.emac;

import com.ti.rta.util.ByteBuffer;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

import xdc.rov.TargetDecoder;
import xdc.rov.TargetType;
import xdc.rta.Control;
import xdc.rta.IDataTransport;

/**
 * EMAC implementation of IDataTransport
 */
public class DataTransport implements IDataTransport, Runnable {
	
	private DatagramSocket socket;
	private InetAddress address;
	private int port;
	
	private ByteBuffer bBuf;
	private Control control;

    /**
     * Creates an EMAC DataTransport with the given inet address and port number.
     *  
     * @param address  InetAddress of the target
     * @param port     UDP port number of the target
     * @param control  control used to start the transfer
     * @throws SocketException if the local port cannot be bound
     */
	public DataTransport(InetAddress address, int port, Control control) throws SocketException {
		
		this.address = address;
		this.port = port;
		this.control = control;
		
		try {
			// Binds the same local port number it uses as the target port, as the EMAC
			// ControlTransport does.
			socket = new DatagramSocket(port);
		} catch (SocketException e) {
			System.out.println("Caught exception creating socket: " + e);
			throw e;
		}
		
		this.bBuf = new ByteBuffer();
	}
	
	/**
	 * Reads the first line of a fixed file as a host name; any failure is only printed, so a
	 * missing file throws NullPointerException when the reader is built, and a failed lookup
	 * returns null.
	 */
	private InetAddress readIpAddrFromFile() {
		
		FileInputStream fis = null;
		try {
			fis = new FileInputStream("C:/UdpConfiguration.txt");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		BufferedReader reader = new BufferedReader(new InputStreamReader(fis));
		String ipAddr = "";
		try {
			ipAddr = reader.readLine();
		} catch (IOException e) {
			e.printStackTrace();
		}

		InetAddress addr = null;
		try {
			addr = InetAddress.getByName(ipAddr);
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}

		return addr;
	}

	/**
	 * Callback for startTransfer(); it only logs done() and ignores errors and responses.
	 */
	public class Acknowledgment implements Control.IControlResponse {
		public void done() {
			System.out.println("DataTransport received acnowledgement of 'start transfer'!");
		}

		public void setError(String errorMessage) {
		}

		public void setResponse(Object response) {
		}

		public void setResponseType(Class<?> klass) {
		}
	}

	/**
     * Starts up the data collector and asynchronous reception of data.
     * 
     * @throws Exception
     */
    public void initialize() throws Exception {
        	    	    	
    	System.out.println("Initializing the EMAC DataCollector");
    	
    	// The transfer is requested before the reader thread starts, so packets arriving in
    	// between wait in the socket's receive buffer or are lost if it fills.
    	control.startTransfer(new Acknowledgment());
    	
    	Thread t = new Thread(this);
    	t.start();
    }
    
    /**
     * Returns the number of 8-bit bytes available on the data stream.
     * 
     * @return available response bytes
     * 
     * @throws IOException
     */
    public int available() throws IOException {
    	return bBuf.available();
    }
    
    /**
     * Reads data from the target into the specified buffer.
     * Returns the number of 8-bit bytes read;
     * 
     * @param buffer 	the buffer in which to place the data
     * @param offset 	the destination offset in the buffer
     * @param length 	the total number of 8-bit bytes to read
     * 
     * @throws IOException
     */
    public int read(byte[] buffer, int offset, int length) throws IOException {
    	return bBuf.read(buffer, offset, length);
    }
    
    /*
     * Read with timeout is not implemented; always returns 0.
     *
     * @see xdc.rta.IDataTransport#read(byte[], int, int, int)
     */
    public int read(byte[] buffer, int offset, int count, int timeout) throws IOException {
    	return 0;
    }
   
    /*
     * @see xdc.rta.IDataTransport#terminate()
     */
    public void terminate() throws Exception {
        socket.close();
    }
    
    /*
     * @see xdc.rta.IDataTransport#stop()
     */
    public void stop() throws Exception {
    }
    
    /*
     * @see xdc.rta.IDataTransport#close()
     */
    public void close() throws IOException {
    }

    /*
     * Thread that continuously receives data to be buffered.
     */
    public void run() {
    	System.out.println("DataReader started...");

    	// One receive array is reused for every packet; each accepted packet is copied out before
    	// the next receive overwrites it.
    	byte[] rcvBuf = new byte[4096];

    	// Header fields are decoded as little-endian 32-bit values with 8-bit bytes.
    	TargetDecoder dec = new TargetDecoder(TargetType.Endianess.LITTLE, 8);

    	while (true) {
    		
        	DatagramPacket packet = new DatagramPacket(rcvBuf, rcvBuf.length);
        	try {
				socket.receive(packet);
			} catch (IOException e) {
				System.out.println("Caught exception receiving packet: " + e);
				return;
			}
        	
        	/*
        	 * Packet header: 4-byte source log id, then 4-byte
        	 * payload size in bytes, followed by the payload.
        	 */
        	
        	int rtaPacketSize = (int) dec.decodeBytes(rcvBuf, 4, 4, false);
        	int logId = (int) dec.decodeBytes(rcvBuf, 0, 4, false);
        	
        	// Add 8 bytes for the size and source fields;
        	rtaPacketSize += 8; 
        	
        	// A declared size near Integer.MAX_VALUE overflows when 8 is added and becomes
        	// negative, which the size < 8 check rejects; a size beyond the received length is
        	// also rejected, so the copy below stays in bounds.
        	if (rtaPacketSize < 8 || rtaPacketSize > packet.getLength()) {
        		System.out.println("Dropping packet from log " + logId + ": declared size "
        				+ rtaPacketSize + " does not match received length " + packet.getLength());
        		continue;
        	}
        	
        	System.out.println("Rcvd packet from log " + logId + ", size = " + rtaPacketSize
        			+ ", (" + (rtaPacketSize - 8) / 48 + " records)");

        	byte[] rtaPacket = new byte[rtaPacketSize];
        	// Trailing bytes past the declared size are discarded; the 8-byte header is kept in
        	// the buffered packet.
        	System.arraycopy(rcvBuf, 0, rtaPacket, 0, rtaPacketSize);

    		// Put the data packet in the buffer
        	try {
				bBuf.put(rtaPacket);
			} catch (InterruptedException e) {
				System.out.println("Caught exception putting data in ByteBuffer: " + e);
			}
        	
    	}
    }

}
