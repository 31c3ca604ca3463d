// Stand-in for the RTA host's decoder interface: the methods ti.rta.XDCDecoder and XDCRecord define.
package com.ti.dvt.rta.interfaces;

public interface IDecoder {

	/** One decoded event record. */
	interface LogEvent {
		String getMsg();
		long[] getArgs();
		int getEventID();
		long getSequenceNum();
		String getEventName();
		int getModuleID();
		String getModuleName();
		String getFormatString();
		String getFormattedMsg();
		int getRawByteSize();
		long getTimestamp();
		String lookupArgStr(int argIndex);
	}

	/** Thrown when a buffer holds less than a whole record. */
	class InsufficientDataException extends Exception {
		public InsufficientDataException(String message) {
			super(message);
		}
	}

	LogEvent decode(int logId, byte[] buffer, int offset) throws InsufficientDataException;
	String getNode(String tagName);
	long decodeBytes(byte[] buffer, int offset, int size, boolean signed);
}
