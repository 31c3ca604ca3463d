// Stand-in for the RTA host's metadata interface: the methods ti.rta.XDCMetaData defines for it.
package com.ti.dvt.rta.interfaces;

public interface IMetaData {

	enum LoggerType { System, Support, Unknown }

	boolean isBigEndian();
	String lookupEventModule(String eventName);
	String lookupEventMsg(String eventName);
	int lookupLoggerId(String loggerName);
	String[] getLogLevels();
	String getXDCVersion();
	String getBIOSVersion();
	int getBitsPerChar();
	int getEventArgSize();
	String[] getEventNames();
	String getFileName();
	String[] getLoggerNames();
	String[] getModuleNames();
	int getRecordSize(int logId);
	String getTargetName();
	int lookupEventId(String eventName);
	int lookupModuleId(String modName);
	String lookupModuleLogger(String moduleName);
	LoggerType lookupLoggerType(String loggerName);
	String getNode(String tagName);
}
