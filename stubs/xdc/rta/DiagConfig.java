// Replacement for the XDC diags configuration of a module: a status for each of the 16 diags bits
// (0 ALWAYS_OFF, 1 ALWAYS_ON, 2 RUNTIME_OFF, 3 RUNTIME_ON).
package xdc.rta;

import java.util.BitSet;

public class DiagConfig {

	private final int[] diags = new int[16];

	/** diags holds one status digit for each bit, bit 0 first. */
	public DiagConfig(String diags) {
		for (int bit = 0; bit < this.diags.length; bit++) {
			this.diags[bit] = diags.charAt(bit) - '0';
		}
	}

	public int getDiag(int bit) {
		return diags[bit];
	}

	public void setDiag(int bit, int status) {
		diags[bit] = status;
	}

	public void printDiags() {
		StringBuilder text = new StringBuilder("Diags:");
		for (int status : diags) text.append(' ').append(status);
		System.out.println(text);
	}

	/** The bits that are ALWAYS_ON or RUNTIME_ON. */
	public BitSet toBitSet() {
		BitSet bits = new BitSet(diags.length);
		for (int bit = 0; bit < diags.length; bit++) {
			if (diags[bit] == 1 || diags[bit] == 3) bits.set(bit);
		}
		return bits;
	}
}
