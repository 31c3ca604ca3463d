/*
 * Decodes one target event record at an offset with an xdc.rta Decoder built from the
 * XDCMetaData's MetaData, and wraps the HostEvent as an XDCRecord; logId plays no part.
 * decodeBytes forwards to the same Decoder.
 */
package ti.rta;

import com.ti.dvt.rta.interfaces.IDecoder;

import xdc.rta.Decoder;
import xdc.rta.HostEvent;

public class XDCDecoder implements IDecoder{

	public Decoder decoder;
	
	public XDCDecoder(XDCMetaData meta) {
		this.decoder = new Decoder(meta.getMetaData());
	}

	public LogEvent decode(int logId, byte[] buffer, int offset)
		throws InsufficientDataException {
		HostEvent e = decoder.apply(buffer, offset);
		return new XDCRecord(e);
	}

	public String getNode(String tagName){
		return null;
	}
	
	public long decodeBytes(byte[] buffer, int offset, int size, boolean signed){
		return decoder.decodeBytes(buffer, offset, size, signed);
	}

}
