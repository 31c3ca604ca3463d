/*
 * Tests the UART data path. socat links the COM1 pseudo-terminal, which the transport reads, with
 * TARGET, where the test writes one packet, and the packet must come out decoded. The test needs
 * socat on the path.
 */
package ti.rta;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import org.junit.Test;

public class UartTest {

	@Test(timeout = 20000)
	public void packetFromTheLineComesOut() throws Exception {
		new File("COM1").delete();
		new File("TARGET").delete();
		Process socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=COM1",
			"pty,raw,echo=0,link=TARGET").start();
		try {
			// Waits up to two seconds for socat to create its link.
			for (int i = 0; i < 100 && !new File("TARGET").exists(); i++) Thread.sleep(20);
			RTAFactory factory = new RTAFactory(Target.session());
			factory.openUart();
			XDCDataCollector dc = factory.getDataCollector();
			dc.initialize();
			// The line's reader waits for a header meanwhile
			Thread.sleep(200);
			// Auto refresh is switched off and back on while the reader is waiting; the packet
			// written after that must still come through.
			dc.setAutoRefreshEnabled(false);
			dc.setAutoRefreshEnabled(true);
			try (FileOutputStream line = new FileOutputStream("TARGET")) {
				// One record whose single argument is -5.
				line.write(Target.packet(0, Target.record(3, 1, 1, 0, -5)));
			}
			assertEquals(Arrays.asList("RTASystemLog#3"), Target.events(factory, dc, 1));
			dc.terminate();
		} finally {
			socat.destroy();
		}
	}
}
