package ti.rta.rtdx;

import com.ti.ccstudio.scripting.environment.ScriptingEnvironment;
import com.ti.ccstudio.scripting.environment.ScriptingException;
import com.ti.debug.engine.IApplication;
import com.ti.debug.engine.cce.CCEDebugEngine;
import com.ti.debug.engine.scripting.DebugSession;
import com.ti.debug.engine.scripting.RTDXInputStream;
import com.ti.debug.engine.scripting.RTDXSession;

import java.io.IOException;

import xdc.rta.IDataTransport;
import xdc.rta.MetaData;

/**
 * EVM implementation of IDataTransport
 * 
 */
public class DataTransport implements IDataTransport {

	RTDXInputStream inStrm = null;	
	RTDXSession rtdxSession = null; 
	ScriptingEnvironment script = null;
	DebugSession debugSession = null;
	  
	String debugSessionName;
	/**
	 * Static, so the log file is configured once per JVM across all DataTransport instances.
	 */
	private static boolean rtdxTraceOn = false;
	private boolean flipEndianess = false;
	
    /**
     * Creates a RTDX DataTransport instance for the given debug session.
     * Note that the RTDX channel ID for this transport is 0.
     *  
     * @param script            scripting environment
     * @param debugSession      debug session of the target
     * @param debugSessionName  name of the debug session holding the RTDX session
     * @param meta              target meta data
     * @throws ScriptingException 
     */
	public DataTransport(ScriptingEnvironment script, DebugSession debugSession, String debugSessionName, MetaData meta)
		throws ScriptingException {
		this.script = script;
		this.debugSession = debugSession;
		this.debugSessionName = debugSessionName;
		try {
			if (meta.getTargetName().equals("ti.targets.C64P_big_endian") && debugSession.getPlatform() != 1) {
				flipEndianess = true;
			}
		} catch (ScriptingException e) {
			e.printStackTrace();
		}
	}
    /**
     * Read once at class load; later changes to the property have no effect.
     */
    public static String traceEnable = System.getProperty("xdc.rta.traceEnable");
    public static void debugPrint(String str) {
    	if (traceEnable != null && traceEnable.equals("true")) System.out.println("[RTA] " + str);
    }
    
    
    /**
     * Opens the RTDX session and creates the data input stream.
     * 
     * @throws ScriptingException 
     */
    public void initialize() throws ScriptingException {

        debugPrint("RTDX Data Transport: initialize called.");
        debugPrint("Getting the RTDX session...");
        try {
        	IApplication application = CCEDebugEngine.createInstanceNoAddref();
            rtdxSession = (RTDXSession)application.getComponent(debugSessionName, RTDXSession.class.toString());
            application = null;
        }
        catch (Exception e) {
            rtdxSession = null;
        }
        
        // Configure rtdx log file if necessary (only once)
        String rtdxTrace = System.getProperty("xdc.rta.rtdxTrace");
		// Throws NullPointerException if the session lookup above failed and tracing is enabled.
		if (rtdxTraceOn == false && rtdxTrace != null && rtdxTrace.equals("true")) {
	        rtdxSession.configureLogFile("C:/rtdxTraceFileLogTest.txt", 16384L, 1L, 3);
	        rtdxTraceOn = true;
        }

        debugPrint("Creating the data stream (RTDXInputStream)...");
        inStrm = new RTDXInputStream(rtdxSession, 0);

        debugPrint("RTDX Data Transport done initializing.");
    }
    
    /**
     * Close the RTDX connection.
     */
    public void terminate() throws Exception 
    {
    	debugPrint("RTDXDataCollector.terminate - called, calling instrm.close");
        inStrm.close();
    	debugPrint("RTDXDataCollector.terminate - done.");
    }
    
    /*
     * Method reads the data from the RTDX stream.
     * 
     * @see xdc.rta.IDataTransport#read()
     */
    public int read(byte[] b, int off, int len) throws IOException {
    	debugPrint("RTDXDataCollector: read called, reading: " + len);
		if (flipEndianess == true) {
			int numRead = inStrm.read(b, off, len);
			// Only the bytes read are flipped; their count must be a multiple of 4.
			flipBytes(b, off, numRead);
			return numRead;
		} else {
			return inStrm.read(b, off, len);
		}
    }

	/**
	 * Reverses the byte order of each 4-byte word in the buffer,
	 * used to flip C6x generated 32-bit values.
	 * 
	 * @param buffer 	the buffer containing response or EVM log data
	 * @param offset 	the offset in the buffer
	 * @param length 	the total number of bytes to flip, must be a multiple of 4
	 * 
	 * @throws IOException if length is not a multiple of 4
	 */
	public static void flipBytes(byte[] buffer, int offset, int length) throws IOException {
		
		if (length % 4 != 0) {
			// Checked before any swap, so an odd length leaves the buffer unchanged.
			throw new IOException("RTDX expected read size divisible by 4; read size is " + length);
		}
		// Each 4-byte word is reversed independently; for example bytes 01 02 03 04 become 04 03
		// 02 01.
		for (int i = 0; i < length/4; i++) {
			reverse(buffer, offset + (i * 4), 4);
		}
	}

	private static void reverse(byte[] buffer, int offset, int length) {
		int left = offset;
		int right = offset + length - 1;
		while (left < right) {
			byte temp = buffer[left];      
			buffer[left++] = buffer[right];      
			buffer[right--] = temp;
		}
	}
 
    
    /**
     * Reads data from the target into the specified buffer.
     * Returns the number of 8-bit bytes read;
     * 
     * @param buffer 	the buffer in which to place the data
     * @param offset 	the destination offset in the buffer
     * @param count 	the total number of 8-bit bytes to read
     * @param timeout 	read timeout passed to the RTDX stream
     * 
     * @throws IOException
     */
    public int read( byte[] buffer, int offset, int count, int timeout ) throws IOException 
    {
    	int numRead = inStrm.read( buffer, offset, count, timeout);
    	if (flipEndianess == true) {
    		flipBytes(buffer, offset, numRead);
    	}
    	return numRead;
    }

    
    /*
     * Method gets the number of bytes available.
     * 
     * @see xdc.rta.IDataTransport#available()
     */
    public int available() throws IOException {
    	debugPrint("RTDXDataCollector: Calling available on " + inStrm);
    	int i = inStrm.available();
    	debugPrint("RTDXDataCollector: inStrm.available() returned " + i);
    	return i;
    }

    
    /*
     * Not implemented for RTDX.
     *
     * @see xdc.rta.IDataTransport#close()
     */
    public void close() throws IOException {
    }
    
    
    /*
     * Not implemented for RTDX.
     *
     * @see xdc.rta.IDataTransport#stop()
     */
    public void stop() throws Exception {
    }
}
