// Replacement for the XDC mixed-mode decoder: decodes a logger's packets from run mode and from
// LoggerBuf reads, and passes on each record once.
package xdc.rta;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class MixedDecoder {

	private final Decoder decoder;
	private final int numLoggers;
	/** The highest serial returned so far, for each logger. */
	private final HashMap<Integer, Long> lastSerial = new HashMap<Integer, Long>();

	public MixedDecoder(Decoder decoder, int numLoggers) {
		this.decoder = decoder;
		this.numLoggers = numLoggers;
	}

	/**
	 * Returns the whole records past the highest serial already returned for the logger, in serial
	 * order; empty slots (serial 0) are dropped. A LoggerBuf packet's id is numLoggers + index.
	 */
	public synchronized HostEvent[] decode(byte[] buffer, int offset, int length, int loggerId) {
		int logger = loggerId >= numLoggers ? loggerId - numLoggers : loggerId;
		Long last = lastSerial.get(logger);
		long highest = last == null ? 0 : last;
		int recSize = decoder.getTargetEventRecSize();
		ArrayList<HostEvent> events = new ArrayList<HostEvent>();
		for (int pos = offset; pos + recSize <= offset + length; pos += recSize) {
			HostEvent e = decoder.apply(buffer, pos);
			if (e.sequenceNum > highest) events.add(e);
		}
		Collections.sort(events, new Comparator<HostEvent>() {
			public int compare(HostEvent a, HostEvent b) {
				return Long.compare(a.sequenceNum, b.sequenceNum);
			}
		});
		if (!events.isEmpty()) lastSerial.put(logger, events.get(events.size() - 1).sequenceNum);
		return events.toArray(new HostEvent[0]);
	}
}
