// Replacement for the XDC target type: the target's byte order.
package xdc.rov;

public class TargetType {
	public enum Endianess { LITTLE, BIG }
}
