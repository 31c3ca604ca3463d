// Stand-in for the debug engine: one application that holds one RTDXSession per debug session name.
package com.ti.debug.engine.cce;

import com.ti.debug.engine.IApplication;
import com.ti.debug.engine.scripting.RTDXSession;

import java.util.HashMap;

public class CCEDebugEngine {

	private static final HashMap<String, RTDXSession> sessions = new HashMap<String, RTDXSession>();

	private static final IApplication application = new IApplication() {
		public Object getComponent(String session, String type) {
			if (!type.equals(RTDXSession.class.toString())) return null;
			synchronized (sessions) {
				RTDXSession rtdx = sessions.get(session);
				if (rtdx == null) {
					rtdx = new RTDXSession();
					sessions.put(session, rtdx);
				}
				return rtdx;
			}
		}
	};

	public static IApplication createInstanceNoAddref() {
		return application;
	}
}
