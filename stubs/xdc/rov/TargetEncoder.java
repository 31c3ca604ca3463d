// Replacement for the XDC target encoder: writes a value of size bytes in the target's byte order.
package xdc.rov;

public class TargetEncoder {

	private final TargetType.Endianess endian;

	/** bitsPerChar is kept for the callers; a char is taken to be an 8-bit byte. */
	public TargetEncoder(TargetType.Endianess endian, int bitsPerChar) {
		this.endian = endian;
	}

	public void encodeBytes(byte[] buffer, int offset, long value, int size) {
		for (int i = 0; i < size; i++) {
			int index = endian == TargetType.Endianess.BIG ? offset + size - 1 - i : offset + i;
			buffer[index] = (byte) (value >> (8 * i));
		}
	}
}
