/*
 * Exposes a decoded HostEvent as a LogEvent, reading the event's fields and message text on each
 * call.
 */
package ti.rta;

import com.ti.dvt.rta.interfaces.IDecoder;

import xdc.rta.HostEvent;

public class XDCRecord implements IDecoder.LogEvent{
	
	HostEvent e;
	
	public XDCRecord(HostEvent e){
		this.e = e;
	}

	public String getMsg() {
		return e.getEventMsg();
	}

	/**
	 * Copies the arguments into a new long array, so changes to the result leave the event
	 * untouched.
	 */
	public long[] getArgs() {
		long[] args = new long[e.args.length];
		for (int i = 0; i < e.args.length; i++) {
			args[i] = e.args[i];
		}
		return args;
	}

	public int getEventID() {
		return e.eventId;
	}

	public long getSequenceNum() {
		return e.sequenceNum;
	}

	public String getEventName() {
		return e.getEventName();
	}

	public int getModuleID() {
		return e.moduleId;
	}

	public String getModuleName() {
		return e.getModuleName();
	}

	public String getFormatString() {
		return e.getFormatStr();
	}

	/**
	 * Gives the same text as getMsg, since both come from getEventMsg.
	 */
	public String getFormattedMsg() {
		return e.getEventMsg();
	}

	public int getRawByteSize() {
		return e.getRecordSize();
	}

	public long getTimestamp() {
		return e.timestamp;
	}

	public String lookupArgStr(int argIndex) {
		return null;
	}

}
