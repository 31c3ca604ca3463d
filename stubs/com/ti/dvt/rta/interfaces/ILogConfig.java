// Stand-in for the RTA host's log configuration interface: the methods ti.rta.XDCLogConfig defines.
package com.ti.dvt.rta.interfaces;

import java.util.BitSet;

public interface ILogConfig {

	enum Status { ALWAYS_OFF, ALWAYS_ON, RUNTIME_OFF, RUNTIME_ON }

	Status getLevelStatus(String level);
	String[] getLogLevels();
	void setLevelStatus(String level, Status stat);
	void printConfig();
	BitSet toBitSet();
}
