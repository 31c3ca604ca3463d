package ti.rta;

import com.ti.debug.engine.scripting.DebugSession;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * The test's side of the target: a program image with its .rta.xml, records and packets as the
 * target lays them out (little-endian 32-bit words), and the events a collector yields.
 */
class Target {

	/**
	 * The metadata is expected beside the program; MetaDataTest checks getFileName ends with this
	 * name.
	 */
	static final String XML = "app.rta.xml";

	/** Writes a 1 KiB program image and the given metadata beside it; returns the session. */
	static DebugSession session(String xml, int platform) throws Exception {
		File dir = Files.createTempDirectory("rta").toFile();
		File program = new File(dir, "app.out");
		// Zeros stand for empty memory. The highest slot used, APP + 240, fits within 1024 bytes.
		Files.write(program.toPath(), new byte[1024]);
		Files.write(new File(dir, XML).toPath(), xml.getBytes("UTF-8"));
		return new DebugSession(program.getPath(), platform);
	}

	/** The sample metadata. */
	static String xml() throws Exception {
		// The path is relative to the working directory.
		return new String(Files.readAllBytes(Paths.get("test-classes", XML)), "UTF-8");
	}

	static DebugSession session() throws Exception {
		return session(xml(), 0);
	}

	static byte[] words(long... words) {
		java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(4 * words.length).order(ByteOrder.LITTLE_ENDIAN);
		// The cast keeps the low 32 bits, so -5 is stored as two's complement.
		for (long w : words) b.putInt((int) w);
		return b.array();
	}

	static byte[] record(long serial, int event, int module, long timestamp, long... args) {
		// Twelve words: timestamp high, timestamp low, serial, event and module, then at most
		// eight args. More than eight throws.
		long[] w = new long[12];
		w[0] = timestamp >>> 32;
		w[1] = timestamp;
		w[2] = serial;
		// Event 2 and module 2 give 0x20002.
		w[3] = event << 16 | module;
		System.arraycopy(args, 0, w, 4, args.length);
		return words(w);
	}

	static byte[] packet(int logId, byte[]... records) {
		// The header is the logger id, then 48 bytes per record.
		byte[] packet = words(logId, 48 * records.length);
		for (byte[] r : records) packet = concat(packet, r);
		return packet;
	}

	static byte[] concat(byte[] a, byte[] b) {
		byte[] c = java.util.Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, c, a.length, b.length);
		return c;
	}

	/** Writes records into target memory at the address. */
	static void store(DebugSession session, long address, byte[]... records) throws Exception {
		try (RandomAccessFile image = new RandomAccessFile(session.symbol.getSymbolFileName(), "rw")) {
			// The address is a byte offset into the program file.
			image.seek(address);
			for (byte[] r : records) image.write(r);
		}
	}

	/** Reads the collector's packets for up to two seconds, or until count events came. */
	static List<String> events(RTAFactory factory, XDCDataCollector dc, int count) throws Exception {
		XDCDecoder decoder = factory.getDecoder();
		List<String> events = new ArrayList<String>();
		long deadline = System.currentTimeMillis() + 2000;
		// On timeout it returns fewer than count events, which lets tests assert that nothing more
		// came.
		while (events.size() < count && System.currentTimeMillis() < deadline) {
			if (dc.available() == 0) {
				Thread.sleep(20);
				continue;
			}
			// Assumes 4-byte words, unlike RtaHost, which asks the metadata for the size.
			byte[] header = new byte[8];
			dc.read(header, 0, 8);
			int logId = (int) decoder.decodeBytes(header, 0, 4, true);
			byte[] payload = new byte[(int) decoder.decodeBytes(header, 4, 4, true)];
			dc.read(payload, 0, payload.length);
			for (int off = 0; off < payload.length; off += 48) {
				events.add(factory.getMetaData().getLoggerNames()[logId] + "#"
					+ decoder.decode(logId, payload, off).getSequenceNum());
			}
		}
		return events;
	}
}
