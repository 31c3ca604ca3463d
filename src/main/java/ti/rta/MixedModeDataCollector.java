package ti.rta;

import com.ti.dvt.rta.interfaces.IDataCollector;

import java.io.IOException;

/**
 * Collects packets from a run-mode and a stop-mode collector at once.
 * 
 * The current source is kept while it has bytes, so a packet's header and
 * its payload are read from the same collector.
 */
public class MixedModeDataCollector implements IDataCollector {

	IDataCollector runMode;
	IDataCollector stopMode;
	IDataCollector current;

	public MixedModeDataCollector(IDataCollector runMode, IDataCollector stopMode) {
		this.runMode = runMode;
		this.stopMode = stopMode;
		this.current = runMode;
	}

	public void initialize() throws Exception {
		runMode.initialize();
		stopMode.initialize();
	}

	public int available() throws IOException {
		// The collector switches only when the current source is empty, so a header and its
		// payload never come from different sources.
		int avail = current.available();
		if (avail == 0) {
			// Switch to whichever source has data, run mode first
			current = runMode.available() > 0 ? runMode : stopMode;
			avail = current.available();
		}
		return avail;
	}

	public int read(byte[] buffer, int offset, int length) throws IOException {
		// Read never switches source; callers call available first.
		return current.read(buffer, offset, length);
	}

	public void close() throws IOException{}

	public void stop() throws Exception{}

	/**
	 * Close and stop do nothing; only terminate ends both collectors.
	 */
	public void terminate() throws Exception {
		runMode.terminate();
		stopMode.terminate();
	}
}
