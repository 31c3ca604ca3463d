/*
 * Example RTA host: does the analysis host's part for one debug session. It builds the plug-in's
 * pieces through ti.rta.RTAFactory, forwards halt/run events and prints the decoded events and the
 * answers to control requests.
 *
 * RtaHost <program> [rtdx <session> | emac <target> <controlPort> <dataPort> | uart]
 */
import com.ti.ccstudio.scripting.environment.ScriptingEnvironment;
import com.ti.debug.engine.scripting.DebugSession;
import com.ti.dvt.rta.interfaces.IControl;
import com.ti.dvt.rta.interfaces.IDecoder;
import com.ti.dvt.rta.interfaces.ILogConfig;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.util.Arrays;

import ti.rta.RTAFactory;
import ti.rta.XDCControl;
import ti.rta.XDCDataCollector;
import ti.rta.XDCDecoder;
import ti.rta.XDCMetaData;

/**
 * Runs one interactive session: each line from standard input is one command, checked for its word
 * count before anything is called. End of input ends the loop just as quit does, and both lead to
 * the terminate calls at the end.
 */
public class RtaHost {

	/**
	 * Printed for any line that matches no branch below, including an empty line (its first word
	 * is the empty string) and a known command with the wrong number of words.
	 */
	static final String USAGE = "usage: events | halt | run | auto on|off | refresh"
		+ " | enable|disable|reset <logger> | speed | config <module>"
		+ " | set <module> <level> <status> | quit";

	/** Prints the answers to one control request as they arrive. */
	static class Printer implements IControl.IAsyncResponse {
		/**
		 * The command line as typed, used as a prefix so that answers arriving later can be told
		 * apart.
		 */
		final String request;

		Printer(String request) {
			this.request = request;
		}

		public void done() {
			System.out.println(request + ": done");
		}

		public void setError(String errorMessage) {
			System.out.println(request + ": error: " + errorMessage);
		}

		/**
		 * Configurations are printed one level per entry through printConfig; any other answer is
		 * printed with its toString.
		 */
		public void setResponse(Object response) {
			if (response instanceof ILogConfig) {
				printConfig(request, (ILogConfig) response);
			} else {
				System.out.println(request + ": " + response);
			}
		}

		/**
		 * Announced response types are ignored, so only values, errors and done show up.
		 */
		public void setResponseType(Class<?> klass) {
		}
	}

	/**
	 * Builds one line such as "initial: Entry=ALWAYS_ON Exit=RUNTIME_OFF", with the levels in the
	 * order getLogLevels gives them.
	 */
	static void printConfig(String title, ILogConfig config) {
		StringBuilder line = new StringBuilder(title + ":");
		for (String level : config.getLogLevels()) {
			line.append(' ').append(level).append('=').append(config.getLevelStatus(level));
		}
		System.out.println(line);
	}

