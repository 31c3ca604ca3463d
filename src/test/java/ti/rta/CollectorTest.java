/*
 * Tests the data collectors that RTAFactory builds: stop mode, which reads the program image on
 * halt, EMAC, which uses UDP over loopback, and RTDX, which uses the rtdx0.in file. Each test puts
 * records into the image or sends packets, then compares the logger#serial list that Target.events
 * drains from the collector.
 */
package ti.rta;

import static org.junit.Assert.*;

import com.ti.ccstudio.scripting.environment.ScriptingEnvironment;
import com.ti.debug.engine.scripting.DebugSession;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.Arrays;

import org.junit.Test;

public class CollectorTest {

	/**
	 * Offsets in the program image where the tests store records. The assertions show that records
	 * at 256 come out as RTASupportLog and records at 512 as AppLog.
	 */
	static final int SUPPORT = 256, APP = 512;

	/** Two distinct free ports: control, data. */
	static int[] freePorts() throws Exception {
		// Both sockets are open at the same moment, so the two ports differ. Both are released on
		// return, before the ports are used.
		try (DatagramSocket a = new DatagramSocket(0); DatagramSocket b = new DatagramSocket(0)) {
			return new int[] {a.getLocalPort(), b.getLocalPort()};
		}
	}

	static void send(int port, byte[] packet) throws Exception {
		try (DatagramSocket target = new DatagramSocket()) {
			target.send(new DatagramPacket(packet, packet.length, InetAddress.getLoopbackAddress(), port));
		}
	}

	@Test
	public void stopModeYieldsLoggerBufRecordsOnHalt() throws Exception {
		DebugSession session = Target.session();
		Target.store(session, SUPPORT, Target.record(1, 3, 3, 10));
		// Serial 2 is in slot 0, a zeroed slot follows, and serial 1 is in slot 2. The expected
		// list shows records yielded in serial order, and nothing at all for the empty slot.
		Target.store(session, APP, Target.record(2, 2, 2, 30), new byte[48], Target.record(1, 2, 2, 20));
		RTAFactory factory = new RTAFactory(session);
		XDCDataCollector dc = factory.getDataCollector();
		dc.initialize();
		dc.onHalt();
		assertEquals(Arrays.asList("RTASupportLog#1", "AppLog#1", "AppLog#2"), Target.events(factory, dc, 3));

		// Slot 3, after the three slots of 48 bytes. The next halt must yield only this record;
		// asking for 2 events just waits out the two-second limit.
		Target.store(session, APP + 3 * 48, Target.record(3, 2, 2, 40));
		dc.onRun();
		dc.onHalt();
		assertEquals(Arrays.asList("AppLog#3"), Target.events(factory, dc, 2));

		// With auto refresh off, the halt below reads nothing until refreshNow is called.
		dc.setAutoRefreshEnabled(false);
		Target.store(session, APP + 4 * 48, Target.record(4, 2, 2, 50));
		dc.onHalt();
		// Gives any background read time to happen, so that the zero that follows shows nothing
		// was read.
		Thread.sleep(200);
		assertEquals(0, dc.available());
		dc.refreshNow();
		assertEquals(Arrays.asList("AppLog#4"), Target.events(factory, dc, 1));
		dc.terminate();
	}

	@Test
	public void emacPacketsComeOutDecoded() throws Exception {
		int[] ports = freePorts();
		RTAFactory factory = new RTAFactory(Target.session());
		// The start-transfer command comes back to the host's own port, which acknowledges it
		factory.openEmac(InetAddress.getLoopbackAddress(), ports[0], ports[1]);
		XDCDataCollector dc = factory.getDataCollector();
		dc.initialize();
		// The header announces two records (96 bytes), but only the header and one record are
		// sent. Neither serial 5 nor serial 6 is expected out.
		byte[] truncated = Target.packet(0, Target.record(5, 1, 1, 0), Target.record(6, 1, 1, 0));
		send(ports[1], Arrays.copyOf(truncated, 8 + 48));
		// Serial 2 comes before serial 1 within the packet, yet the expected list is 1 then 2.
		send(ports[1], Target.packet(0, Target.record(2, 1, 1, 0), Target.record(1, 1, 1, 0)));
		assertEquals(Arrays.asList("RTASystemLog#1", "RTASystemLog#2"), Target.events(factory, dc, 3));
		dc.terminate();
		factory.getControl().terminate();
		// With the data port already bound, openEmac must throw SocketException.
		try (DatagramSocket taken = new DatagramSocket(0)) {
			new RTAFactory(Target.session()).openEmac(InetAddress.getLoopbackAddress(), freePorts()[0], taken.getLocalPort());
			fail("a data port in use was taken");
		} catch (SocketException expected) {
		}
	}

	@Test
	public void runModeRecordIsNotRepeatedByHalt() throws Exception {
		int[] ports = freePorts();
		DebugSession session = Target.session();
		Target.store(session, APP, Target.record(1, 2, 2, 20), Target.record(2, 2, 2, 30));
		RTAFactory factory = new RTAFactory(session);
		factory.openEmac(InetAddress.getLoopbackAddress(), ports[0], ports[1]);
		XDCDataCollector dc = factory.getDataCollector();
		dc.initialize();
		// Logger id 2 is AppLog. This run-mode record repeats serial 1 from memory, so the halt
		// after it adds only serial 2.
		send(ports[1], Target.packet(2, Target.record(1, 2, 2, 20)));
		assertEquals(Arrays.asList("AppLog#1"), Target.events(factory, dc, 1));
		dc.onHalt();
		assertEquals(Arrays.asList("AppLog#2"), Target.events(factory, dc, 2));
		dc.terminate();
		factory.getControl().terminate();
	}

	@Test
	public void rtdxFlipsWordsOfBigEndianTarget() throws Exception {
		new File("rtdx0.in").delete();
		// The same metadata, but describing a big-endian target.
		String xml = Target.xml().replace("C64P\" endian=\"little\"", "C64P_big_endian\" endian=\"big\"");
		RTAFactory factory = new RTAFactory(Target.session(xml, 0));
		factory.openRtdx(new ScriptingEnvironment(), "data");
		XDCDataCollector dc = factory.getDataCollector();
		dc.initialize();
		try (FileOutputStream target = new FileOutputStream("rtdx0.in", true)) {
			// Serial 70000 does not fit in 16 bits, so a wrongly flipped word would show up in the
			// expected name.
			target.write(Target.packet(0, Target.record(70000, 1, 1, 0)));
		}
		assertEquals(Arrays.asList("RTASystemLog#70000"), Target.events(factory, dc, 1));
		// A packet whose record comes after its header is read whole
		try (FileOutputStream target = new FileOutputStream("rtdx0.in", true)) {
			// Only the header is written here (logger 0, 48 bytes); its record arrives 200 ms
			// later from the thread below.
			target.write(Target.words(0, 48));
		}
		new Thread(() -> {
			try (FileOutputStream target = new FileOutputStream("rtdx0.in", true)) {
				Thread.sleep(200);
				target.write(Target.record(70001, 1, 1, 0));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}).start();
		assertEquals(Arrays.asList("RTASystemLog#70001"), Target.events(factory, dc, 1));
		dc.terminate();
		try {
			// flipBytes works on whole 4-byte words, so a 6-byte length must throw IOException.
			ti.rta.rtdx.DataTransport.flipBytes(new byte[6], 0, 6);
			fail("flipBytes took a length not divisible by 4");
		} catch (IOException expected) {
		}
	}
}
