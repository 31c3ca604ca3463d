// Stand-in for the debugger's scripting environment: passed along by the RTDX transports, never used.
package com.ti.ccstudio.scripting.environment;

public class ScriptingEnvironment {
}
