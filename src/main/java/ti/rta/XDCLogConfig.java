/*
 * Presents an xdc.rta DiagConfig as an ILogConfig. Through the static tables, level names become
 * diag bit positions and Status values become the integer codes the DiagConfig stores. Reads and
 * writes go straight to the wrapped object, which toDiagConfig hands back unchanged.
 */
package ti.rta;

import com.ti.dvt.rta.interfaces.ILogConfig;

import java.util.BitSet;
import java.util.HashMap;

import xdc.rta.DiagConfig;

public class XDCLogConfig implements ILogConfig{
	
	static HashMap<String, Integer> levelsToInt = new HashMap<String, Integer>();
	static HashMap<Integer, Status> intToStat = new HashMap<Integer, Status>();
	static HashMap<Status, Integer> statToInt = new HashMap<Status, Integer>();
	/**
	 * Returned as is by getLogLevels here and in XDCMetaData, so a caller writing into it changes
	 * it for every user.
	 */
	static String[] levels = new String[] { "User1", "User2", "User3", "User4",
			"User5", "User6", "User7", "User8", "Entry", "Exit", "Lifecycle",
			"Internal", "Assert" };

	static {
		// Bits 5 to 7 have no name. Example: getLevelStatus("User3") reads bit 10, and a stored
		// code of 2 comes back as RUNTIME_OFF.
		levelsToInt.put("Entry", 0);
		levelsToInt.put("Exit", 1);
		levelsToInt.put("Lifecycle", 2);
		levelsToInt.put("Internal", 3);
		levelsToInt.put("Assert", 4);
		levelsToInt.put("User1", 8);
		levelsToInt.put("User2", 9);
		levelsToInt.put("User3", 10);
		levelsToInt.put("User4", 11);
		levelsToInt.put("User5", 12);
		levelsToInt.put("User6", 13);
		levelsToInt.put("User7", 14);
		levelsToInt.put("User8", 15);

		intToStat.put(0, Status.ALWAYS_OFF);
		intToStat.put(1, Status.ALWAYS_ON);
		intToStat.put(2, Status.RUNTIME_OFF);
		intToStat.put(3, Status.RUNTIME_ON);
		
		statToInt.put(Status.ALWAYS_OFF, 0);
		statToInt.put(Status.ALWAYS_ON, 1);
		statToInt.put(Status.RUNTIME_OFF, 2);
		statToInt.put(Status.RUNTIME_ON, 3);
	};

	DiagConfig config;

	public XDCLogConfig(DiagConfig config){
		this.config = config;
	}
	
	public Status getLevelStatus(String level) {
		// A level name not in the table gives null here, and unboxing it to int throws
		// NullPointerException.
		int bit = levelsToInt.get(level);
		int status = config.getDiag(bit);
		return intToStat.get(status);
	}

	public String[] getLogLevels() {
		return levels;
	}

	public void setLevelStatus(String level, Status stat) {
		config.setDiag(levelsToInt.get(level), statToInt.get(stat));
	}

	public void printConfig(){
		config.printDiags();
	}

	public BitSet toBitSet() {
		return config.toBitSet();
	}
	
	public DiagConfig toDiagConfig(){
		return config;
	}
	
}
