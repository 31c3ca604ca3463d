package ti.rta.rtdx;

import com.ti.ccstudio.scripting.environment.ScriptingEnvironment;
import com.ti.ccstudio.scripting.environment.ScriptingException;
import com.ti.debug.engine.IApplication;
import com.ti.debug.engine.cce.CCEDebugEngine;
import com.ti.debug.engine.scripting.DebugSession;
import com.ti.debug.engine.scripting.RTDXInputStream;
import com.ti.debug.engine.scripting.RTDXOutputStream;
import com.ti.debug.engine.scripting.RTDXSession;

import java.io.IOException;

import ti.rta.RTAFactory;

import xdc.rta.IControlTransport;
import xdc.rta.MetaData;

/**
 * EVM implementation of IControlTransport
 * 
 * This RTDX implementation of the Control Transport uses an RTDX output
 * stream for commands and an RTDX input stream for responses.
 */
public class ControlTransport implements IControlTransport {

	// Setup RTDX input and output streams.
	//  - one input (response) stream on channel #1
	//  - one output (command) stream on channel #1
	RTDXOutputStream commandStrm = null;	
	/**
	 * Both streams use channel 1, and the data transport uses channel 0.
	 */
	RTDXInputStream  responseStrm = null;	
	private DebugSession debugSession; 
	private String debugSessionName;
	private RTDXSession rtdxSession = null; 
	private boolean flipEndianess = false;
	
	/**
	 * Creates a RTDX ControlTransport instance for the given debug session.
	 * When the ControlTransport is initialized, it will establish a connection 
	 * to the device by setting up two RTDX streams used for control.
	 * 
	 * Note that the RTDX channel ID for this transport is 1, while
	 * the DataTransport uses channel 0.
	 *   
	 * @param script            scripting environment
	 * @param debugSession      debug session used for symbol lookup
	 * @param debugSessionName  name of the debug session holding the RTDX session
	 * @param meta              target meta data
	 */
	public ControlTransport(ScriptingEnvironment script, DebugSession debugSession, String debugSessionName, MetaData meta) {
		this.debugSession = debugSession;
		this.debugSessionName = debugSessionName;
		try {
			// Byte flipping is enabled only for this big-endian target name when getPlatform() is
			// not 1; a lookup failure leaves flipping off.
			if (meta.getTargetName().equals("ti.targets.C64P_big_endian") && debugSession.getPlatform() != 1) {
				flipEndianess = true;
			}
		} catch (ScriptingException e) {
			e.printStackTrace();
		}
	}
    
	/**
	 * Establishes an RTDX connection to the target device.
	 * 
	 * @throws ScriptingException
	 */
    public void initialize() throws ScriptingException {

        RTAFactory.debugPrint("RTDX Control: initialize called.");
        RTAFactory.debugPrint("Getting the RTDX Server/openning the session/....");
        try {
        	IApplication application = CCEDebugEngine.createInstanceNoAddref();
            rtdxSession = (RTDXSession)application.getComponent(debugSessionName, RTDXSession.class.toString());
            application = null;
        }
        catch (Exception e) {
            e.printStackTrace();
            // On failure rtdxSession is null and the stream constructors below receive null.
            rtdxSession = null;
        }

        // Configure rtdx log file if necessary
        String rtdxTrace = System.getProperty("xdc.rta.rtdxTrace");
        if (rtdxTrace != null && rtdxTrace.equals("true")) {
	        // Both transports write to this same fixed log path; this one does not check the
	        // shared rtdxTraceOn flag.
	        rtdxSession.configureLogFile("C:/rtdxTraceFileLogTest.txt", 16384L, 1L, 3);
        }
        commandStrm = new RTDXOutputStream(rtdxSession, 1);
        responseStrm = new RTDXInputStream(rtdxSession, 1);
    }

    
	/**
	 * Close the RTDX connection.
	 * @throws Exception
	 */
    public void terminate() throws Exception {
    	RTAFactory.debugPrint("RTDXControl.terminate - called");
    	RTAFactory.debugPrint("RTDXControl.terminate - calling responseStrm.close()");
    	responseStrm.close();
    	RTAFactory.debugPrint("RTDXControl.terminate - calling commandStrm.close()");
    	commandStrm.close();
    	RTAFactory.debugPrint("RTDXControl.terminate - done.");
    }
    
    /**
     * Sends command data to the target.
     * 
     * @param buffer 	the buffer containing the command data to be sent
     * @param offset 	the offset in the buffer where command data starts
     * @param length 	the total number of 8-bit bytes in command data
     * 
     * @throws IOException
     */
    public void write(byte[] buffer, int offset, int length) throws IOException {
		if (flipEndianess == true) {
			// Flips the caller's buffer in place, so its contents are byte-reversed after the
			// call, and length must be a multiple of 4 or IOException is thrown before anything is
			// sent.
			DataTransport.flipBytes(buffer, offset, length);
		}
    	commandStrm.write(buffer, offset, length);
    }

    /*
     * Method reads the response from the RTDX stream.
     * 
     * @see xdc.rta.IControlTransport#read(byte[], int, int, int)
     */
    public int read(byte[] buffer, int offset, int count, int timeout) throws IOException {
		if (flipEndianess == true) {
			int numRead = responseStrm.read(buffer, offset, count, timeout);
			DataTransport.flipBytes(buffer, offset, numRead);
			return numRead;
		} else {
			return responseStrm.read(buffer, offset, count, timeout);
		}
    }
    
    
    /*
     * Method gets the number of bytes available.
     * 
     * @see xdc.rta.IControlTransport#available()
     */
    public int available() throws IOException {
        return responseStrm.available();
    }
    
   	
    /*
     * Method returns the address value of the symbol
     * from the currently loaded program.
     * 
     * @see xdc.rta.IControlTransport#getAddress(java.lang.String)
     */
    public long getAddress(String symbol) throws Exception {
        return debugSession.symbol.getAddress(symbol);
    }
}
