// Replacement for the RTA host's byte buffer: a thread-safe byte FIFO whose reads never block.
package com.ti.rta.util;

import java.util.Arrays;

public class ByteBuffer {

	private byte[] data = new byte[1024];
	private int count = 0;

	public synchronized void put(byte[] bytes) throws InterruptedException {
		if (count + bytes.length > data.length) {
			data = Arrays.copyOf(data, Math.max(2 * data.length, count + bytes.length));
		}
		System.arraycopy(bytes, 0, data, count, bytes.length);
		count += bytes.length;
	}

	public synchronized int available() {
		return count;
	}

	/**
	 * Takes at most length bytes, as many as there are, and returns how many it took.
	 */
	public synchronized int read(byte[] buffer, int offset, int length) {
		int n = Math.min(length, count);
		System.arraycopy(data, 0, buffer, offset, n);
		System.arraycopy(data, n, data, 0, count - n);
		count -= n;
		return n;
	}
}
