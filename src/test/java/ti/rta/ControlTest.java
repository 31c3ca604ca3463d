/*
 * Tests XDCControl over RTDX channel 1, and the EMAC control transport over loopback. Before each
 * RTDX request, the target's three-word reply is queued in rtdx1.in. After the request, the bytes
 * the host wrote are read back from rtdx1.out, where each request takes 12 bytes.
 */
package ti.rta;

import static org.junit.Assert.*;

import com.ti.ccstudio.scripting.environment.ScriptingEnvironment;
import com.ti.dvt.rta.interfaces.IControl;
import com.ti.dvt.rta.interfaces.ILogConfig;
import com.ti.dvt.rta.interfaces.ILogConfig.Status;

import java.io.File;
import java.io.FileOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class ControlTest {

	/** Keeps what a request answered, in order. */
	static class Answers implements IControl.IAsyncResponse {
		/**
		 * Records every callback in arrival order, including response types, so the tests can
		 * check the order as well as the values.
		 */
		List<Object> got = new ArrayList<Object>();
		public void done() { got.add("done"); }
		public void setError(String errorMessage) { got.add("error"); }
		public void setResponse(Object response) { got.add(response); }
		public void setResponseType(Class<?> klass) { got.add(klass); }
	}

	/** The target's reply, appended to rtdx1.in before the request reads it. */
	static void reply(long... words) throws Exception {
		// Appending queues this reply behind any earlier reply that has not been read yet.
		try (FileOutputStream in = new FileOutputStream("rtdx1.in", true)) {
			in.write(Target.words(words));
		}
	}

	static byte[] sent() throws Exception {
		return Files.readAllBytes(new File("rtdx1.out").toPath());
	}

	@Test
	public void requestsOverRtdxGetTheirAnswers() throws Exception {
		new File("rtdx1.in").delete();
		new File("rtdx1.out").delete();
		RTAFactory factory = new RTAFactory(Target.session());
		factory.openRtdx(new ScriptingEnvironment(), "control");
		XDCControl control = factory.getControl();

		Answers enable = new Answers();
		reply(2, 0, 0);
		control.enableLogging(enable, "AppLog");
		assertEquals(Arrays.asList("done"), enable.got);
		// Command 2 with AppLog's logger id, which is 2 in the sample metadata.
		assertArrayEquals(Target.words(2, 2, 0), sent());

		Answers speed = new Answers();
		reply(5, 0, 600000000);
		control.getCPUSpeed(speed);
		// The type comes first, then the value, then done.
		assertEquals(Arrays.asList(Long.class, 600000000L, "done"), speed.got);

		Answers config = new Answers();
		// 0x101 has bits 0 and 8 set, so Entry and User1 read as RUNTIME_ON and Exit and User2 as
		// RUNTIME_OFF.
		reply(6, 0, 0x101);
		control.getLogConfig(config, "app.Main");
		assertEquals(XDCLogConfig.class, config.got.get(0));
		ILogConfig runtime = (ILogConfig) config.got.get(1);
		assertEquals(Status.RUNTIME_ON, runtime.getLevelStatus("Entry"));
		assertEquals(Status.RUNTIME_OFF, runtime.getLevelStatus("Exit"));
		assertEquals(Status.RUNTIME_ON, runtime.getLevelStatus("User1"));
		assertEquals(Status.RUNTIME_OFF, runtime.getLevelStatus("User2"));

		Answers set = new Answers();
		ILogConfig mask = control.getInitialLogConfig("app.Main");
		mask.setLevelStatus("User1", Status.RUNTIME_ON);
		reply(7, 0, 0);
		control.setLogConfig(set, "app.Main", mask);
		assertEquals(Arrays.asList("done"), set.got);
		// Bytes 36 to 48 hold the fourth request. 0x103 is bits 0, 1 and 8: the initial mask with
		// User1 (bit 8) turned on.
		assertArrayEquals(Target.words(7, 1, 0x103), Arrays.copyOfRange(sent(), 36, 48));

		Answers refused = new Answers();
		// A reply whose second word is 5 is reported as an error, followed by done.
		reply(3, 5, 0);
		control.disableLogging(refused, "AppLog");
		assertEquals(Arrays.asList("error", "done"), refused.got);

		Answers unknown = new Answers();
		control.resetLogger(unknown, "NoLog");
		assertEquals(Arrays.asList("error", "done"), unknown.got);
		// 60 bytes is five 12-byte requests; the unknown logger failed before anything was sent.
		assertEquals(60, sent().length);
		control.terminate();
	}

	@Test
	public void emacControlTransportSendsAndReceives() throws Exception {
		int port;
		// The probe socket is closed here, so its port is free for the transport to bind.
		try (DatagramSocket probe = new DatagramSocket(0)) {
			port = probe.getLocalPort();
		}
		InetAddress local = InetAddress.getLoopbackAddress();
		ti.rta.emac.ControlTransport transport = new ti.rta.emac.ControlTransport(local, port);
		transport.initialize();
		byte[] command = Target.words(9, 5, 0, 2);
		// The host listens on the port it sends to, so on this machine a command comes back
		transport.write(command, 4, 12);
		byte[] got = new byte[12];
		assertEquals(12, readWithin(transport, got));
		assertArrayEquals(Arrays.copyOfRange(command, 4, 16), got);

		byte[] response = Target.words(5, 0, 1000);
		try (DatagramSocket target = new DatagramSocket()) {
			target.send(new DatagramPacket(response, 12, local, port));
		}
		assertEquals(12, readWithin(transport, got));
		assertArrayEquals(response, got);
		transport.terminate();
	}

	static int readWithin(ti.rta.emac.ControlTransport transport, byte[] buffer) throws Exception {
		// Polls every 20 ms, for at most 100 rounds (about two seconds).
		for (int i = 0; i < 100 && transport.available() < buffer.length; i++) Thread.sleep(20);
		return transport.read(buffer, 0, buffer.length, 0);
	}
}
