// Stand-in for the debugger's debug session: the loaded program file, the platform and a symbol table.
package com.ti.debug.engine.scripting;

import com.ti.ccstudio.scripting.environment.ScriptingException;

import java.util.HashMap;

public class DebugSession {

	/** The program's symbols: filled by add, read by getAddress. */
	public static class Symbol {
		private final String fileName;
		private final HashMap<String, Long> addresses = new HashMap<String, Long>();

		Symbol(String fileName) {
			this.fileName = fileName;
		}

		public String getSymbolFileName() {
			return fileName;
		}

		public void add(String name, long address) {
			addresses.put(name, address);
		}

		public long getAddress(String name) throws ScriptingException {
			Long address = addresses.get(name);
			if (address == null) throw new ScriptingException("Unknown symbol: " + name);
			return address;
		}
	}

	public Symbol symbol;
	private final int platform;

	public DebugSession(String programFile, int platform) {
		this.symbol = new Symbol(programFile);
		this.platform = platform;
	}

	public int getPlatform() throws ScriptingException {
		return platform;
	}
}
