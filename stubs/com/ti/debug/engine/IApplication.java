// Stand-in for the debug engine's application: hands out a session's components.
package com.ti.debug.engine;

public interface IApplication {
	Object getComponent(String session, String type);
}
