package ti.rta;

import com.ti.dvt.rta.interfaces.IDataCollector;
import com.ti.rta.util.ByteBuffer;

import java.io.IOException;

import xdc.rta.Decoder;
import xdc.rta.HostEvent;
import xdc.rta.MetaData;
import xdc.rta.MixedDecoder;

public class XDCDataCollector implements IDataCollector, IEventListener {

	IDataCollector dc;
	IEventListener listener;
	MetaData meta;
	MixedDecoder mixedDec;
	Decoder decoder;
	ByteBuffer data;
	int numLoggers;
	
	public XDCDataCollector(IDataCollector dc, IEventListener listener,
		MetaData meta, MixedDecoder mixedDec, Decoder decoder, int numLoggers) {
		this.dc = dc;
		this.listener = listener;
		this.meta = meta;
		this.mixedDec = mixedDec;
		this.decoder = decoder;
		this.numLoggers = numLoggers;
		this.data = new ByteBuffer();
	}

	public void initialize() throws Exception {
		dc.initialize();
	}

	public void close() throws IOException{}


	public void onHalt() {
		listener.onHalt();
	}

	public void onRun() {
		listener.onRun();
	}

	public void setAutoRefreshEnabled(boolean state) {
		listener.setAutoRefreshEnabled(state);
	}

	public void refreshNow() {
		listener.refreshNow();
	}

	/**
	 * available first pulls and filters at most one packet from the wrapped collector, so the
	 * count grows only as callers poll.
	 */
	public int available() throws IOException {
		RTAFactory.debugPrint("XDCDataCollector.available called.");
		retrieveData();
		int avail = data.available();
		RTAFactory.debugPrint("XDCDataCollector.available returning "+
			avail);
		return avail;
	}

	public int read(byte[] buffer, int offset, int length) throws IOException {
		RTAFactory.debugPrint("XDCDataCollector.read called with length "+
			length);
		// Refuses short reads entirely rather than returning fewer bytes than requested.
		if (data.available() < length)
			throw new IOException(
				"DataCollector.read - More data requested than is available.");
		return data.read(buffer, offset, length);
	}

	/**
	 * Expects a header of two getTargetArgSize() fields, logger ID then payload length, followed
	 * by that many payload bytes. Both are read whole, waiting for bytes still on their way.
	 */
	private void retrieveData() throws IOException {
		RTAFactory.debugPrint("    XDCDataCollector calling MixedModeDC.available");
		int available = dc.available();
		if (available == 0) {
			return;
		}
		HostEvent[] events;
		// Retrieve header from DC
		int hdrFldSize = meta.getTargetArgSize();
		int hdrSize = 2 * hdrFldSize;
		byte[] header = new byte[hdrSize];
		RTAFactory.debugPrint("    XDCDataCollector reading packet header");
		readFully(header, hdrSize);

		// Decode interesting header info
		int loggerId = (int) decoder.decodeBytes(header, 0, hdrFldSize, true);
		int numBytes = (int) decoder.decodeBytes(header, hdrFldSize,
				hdrFldSize, true);
		// Sometimes we get 0-byte logs, so check and exit if that's the case
		if (numBytes == 0) {
			RTAFactory.debugPrint("!!! Received packet with numBytes = 0 !!!");
			return;
		}
		RTAFactory.debugPrint("    XDCDataCollector reading packet data, "
				+ numBytes + " bytes.");

		// Read and decode the events
		byte[] buffer = new byte[numBytes];
		readFully(buffer, numBytes);
		events = mixedDec.decode(buffer, 0, numBytes, loggerId);

		// Nothing to pass on if no events were decoded
		if (events.length == 0) {
			return;
		}

		// The logger ID is offset by the number of loggers for
		// LoggerBuf packets
		if (loggerId >= numLoggers)
			loggerId = loggerId - numLoggers;

		// Encode the events and size field
		byte[] filtBuffer = encodeEvents(decoder, events, loggerId);
		RTAFactory.debugPrint("    XDCDataCollector, after filtering, putting "
				+ filtBuffer.length + " bytes.");
		try {
			data.put(filtBuffer);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	private void readFully(byte[] buffer, int length) throws IOException {
		for (int off = 0; off < length; ) {
			off += dc.read(buffer, off, length - off);
		}
	}

	/**
	 * The output size field counts the re-encoded records, not the input bytes. Three events with
	 * a 16-byte record size give a payload of 48.
	 */
	private byte[] encodeEvents(Decoder decoder, HostEvent[] events, int logId) {
		int recSize = decoder.getTargetEventRecSize();
		int payloadSize = events.length * recSize;
		int hdrFldSize = meta.getTargetArgSize();
		int hdrSize = 2 * hdrFldSize;
		byte[] buffer = new byte[payloadSize + hdrSize];
		decoder.encodeArg(buffer, 0, logId, hdrFldSize);
		decoder.encodeArg(buffer, hdrFldSize, payloadSize, hdrFldSize);
		int offset = hdrSize;
		for (int i = 0; i < events.length; i++) {
			decoder.encode(events[i], buffer, offset);
			offset += recSize;
		}
		return buffer;
	}

	public void stop() throws Exception{}

	public void terminate() throws Exception {
		dc.terminate();
	}

}
