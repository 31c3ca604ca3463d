// Replacement for the XDC target decoder: reads a value of size bytes in the target's byte order.
package xdc.rov;

public class TargetDecoder {

	private final TargetType.Endianess endian;

	/** bitsPerChar is kept for the callers; a char is taken to be an 8-bit byte. */
	public TargetDecoder(TargetType.Endianess endian, int bitsPerChar) {
		this.endian = endian;
	}

	public long decodeBytes(byte[] buffer, int offset, int size, boolean signed) {
		long value = 0;
		for (int i = 0; i < size; i++) {
			int index = endian == TargetType.Endianess.BIG ? offset + i : offset + size - 1 - i;
			value = (value << 8) | (buffer[index] & 0xff);
		}
		if (signed && size < 8) {
			int shift = 64 - 8 * size;
			value = (value << shift) >> shift;
		}
		return value;
	}
}
