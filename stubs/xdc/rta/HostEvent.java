// Replacement for the XDC host-side event: one decoded event record and its metadata lookups.
package xdc.rta;

public class HostEvent {

	public long timestamp;
	public long sequenceNum;
	public int eventId;
	public int moduleId;
	public int[] args = new int[8];

	private final MetaData meta;

	public HostEvent(MetaData meta) {
		this.meta = meta;
	}

	public String getEventName() {
		MetaData.Event event = meta.eventById(eventId);
		return event == null ? null : event.name;
	}

	public String getModuleName() {
		return meta.moduleName(moduleId);
	}

	public String getFormatStr() {
		MetaData.Event event = meta.eventById(eventId);
		return event == null ? null : event.msg;
	}

	/**
	 * The format string with the arguments in place: %d %i %u %x %X %c take the next argument, any
	 * other conversion shows it in hex with 0x.
	 */
	public String getEventMsg() {
		String format = getFormatStr();
		if (format == null) return "";
		StringBuilder msg = new StringBuilder();
		int next = 0;
		for (int i = 0; i < format.length(); i++) {
			char c = format.charAt(i);
			if (c != '%' || i + 1 == format.length()) {
				msg.append(c);
				continue;
			}
			c = format.charAt(++i);
			if (c == '%') {
				msg.append(c);
				continue;
			}
			int arg = next < args.length ? args[next++] : 0;
			switch (c) {
			case 'd': case 'i': msg.append(arg); break;
			case 'u': msg.append(arg & 0xffffffffL); break;
			case 'x': msg.append(Integer.toHexString(arg)); break;
			case 'X': msg.append(Integer.toHexString(arg).toUpperCase()); break;
			case 'c': msg.append((char) arg); break;
			default: msg.append("0x").append(Integer.toHexString(arg));
			}
		}
		return msg.toString();
	}

	public int getRecordSize() {
		return meta.getTargetEventRecSize();
	}
}
