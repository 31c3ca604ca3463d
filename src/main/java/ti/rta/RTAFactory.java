package ti.rta;

import com.ti.ccstudio.scripting.environment.ScriptingEnvironment;
import com.ti.debug.engine.scripting.DebugSession;
import com.ti.dvt.rta.interfaces.IDataCollector;

import java.net.InetAddress;
import java.net.SocketException;

import xdc.rov.MemoryImage;
import xdc.rta.Control;
import xdc.rta.IDataTransport;
import xdc.rta.MetaData;
import xdc.rta.MixedDecoder;
import xdc.runtime.LoggerBufDecoder;

/**
 * Builds the RTA pieces for one debug session: the host creates one factory
 * per session, opens at most one run-mode transport (none means stop mode
 * only) and then asks for the metadata, decoder, control and data collector.
 */
public class RTAFactory {

	/**
	 * Read once at class load; later changes to the property have no effect.
	 */
	public static String traceEnable = System.getProperty("xdc.rta.traceEnable");
	public static void debugPrint(String str) {
		// Tracing is on only for the exact value "true".
		if (traceEnable != null && traceEnable.equals("true")) System.out.println("[RTA] " + str);
	}

	DebugSession session;
	XDCMetaData meta;
	XDCDecoder decoder;
	Control control = null;
	/**
	 * These stay null until an open method runs; a null transport means stop mode only.
	 */
	IDataTransport transport = null;

	public RTAFactory(DebugSession session) throws Exception {
		this.session = session;
		// Fails for a program with no .rta.xml metadata beside it.
		this.meta = new XDCMetaData(session);
		this.decoder = new XDCDecoder(meta);
	}

	/**
	 * Run mode over RTDX: control on channel 1, data on channel 0.
	 */
	public void openRtdx(ScriptingEnvironment script, String debugSessionName) throws Exception {
		MetaData md = meta.getMetaData();
		ti.rta.rtdx.ControlTransport ct =
			new ti.rta.rtdx.ControlTransport(script, session, debugSessionName, md);
		// The control transport is initialized before Control is built on it.
		ct.initialize();
		control = new Control(ct, md);
		transport = new ti.rta.rtdx.DataTransport(script, session, debugSessionName, md);
	}

	/**
	 * Run mode over UDP: commands go to the target's control port, data
	 * arrives on the data port.
	 */
	public void openEmac(InetAddress target, int controlPort, int dataPort) throws Exception {
		ti.rta.emac.ControlTransport ct = new ti.rta.emac.ControlTransport(target, controlPort);
		ct.initialize();
		control = new Control(ct, meta.getMetaData());
		try {
			// The data transport is given the Control so it can send the start-transfer command.
			transport = new ti.rta.emac.DataTransport(target, dataPort, control);
		} catch (SocketException e) {
			// the data port is taken: the control transport is closed with it
			ct.terminate();
			throw e;
		}
	}

	/**
	 * Run mode over the COM1 serial line; there is no control.
	 */
	public void openUart() {
		// Uart mode leaves control null, so getControl wraps a null Control.
		transport = new ti.rta.uart.DataTransport();
	}

	public XDCMetaData getMetaData() {
		return meta;
	}

	public XDCDecoder getDecoder() {
		return decoder;
	}

	public XDCControl getControl() {
		// Each call builds a new XDCControl over the same Control, which may be null.
		return new XDCControl(control, meta.getMetaData());
	}

	/**
	 * The stop-mode collector reads the LoggerBuf buffers on halt; with a
	 * transport open, run-mode packets are mixed in.
	 */
	public XDCDataCollector getDataCollector() throws Exception {
		MetaData md = meta.getMetaData();
		// Target memory is read from the program file itself, which is why tests store records
		// there.
		MemoryImage image = new MemoryImage(session.symbol.getSymbolFileName());
		StopModeDataCollector stopMode =
			new StopModeDataCollector(image, md, new LoggerBufDecoder(image, md));
		IDataCollector dc = stopMode;
		if (transport != null) {
			// The same stop-mode collector is both a source inside the mixed collector and a
			// separate argument to XDCDataCollector.
			dc = new MixedModeDataCollector(new RunModeDataCollector(transport), stopMode);
		}
		int numLoggers = meta.getLoggerNames().length;
		return new XDCDataCollector(dc, stopMode, md,
			new MixedDecoder(decoder.decoder, numLoggers), decoder.decoder, numLoggers);
	}
}
