// Stand-in for the RTA host's target control interface: the methods ti.rta.XDCControl defines.
package com.ti.dvt.rta.interfaces;

import java.io.IOException;

public interface IControl {

	/** The host's callback for one control request. */
	interface IAsyncResponse {
		void done();
		void setError(String errorMessage);
		void setResponse(Object response);
		void setResponseType(Class<?> klass);
	}

	void close() throws IOException;
	void disableLogging(IAsyncResponse response, String logger);
	void enableLogging(IAsyncResponse response, String logger);
	void getLoggingState(IAsyncResponse response, String logger);
	void resetLogger(IAsyncResponse response, String logger);
	void getCPUSpeed(IAsyncResponse response);
	ILogConfig getInitialLogConfig(String module);
	void getLogConfig(IAsyncResponse response, String module) throws Exception;
	String[] getLoggersModules(String loggerName);
	String getModuleLogger(String moduleName);
	void getPollingRate(IAsyncResponse response);
	boolean hasDiagsMask(String module);
	void initialize() throws Exception;
	void setLogConfig(IAsyncResponse response, String module, ILogConfig mask) throws Exception;
	void terminate() throws Exception;
	void setPollingRate(IAsyncResponse response, int rate);
	void stop() throws Exception;
}
