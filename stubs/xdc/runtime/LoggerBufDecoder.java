// Replacement for the XDC LoggerBuf reader: reads a LoggerBuf logger's whole buffer from target memory.
package xdc.runtime;

import xdc.rov.MemoryImage;
import xdc.rta.MetaData;

public class LoggerBufDecoder {

	private final MemoryImage image;
	private final MetaData meta;

	public LoggerBufDecoder(MemoryImage image, MetaData meta) {
		this.image = image;
		this.meta = meta;
	}

	/** Returns entries x record size bytes from the logger's address. */
	public byte[] readBuffer(int loggerIndex) throws Exception {
		MetaData.Logger logger = meta.getLogger(loggerIndex);
		return image.readBytes(logger.address, logger.entries * meta.getTargetEventRecSize());
	}
}
