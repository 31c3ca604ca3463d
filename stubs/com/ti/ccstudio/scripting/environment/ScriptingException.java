// Stand-in for the debugger's scripting exception.
package com.ti.ccstudio.scripting.environment;

public class ScriptingException extends Exception {
	public ScriptingException(String message) {
		super(message);
	}
}
