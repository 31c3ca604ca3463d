// Replacement for the XDC data transport interface: what the run-mode collector calls.
package xdc.rta;

import java.io.IOException;

public interface IDataTransport {
	void initialize() throws Exception;
	int available() throws IOException;
	int read(byte[] buffer, int offset, int length) throws IOException;
	void terminate() throws Exception;
}
