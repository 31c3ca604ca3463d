package ti.rta;

import com.ti.dvt.rta.interfaces.IDataCollector;
import com.ti.rta.util.ByteBuffer;

import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;

import xdc.rov.MemoryImage;
import xdc.rov.TargetEncoder;
import xdc.rta.MetaData;
import xdc.runtime.LoggerBufDecoder;

public class StopModeDataCollector implements IDataCollector, IEventListener, Runnable{
	//Private Fields
	private ByteBuffer dataQ;
	private LinkedBlockingQueue<Message> msgQ;
	private MemoryImage memReader;
	private MetaData meta;
	private int[] loggers;
	private LoggerBufDecoder lbDec;
	private TargetEncoder targEncoder;
	private Boolean autoRefresh;
	private Boolean terminated;
	//Private Types
	public enum Message{TARG_HALT, REFRESH, TERMINATE};
	
	public StopModeDataCollector(MemoryImage memReader, MetaData meta, LoggerBufDecoder lbDec) {
		this.autoRefresh = true;
		this.memReader = memReader;
		this.meta = meta;
		this.lbDec = lbDec;
		this.dataQ = new ByteBuffer();
		this.msgQ = new LinkedBlockingQueue<Message>();
		this.targEncoder = new TargetEncoder(meta.getEndianess(), meta.getBitsPerChar());
		this.terminated = false;
	}
	
	@Override
	public void initialize() throws Exception {
		// Logger indices are ordered with the RTASupportLog LoggerBuf first, then every other
		// LoggerBuf; other logger types are dropped. With three loggers where only index 2 is the
		// support LoggerBuf and index 0 is a LoggerBuf, loggers becomes {2, 0}.
		int numLoggers = this.meta.getLoggerNames().length;
		int tmpLoggers[] = new int[numLoggers];
		
		//Put the support logger (if one) first
		int index = 0;
		for (int i = 0; i < numLoggers; i++) {
			if (meta.getLogger(i).type.equals("xdc.runtime.LoggerBuf") &&
				meta.getLogger(i).name.equals("RTASupportLog")) {
				tmpLoggers[index++] = i;
				// Only the first LoggerBuf named RTASupportLog is taken; the second loop skips
				// that name, so a duplicate would be left out entirely.
				break;
			}
		}
		
		//Put the rest of the logger buffers next
		for (int i = 0; i < numLoggers; i++) {
			if (meta.getLogger(i).type.equals("xdc.runtime.LoggerBuf") &&
				!meta.getLogger(i).name.equals("RTASupportLog")) {
				tmpLoggers[index++] = i;
			}
		}
		//Copy into proper size array
		this.loggers = new int[index];
		System.arraycopy(tmpLoggers, 0, loggers, 0, index);
		
		//Start the reading thread
		Thread t = new Thread(this);
		t.start();
	}
	
	@Override
	public int available() throws IOException {
		return dataQ.available();
	}

	@Override
	public int read(byte[] buffer, int offset, int length) throws IOException {
		return dataQ.read(buffer, offset, length);
	}

	@Override
	public void close() throws IOException {
		// NOOP
	}

	@Override
	public void onHalt() {
		// Clearing the abort flag before queueing the halt lets the coming buffer reads run; onRun
		// sets it again so reads in progress stop once the target resumes.
		memReader.setAbortFlag(false);
		try {
			msgQ.put(Message.TARG_HALT);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onRun() {
		memReader.setAbortFlag(true);
	}

	public void setAutoRefreshEnabled(boolean state) {
		synchronized(this) {
			autoRefresh = state;
		}
	}

	public boolean getAutoRefreshEnabled() {
		synchronized(this) {
			return autoRefresh;
		}
	}

	public void refreshNow() {
		try {
			msgQ.put(Message.REFRESH);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	public void stop() throws Exception {
	}
	
	@Override
	public void terminate() throws Exception {
		// The flag is raised after TERMINATE is queued, so a read in progress aborts and the loop
		// then takes TERMINATE and exits.
		msgQ.put(Message.TERMINATE);
		memReader.setAbortFlag(true);
		synchronized(this) {
			terminated = true;
		}
	}
	
	@Override
	public void run() {
		boolean isHalted = false;
		boolean refreshNow = false;
		// The loop blocks on the queue, so terminated is only rechecked after a message arrives;
		// TERMINATE is what actually ends it.
		while(!terminated) {
			//Wait for a message
			Message msg = null; 
			try {
				// If the take is interrupted, msg stays null and is handled like REFRESH.
				msg = msgQ.take();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			//Switch on message types
			if (msg == Message.TERMINATE) {
				RTAFactory.debugPrint("StopModeDataCollector Reader received terminate, exiting.");
				break;
			}
			else if (msg == Message.TARG_HALT) 	isHalted = true;
			else refreshNow = true;
			
			//If asked by user or by target, read buffers and place on dataQ
			if (isHalted && (getAutoRefreshEnabled() || refreshNow)) {
				readBuffers();
				//Reset
				isHalted = false;
				refreshNow = false;
			}
		}
	}


	private void readBuffers() {
		RTAFactory.debugPrint("Performing buffer reads.");
		int numLoggers = meta.getLoggerNames().length;
			
		//Loop through all loggers
		for (int index = 0; index < loggers.length; index++) {
			if (meta.getLogger(loggers[index]).type.equals("xdc.runtime.LoggerBuf")) {
				byte[] buffer = null;
				//Read all records from the buffer
				try {
					buffer = lbDec.readBuffer(loggers[index]);
				} catch (MemoryImage.AbortedException e1) {
					//There was an abort request, exit
					return;
				} catch (Exception e) {
					System.out.println("Stop-mode RTA memory read failed: "+e);
					continue;
				}
				//The Logger ID needs to be adjusted for packet
				int logId = numLoggers + loggers[index];
				//Encode header and put payload into new array
				int hdrFldSize = meta.getTargetArgSize();
				int hdrSize = 2 * hdrFldSize;
				byte[] packet = new byte[buffer.length + hdrSize];
				//Copy event buffer into packet, leaving room for header fields
				System.arraycopy(buffer, 0, packet, hdrSize, buffer.length); 
				//Encode header fields
				targEncoder.encodeBytes(packet, 0, logId, hdrFldSize);
				targEncoder.encodeBytes(packet, hdrFldSize, buffer.length, hdrFldSize);
				
				//Place on QUEUE
				try {
					RTAFactory.debugPrint("Placing log "+logId+" on queue.");
					dataQ.put(packet);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
        RTAFactory.debugPrint("Done reading buffers.");
	}

}
