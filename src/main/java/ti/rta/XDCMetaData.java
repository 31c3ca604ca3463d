/*
 * Loads the RTA metadata of the program in a debug session and answers IMetaData queries from it.
 * The constructor finds the .rta.xml recap for the session's symbol file through the FileLookup
 * locator and parses it into MetaData. If parse returns anything but an empty string, the
 * constructor throws with that text. Most queries then forward to that MetaData.
 */
package ti.rta;

import com.ti.debug.engine.scripting.DebugSession;
import com.ti.dvt.rta.interfaces.IMetaData;
import com.ti.rta.support.file.FileLookup;

import xdc.rov.TargetType;
import xdc.rta.IFileLocator;
import xdc.rta.MetaData;
import xdc.rta.Recap;

public class XDCMetaData implements IMetaData{
	
	DebugSession debugSession;
	MetaData meta;
	
	public XDCMetaData(DebugSession session) throws Exception{
		debugSession = session;
		meta = new MetaData();
		String executable = session.symbol.getSymbolFileName();
		IFileLocator[] locators = new IFileLocator[]{FileLookup.getInstance()};
		String rtaXml = Recap.locateRecap(executable, ".rta.xml", locators);
		String result = meta.parse(rtaXml, executable);
		if(!result.equals("")) throw new Exception(result);
	}
	
	public boolean isBigEndian() {
		if(meta.getEndianess() == TargetType.Endianess.BIG){
			return true;
		}else{
			return false;
		}
	}
	
	public String lookupEventModule(String eventName){
		return meta.lookupEventModule(eventName);
	}
	
	public String lookupEventMsg(String eventName){
		return meta.lookupEventMessage(eventName);
	}
	
	public int lookupLoggerId(String loggerName){
		return meta.lookupLoggerId(loggerName);
	}

	/**
	 * Returns the same shared array that XDCLogConfig.getLogLevels returns.
	 */
	public String[] getLogLevels() {
		return XDCLogConfig.levels;
	}
	
	public String getXDCVersion() {
		return "XDC_x.xx.xx.xx";
	}

	public String getBIOSVersion() {
		return "BIOS_6.xx.xx.xx";
	}

	public int getBitsPerChar() {
		return meta.getBitsPerChar();
	}

	public int getEventArgSize() {
		return meta.getTargetArgSize();
	}

	public String[] getEventNames() {
		return meta.getEventNames();
	}

	/**
	 * On failure this returns the exception's text as the result instead of throwing.
	 */
	public String getFileName() {
		try {
			String executable = debugSession.symbol.getSymbolFileName();
			return MetaData.getXMLFromExec(executable);
		} catch (Exception e) {
			return e.toString();
		}
	}

	public String[] getLoggerNames() {
		return meta.getLoggerNames();
	}

	public String[] getModuleNames() {
		return meta.getModuleNames();
	}

	/**
	 * logId is ignored: every logger gets the single target event record size.
	 */
	public int getRecordSize(int logId) {
		return meta.getTargetEventRecSize();
	}

	public String getTargetName() {
		return meta.getTargetName();
	}

	public int lookupEventId(String eventName) {
		return meta.lookupEventId(eventName);
	}

	public int lookupModuleId(String modName) {
		return meta.lookupModuleId(modName);
	}

	public String lookupModuleLogger(String moduleName) {
		return meta.getModuleLogger(moduleName);
	}

	/**
	 * Only exact, case-sensitive matches on these two names are classified; any other name is
	 * Unknown.
	 */
	public LoggerType lookupLoggerType(String loggerName) {
		if(loggerName.equals("RTASystemLog")){
			return LoggerType.System;
		}
		else if(loggerName.equals("RTASupportLog")){
			return LoggerType.Support;
		}
		else{
			return LoggerType.Unknown;
		}
			
	}
	
	public String getNode(String tagName){
		return null;
	}

	/**
	 * XDCDecoder builds its Decoder from this object.
	 */
	public MetaData getMetaData(){
		return meta;
	}
}
