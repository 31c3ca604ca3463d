// Replacement for the XDC control transport interface: what xdc.rta.Control and RTAFactory call.
package xdc.rta;

import java.io.IOException;

public interface IControlTransport {
	void initialize() throws Exception;
	int available() throws IOException;
	int read(byte[] buffer, int offset, int count, int timeout) throws IOException;
	void write(byte[] buffer, int offset, int length) throws IOException;
	void terminate() throws Exception;
}
