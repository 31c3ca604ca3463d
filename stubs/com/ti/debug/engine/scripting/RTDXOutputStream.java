// Stand-in for an RTDX output channel: what is written on channel N is appended to the file rtdxN.out
// in the working directory, where the target reads it.
package com.ti.debug.engine.scripting;

import java.io.FileOutputStream;
import java.io.IOException;

public class RTDXOutputStream {

	private final RTDXSession session;
	private final int channel;

	public RTDXOutputStream(RTDXSession session, int channel) {
		this.session = session;
		this.channel = channel;
	}

	public void write(byte[] b, int off, int len) throws IOException {
		try (FileOutputStream out = new FileOutputStream("rtdx" + channel + ".out", true)) {
			out.write(b, off, len);
		}
		session.log("channel " + channel + " out: " + len + " bytes");
	}

	public void close() throws IOException {
	}
}
