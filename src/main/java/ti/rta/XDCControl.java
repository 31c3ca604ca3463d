/*
 * Adapts an xdc.rta Control and its MetaData to the IControl interface. Target requests (enable or
 * disable logging, reset a logger, CPU speed, get or set a module's runtime log config) go to the
 * Control with the caller's IAsyncResponse wrapped in a new XDCResponse, which relays the
 * callbacks back. Because the Control works in DiagConfig, XDCResponse swaps DiagConfig results
 * for XDCLogConfig wrappers, and setLogConfig unwraps them again. Queries that static data can
 * answer, such as a module's initial log config or the logger-module mapping, go straight to
 * MetaData.
 */
package ti.rta;

import com.ti.dvt.rta.interfaces.IControl;
import com.ti.dvt.rta.interfaces.ILogConfig;

import java.io.IOException;

import xdc.rta.Control;
import xdc.rta.DiagConfig;
import xdc.rta.MetaData;

public class XDCControl implements IControl {

	Control control;
	MetaData meta;

	public XDCControl(Control control, MetaData meta) {
		this.control = control;
		this.meta = meta;
	}
	
	public void close() throws IOException{}

	/**
	 * Relays Control callbacks to an IAsyncResponse. setResponseType must come before setResponse:
	 * only then is logConfig set and a DiagConfig result wrapped, otherwise the raw object passes
	 * through. The flag is never cleared, so each request gets its own instance.
	 */
	public class XDCResponse implements Control.IControlResponse {

		IAsyncResponse response;
		boolean logConfig = false;
		
		public XDCResponse(IAsyncResponse response) {
			this.response = response;
		}

		public void done() {
			response.done();
		}

		public void setError(String errorMessage) {
			response.setError(errorMessage);
		}

		public void setResponse(Object resp) {
			// The cast below assumes the result matches the type announced earlier through
			// setResponseType, that is, a DiagConfig.
			if(logConfig) {
				// Need to replace XDC implementation of DiagConfig with
				// our Control's implementation of ILogConfig
				XDCLogConfig config = new XDCLogConfig((DiagConfig)resp);
				RTAFactory.debugPrint("Control - Responding with a log configuration...");
				response.setResponse(config);
			}else{
				response.setResponse(resp);
			}
		}

		public void setResponseType(Class<?> klass) {
			if(klass == DiagConfig.class){
				// This should always be for an ILogConfig
				response.setResponseType(XDCLogConfig.class);
				logConfig = true;
			} else{
				// Otherwise, can make unmodified passthrough call
				response.setResponseType(klass);
			}
		}

	}

	public void disableLogging(IAsyncResponse response, String logger) {
		RTAFactory.debugPrint("Control - Disabling logging for "+logger);
		XDCResponse xResp = new XDCResponse(response);
		control.disableLogging(xResp, logger);
	}

	public void enableLogging(IAsyncResponse response, String logger) {
		RTAFactory.debugPrint("Control - Enabling logging for "+logger);
		XDCResponse xResp = new XDCResponse(response);
		control.enableLogging(xResp, logger);
	}
	
	@Override
	public void getLoggingState(IAsyncResponse response, String logger) {
	}
	
	@Override
	public void resetLogger(IAsyncResponse response, String logger) {
		XDCResponse xResp = new XDCResponse(response);
		control.resetLogger(xResp, logger);
	}

	public void getCPUSpeed(IAsyncResponse response) {
		XDCResponse xResp = new XDCResponse(response);
		control.getCPUSpeed(xResp);
	}

	/**
	 * Answered at once from the metadata's DiagConfig for the module, with no request to the
	 * target.
	 */
	public ILogConfig getInitialLogConfig(String module) {
		RTAFactory.debugPrint("Control - Getting initial log config for "+module);
		DiagConfig config = meta.getModuleDiagConfig(module);
		return new XDCLogConfig(config);
	}

	public void getLogConfig(IAsyncResponse response, String module)
			throws Exception {
		RTAFactory.debugPrint("Control - Requesting runtime log config for "+module);
		XDCResponse xResp = new XDCResponse(response);
		control.getLogConfig(xResp, module);
	}

	public String[] getLoggersModules(String loggerName) {
		return meta.getLoggersModules(loggerName);
	}

	public String getModuleLogger(String moduleName) {
		return meta.getModuleLogger(moduleName);
	}

	public void getPollingRate(IAsyncResponse response) {
	}

	public boolean hasDiagsMask(String module) {
		return control.hasDiagsMask(module);
	}

	public void initialize() throws Exception {
		// NOOP
	}

	/**
	 * mask must be an XDCLogConfig, or the cast throws ClassCastException. The DiagConfig sent is
	 * the very object the mask wraps, so changes made through setLevelStatus are what reach the
	 * target.
	 */
	public void setLogConfig(IAsyncResponse response, String module,
			ILogConfig mask) throws Exception {
		RTAFactory.debugPrint("Control - Sending request to modify runtime log config for "+module);
		((XDCLogConfig) mask).printConfig(); // DEBUG
		XDCResponse xResp = new XDCResponse(response);
		control.setLogConfig(xResp, module, ((XDCLogConfig) mask)
				.toDiagConfig());
	}

	public void terminate() throws Exception {
		if (control != null) control.terminate();
	}
	
	public void setPollingRate(IAsyncResponse response, int rate) {
	}
	
	public void stop() throws Exception {}
}
