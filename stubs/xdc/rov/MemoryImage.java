// Stand-in for target memory: the program file is the memory image, and an address is an offset in it.
// Each read takes the file as it is now.
package xdc.rov;

import java.io.IOException;
import java.io.RandomAccessFile;

public class MemoryImage {

	/** Thrown by reads while the abort flag is set. */
	public static class AbortedException extends Exception {
		public AbortedException() {
			super("Memory read aborted");
		}
	}

	private final String imageFile;
	private volatile boolean abort = false;

	public MemoryImage(String imageFile) {
		this.imageFile = imageFile;
	}

	public void setAbortFlag(boolean abort) {
		this.abort = abort;
	}

	public byte[] readBytes(long address, int length) throws AbortedException, IOException {
		if (abort) throw new AbortedException();
		byte[] bytes = new byte[length];
		try (RandomAccessFile in = new RandomAccessFile(imageFile, "r")) {
			in.seek(address);
			in.readFully(bytes);
		}
		return bytes;
	}
}