	public static void main(String[] args) throws Exception {
		if (args.length == 0) {
			System.out.println("usage: RtaHost <program> [rtdx <session> | emac <target> <controlPort> <dataPort> | uart]");
			return;
		}
		RTAFactory factory = new RTAFactory(new DebugSession(args[0], 0));
		// Without a second argument the mode is "stop". Any word other than rtdx, emac or uart
		// opens no transport, which leaves only stop-mode collection on halt.
		String mode = args.length > 1 ? args[1] : "stop";
		if (mode.equals("rtdx")) {
			factory.openRtdx(new ScriptingEnvironment(), args[2]);
		} else if (mode.equals("emac")) {
			factory.openEmac(InetAddress.getByName(args[2]), Integer.parseInt(args[3]),
				Integer.parseInt(args[4]));
		} else if (mode.equals("uart")) {
			factory.openUart();
		}
		XDCMetaData meta = factory.getMetaData();
		XDCDecoder decoder = factory.getDecoder();
		XDCControl control = factory.getControl();
		XDCDataCollector collector = factory.getDataCollector();
		// Only rtdx and emac open a control transport; uart and stop mode have none.
		boolean hasControl = mode.equals("rtdx") || mode.equals("emac");

		System.out.println("Target " + meta.getTargetName() + " (" + mode + " mode)");
		// Kept so that a logger id decoded from a packet header can be turned back into a name by
		// indexing this array.
		String[] loggers = meta.getLoggerNames();
		for (String logger : loggers) {
			System.out.println("Logger " + logger + " (" + meta.lookupLoggerType(logger) + "): "
				+ String.join(", ", control.getLoggersModules(logger)));
		}
		// Must run before the loop reads any packets.
		collector.initialize();

		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = in.readLine()) != null) {
			String[] w = line.trim().split("\\s+");
			String cmd = w[0];
			if (cmd.equals("quit") && w.length == 1) {
				break;
			} else if (!hasControl && cmd.matches("enable|disable|reset|speed|config|set")) {
				System.out.println("No target control in " + mode + " mode");
			} else if (cmd.equals("events") && w.length == 1) {
				int word = meta.getEventArgSize();
				// A packet header is two target words: the logger id, then the payload length in
				// bytes. With 4-byte words the header is 8 bytes.
				byte[] header = new byte[2 * word];
				// Packets read in the background (on halt, from a transport) get half a second to come
				for (long quiet = System.currentTimeMillis() + 500; System.currentTimeMillis() < quiet;) {
					// Nothing is read until the whole header is there, so a header is never split
					// across two passes.
					if (collector.available() < header.length) {
						Thread.sleep(20);
						continue;
					}
					quiet = System.currentTimeMillis() + 500;
					collector.read(header, 0, header.length);
					int logId = (int) decoder.decodeBytes(header, 0, word, true);
					byte[] payload = new byte[(int) decoder.decodeBytes(header, word, word, true)];
					collector.read(payload, 0, payload.length);
					// Steps one record at a time using that logger's record size. For example, a
					// 96-byte payload with 48-byte records gives two events, at offsets 0 and 48.
					for (int off = 0; off < payload.length; off += meta.getRecordSize(logId)) {
						IDecoder.LogEvent e = decoder.decode(logId, payload, off);
						System.out.println(loggers[logId] + " #" + e.getSequenceNum() + " t="
							+ e.getTimestamp() + " " + e.getModuleName() + ": " + e.getFormattedMsg());
					}
				}
			} else if (cmd.equals("halt") && w.length == 1) {
				collector.onHalt();
			} else if (cmd.equals("run") && w.length == 1) {
				collector.onRun();
			} else if (cmd.equals("auto") && w.length == 2 && w[1].matches("on|off")) {
				// The pattern allows only on or off, so equals("on") is enough to tell them apart.
				collector.setAutoRefreshEnabled(w[1].equals("on"));
			} else if (cmd.equals("refresh") && w.length == 1) {
				collector.refreshNow();
			} else if (cmd.equals("enable") && w.length == 2) {
				control.enableLogging(new Printer(line), w[1]);
			} else if (cmd.equals("disable") && w.length == 2) {
				control.disableLogging(new Printer(line), w[1]);
			} else if (cmd.equals("reset") && w.length == 2) {
				control.resetLogger(new Printer(line), w[1]);
			} else if (cmd.equals("speed") && w.length == 1) {
				control.getCPUSpeed(new Printer(line));
			} else if (cmd.equals("config") && w.length == 2 && meta.lookupModuleId(w[1]) >= 0) {
				printConfig("initial", control.getInitialLogConfig(w[1]));
				control.getLogConfig(new Printer("runtime"), w[1]);
			} else if (cmd.equals("set") && w.length == 4 && meta.lookupModuleId(w[1]) >= 0
				&& Arrays.asList(meta.getLogLevels()).contains(w[2])
				&& w[3].matches("ALWAYS_OFF|ALWAYS_ON|RUNTIME_OFF|RUNTIME_ON")) {
				// The request starts from the initial configuration, not the runtime one, so every
				// level other than w[2] is sent with its initial status.
				ILogConfig config = control.getInitialLogConfig(w[1]);
				config.setLevelStatus(w[2], ILogConfig.Status.valueOf(w[3]));
				control.setLogConfig(new Printer(line), w[1], config);
			} else {
				System.out.println(USAGE);
			}
		}
		// Reached on quit or at end of input. The collector is stopped before the control.
		collector.terminate();
		control.terminate();
	}
}
