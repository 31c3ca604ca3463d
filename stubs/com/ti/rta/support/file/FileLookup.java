// Stand-in for the RTA host's file search: looks for a file name in the working directory.
package com.ti.rta.support.file;

import java.io.File;

import xdc.rta.IFileLocator;

public class FileLookup implements IFileLocator {

	private static final FileLookup instance = new FileLookup();

	public static IFileLocator getInstance() {
		return instance;
	}

	public String locate(String fileName) {
		File file = new File(fileName);
		return file.isFile() ? file.getAbsolutePath() : null;
	}
}
