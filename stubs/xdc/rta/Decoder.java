// Replacement for the XDC event decoder: converts between event records in target memory layout
// (12 words: timestamp high and low, serial, eventId << 16 | moduleId, 8 arguments) and HostEvents.
package xdc.rta;

import xdc.rov.TargetDecoder;
import xdc.rov.TargetEncoder;

public class Decoder {

	private final MetaData meta;
	private final int word;
	private final TargetDecoder dec;
	private final TargetEncoder enc;

	public Decoder(MetaData meta) {
		this.meta = meta;
		this.word = meta.getTargetArgSize();
		this.dec = new TargetDecoder(meta.getEndianess(), meta.getBitsPerChar());
		this.enc = new TargetEncoder(meta.getEndianess(), meta.getBitsPerChar());
	}

	public HostEvent apply(byte[] buffer, int offset) {
		HostEvent e = new HostEvent(meta);
		e.timestamp = (decodeBytes(buffer, offset, word, false) << (8 * word))
			| decodeBytes(buffer, offset + word, word, false);
		e.sequenceNum = decodeBytes(buffer, offset + 2 * word, word, false);
		long event = decodeBytes(buffer, offset + 3 * word, word, false);
		e.eventId = (int) (event >>> 16);
		e.moduleId = (int) (event & 0xffff);
		for (int i = 0; i < e.args.length; i++) {
			e.args[i] = (int) decodeBytes(buffer, offset + (4 + i) * word, word, true);
		}
		return e;
	}

	public void encode(HostEvent e, byte[] buffer, int offset) {
		encodeArg(buffer, offset, e.timestamp >>> (8 * word), word);
		encodeArg(buffer, offset + word, e.timestamp, word);
		encodeArg(buffer, offset + 2 * word, e.sequenceNum, word);
		encodeArg(buffer, offset + 3 * word, ((long) e.eventId << 16) | e.moduleId, word);
		for (int i = 0; i < e.args.length; i++) {
			encodeArg(buffer, offset + (4 + i) * word, e.args[i], word);
		}
	}

	public long decodeBytes(byte[] buffer, int offset, int size, boolean signed) {
		return dec.decodeBytes(buffer, offset, size, signed);
	}

	public void encodeArg(byte[] buffer, int offset, long value, int size) {
		enc.encodeBytes(buffer, offset, value, size);
	}

	public int getTargetEventRecSize() {
		return meta.getTargetEventRecSize();
	}
}
