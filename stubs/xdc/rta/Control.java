// Replacement for the XDC target control: sends commands over a control transport and answers each
// request through its IControlResponse. A command is three 4-byte words [command, arg, value] in the
// target's byte order; the reply is [command, status (0 = done), value].
package xdc.rta;

import java.util.BitSet;

import xdc.rov.TargetDecoder;
import xdc.rov.TargetEncoder;

public class Control {

	/** The caller's callback for one request. */
	public interface IControlResponse {
		void done();
		void setError(String errorMessage);
		void setResponse(Object response);
		void setResponseType(Class<?> klass);
	}

	static final int START_TRANSFER = 1;
	static final int ENABLE_LOGGER = 2;
	static final int DISABLE_LOGGER = 3;
	static final int RESET_LOGGER = 4;
	static final int CPU_SPEED = 5;
	static final int READ_DIAGS_MASK = 6;
	static final int WRITE_DIAGS_MASK = 7;
	private static final int WORD = 4;
	private static final int TIMEOUT = 5000;

	private final IControlTransport transport;
	private final MetaData meta;
	private final TargetEncoder enc;
	private final TargetDecoder dec;

	public Control(IControlTransport transport, MetaData meta) {
		this.transport = transport;
		this.meta = meta;
		this.enc = new TargetEncoder(meta.getEndianess(), meta.getBitsPerChar());
		this.dec = new TargetDecoder(meta.getEndianess(), meta.getBitsPerChar());
	}

	public void startTransfer(IControlResponse response) {
		if (send(response, START_TRANSFER, 0, 0) != null) response.done();
	}

	public void enableLogging(IControlResponse response, String logger) {
		loggerCommand(response, ENABLE_LOGGER, logger);
	}

	public void disableLogging(IControlResponse response, String logger) {
		loggerCommand(response, DISABLE_LOGGER, logger);
	}

	public void resetLogger(IControlResponse response, String logger) {
		loggerCommand(response, RESET_LOGGER, logger);
	}

	private void loggerCommand(IControlResponse response, int command, String logger) {
		int id = meta.lookupLoggerId(logger);
		if (id < 0) {
			fail(response, "Unknown logger: " + logger);
		} else if (send(response, command, id, 0) != null) {
			response.done();
		}
	}

	/** Answers the CPU speed in Hz, as a Long. */
	public void getCPUSpeed(IControlResponse response) {
		Long speed = send(response, CPU_SPEED, 0, 0);
		if (speed != null) answer(response, Long.class, speed);
	}

	/** Answers the module's configured diags, each RUNTIME bit ON or OFF as the target's mask has it. */
	public void getLogConfig(IControlResponse response, String module) {
		DiagConfig config = meta.getModuleDiagConfig(module);
		if (config == null) {
			fail(response, "Unknown module: " + module);
			return;
		}
		Long mask = send(response, READ_DIAGS_MASK, meta.lookupModuleId(module), 0);
		if (mask == null) return;
		for (int bit = 0; bit < 16; bit++) {
			if (isRuntime(config.getDiag(bit))) config.setDiag(bit, (mask >> bit & 1) == 1 ? 3 : 2);
		}
		answer(response, DiagConfig.class, config);
	}

	public void setLogConfig(IControlResponse response, String module, DiagConfig config) {
		int id = meta.lookupModuleId(module);
		if (id < 0) {
			fail(response, "Unknown module: " + module);
			return;
		}
		BitSet bits = config.toBitSet();
		long mask = bits.isEmpty() ? 0 : bits.toLongArray()[0];
		if (send(response, WRITE_DIAGS_MASK, id, mask) != null) response.done();
	}

	/** Whether the module's configuration has a RUNTIME status. */
	public boolean hasDiagsMask(String module) {
		DiagConfig config = meta.getModuleDiagConfig(module);
		for (int bit = 0; config != null && bit < 16; bit++) {
			if (isRuntime(config.getDiag(bit))) return true;
		}
		return false;
	}

	public void terminate() throws Exception {
		transport.terminate();
	}

	private static boolean isRuntime(int status) {
		return status == 2 || status == 3;
	}

	private void answer(IControlResponse response, Class<?> type, Object value) {
		response.setResponseType(type);
		response.setResponse(value);
		response.done();
	}

	private Long fail(IControlResponse response, String text) {
		response.setError(text);
		response.done();
		return null;
	}

	/**
	 * Sends the command and waits up to 5 s for the reply. Returns the reply's value, or null once
	 * the failure is answered.
	 */
	private synchronized Long send(IControlResponse response, int command, int arg, long value) {
		byte[] buffer = new byte[3 * WORD];
		enc.encodeBytes(buffer, 0, command, WORD);
		enc.encodeBytes(buffer, WORD, arg, WORD);
		enc.encodeBytes(buffer, 2 * WORD, value, WORD);
		try {
			transport.write(buffer, 0, buffer.length);
			long deadline = System.currentTimeMillis() + TIMEOUT;
			while (transport.available() < buffer.length) {
				if (System.currentTimeMillis() >= deadline) {
					return fail(response, "No response from the target to command " + command);
				}
				Thread.sleep(10);
			}
			transport.read(buffer, 0, buffer.length, TIMEOUT);
		} catch (Exception e) {
			return fail(response, "Command " + command + " failed: " + e);
		}
		long status = dec.decodeBytes(buffer, WORD, WORD, false);
		if (status != 0) {
			return fail(response, "Target answered command " + command + " with status " + status);
		}
		return dec.decodeBytes(buffer, 2 * WORD, WORD, false);
	}
}
