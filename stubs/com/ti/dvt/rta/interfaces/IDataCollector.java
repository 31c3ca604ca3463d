// Stand-in for the RTA host's data collector interface: the methods ti.rta's collectors define.
package com.ti.dvt.rta.interfaces;

import java.io.IOException;

public interface IDataCollector {
	void initialize() throws Exception;
	int available() throws IOException;
	int read(byte[] buffer, int offset, int length) throws IOException;
	void close() throws IOException;
	void stop() throws Exception;
	void terminate() throws Exception;
}
