package ti.rta;

import com.ti.dvt.rta.interfaces.IDataCollector;

import java.io.IOException;

import xdc.rta.IDataTransport;

/**
 * The Entity utilizing this Class should call this class's
 * available() method to see if there are log messages waiting
 * to be processed, and then call the read() method when it wants
 * to do so.
 * 
 * Upon being called by the Entity, this class will call read() on
 * its IDataTransport object, where it gets the data it sends back
 * to its Entity to use in decoding.
 */
public class RunModeDataCollector implements IDataCollector{

	/**
	 * Every call except close and stop delegates to this transport, so it must be non-null before
	 * any of them run.
	 */
	IDataTransport data;

	public RunModeDataCollector(IDataTransport data) {
		this.data = data;
	}

	/**
	 * Determines how much data is available to be read.
	 * 
	 * @return the number of bytes available from the data transport
	 */
	public int available() throws IOException {
		return data.available();
	}

	public void initialize() throws Exception {
		// Exceptions from the transport's initialize are caught and printed here, so the caller is
		// never told that initialization failed.
		try {
			data.initialize();
		} catch (Exception e) {
			System.out
					.println("Caught exception calling data.initialize: " + e);
			e.printStackTrace();
		}
	}
	
	/**
	 * Passes straight through to the transport; the return value is whatever count the transport
	 * reports for this read.
	 */
	public int read(byte[] buffer, int offset, int length) throws IOException {
		return data.read(buffer, offset, length);
	}

	public void terminate() throws Exception {
		data.terminate();
	}
	
	public void close() throws IOException{}

	public void stop() throws Exception{}

}
