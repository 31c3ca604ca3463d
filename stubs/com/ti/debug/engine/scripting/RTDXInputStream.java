// Stand-in for an RTDX input channel: what the target sent on channel N is the file rtdxN.in in the
// working directory, which the target appends to; the stream reads it from the start.
package com.ti.debug.engine.scripting;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class RTDXInputStream {

	private final RTDXSession session;
	private final int channel;
	private final File file;
	private long position = 0;

	public RTDXInputStream(RTDXSession session, int channel) {
		this.session = session;
		this.channel = channel;
		this.file = new File("rtdx" + channel + ".in");
	}

	public synchronized int available() throws IOException {
		return (int) Math.max(0, file.length() - position);
	}

	/** Reads what is there, up to len bytes. */
	public synchronized int read(byte[] b, int off, int len) throws IOException {
		int n = Math.min(len, available());
		if (n == 0) return 0;
		try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
			in.seek(position);
			in.readFully(b, off, n);
		}
		position += n;
		session.log("channel " + channel + " in: " + n + " bytes");
		return n;
	}

	/** Waits up to timeout milliseconds for len bytes, then reads what is there, up to len. */
	public int read(byte[] b, int off, int len, int timeout) throws IOException {
		long deadline = System.currentTimeMillis() + timeout;
		while (available() < len && System.currentTimeMillis() < deadline) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				break;
			}
		}
		return read(b, off, len);
	}

	public void close() throws IOException {
	}
}
