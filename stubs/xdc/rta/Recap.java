// Replacement for the XDC recap finder: finds the metadata file that belongs to a program file.
package xdc.rta;

import java.io.File;

public class Recap {

	/**
	 * Returns the executable's path with its extension replaced by ext if that file exists, else
	 * the first locator's answer for that file name.
	 */
	public static String locateRecap(String executable, String ext, IFileLocator[] locators)
		throws Exception {
		String name = recapName(executable, ext);
		if (new File(name).isFile()) return name;
		String found = locators.length > 0 ? locators[0].locate(new File(name).getName()) : null;
		if (found == null) throw new Exception("Cannot find " + name);
		return found;
	}

	static String recapName(String executable, String ext) {
		return executable.replaceFirst("\\.[^./\\\\]*$", "") + ext;
	}
}
