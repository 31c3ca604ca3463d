// Stand-in for the debugger's RTDX session with the target: optionally logs each channel transfer.
package com.ti.debug.engine.scripting;

import java.io.FileWriter;
import java.io.IOException;

public class RTDXSession {

	private String logFile = null;

	public void configureLogFile(String fileName, long size, long count, int mode) {
		logFile = fileName;
	}

	/** Appends one line to the log file, if one is configured. */
	synchronized void log(String line) {
		if (logFile == null) return;
		try (FileWriter out = new FileWriter(logFile, true)) {
			out.write(line + System.lineSeparator());
		} catch (IOException e) {
			System.out.println("RTDX log failed: " + e);
		}
	}
}
