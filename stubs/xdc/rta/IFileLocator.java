// Replacement for the XDC file locator interface.
package xdc.rta;

public interface IFileLocator {
	/** Returns the found file's path, or null. */
	String locate(String fileName);
}
