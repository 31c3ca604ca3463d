/*
 * Tests what XDCMetaData answers from the sample app.rta.xml, decoding one record against it, and
 * reading and changing an initial log configuration as a bit set.
 */
package ti.rta;

import static org.junit.Assert.*;

import com.ti.debug.engine.scripting.DebugSession;
import com.ti.dvt.rta.interfaces.IDecoder;
import com.ti.dvt.rta.interfaces.ILogConfig.Status;
import com.ti.dvt.rta.interfaces.IMetaData.LoggerType;

import java.io.File;

import org.junit.Test;

public class MetaDataTest {

	@Test
	public void metadataAnswersLookups() throws Exception {
		RTAFactory factory = new RTAFactory(Target.session());
		XDCMetaData meta = factory.getMetaData();
		assertEquals("ti.targets.C64P", meta.getTargetName());
		assertEquals(1, meta.lookupEventId("app.Main.LM_count"));
		assertEquals("app.Worker", meta.lookupEventModule("app.Worker.LM_job"));
		assertEquals(2, meta.lookupModuleId("app.Worker"));
		assertEquals(2, meta.lookupLoggerId("AppLog"));
		// An unknown logger name gives -1.
		assertEquals(-1, meta.lookupLoggerId("NoLog"));
		assertEquals(LoggerType.System, meta.lookupLoggerType("RTASystemLog"));
		assertEquals(LoggerType.Support, meta.lookupLoggerType("RTASupportLog"));
		// A logger that is neither the system log nor the support log is Unknown.
		assertEquals(LoggerType.Unknown, meta.lookupLoggerType("AppLog"));
		assertEquals(48, meta.getRecordSize(2));
		assertEquals("AppLog", meta.lookupModuleLogger("app.Worker"));
		assertArrayEquals(new String[] {"app.Worker"}, factory.getControl().getLoggersModules("AppLog"));
		assertTrue(meta.getFileName().endsWith(File.separator + "app.rta.xml"));
	}

	/**
	 * A program with no .rta.xml beside it makes the RTAFactory constructor throw.
	 */
	@Test(expected = Exception.class)
	public void programWithoutMetadataFailsToOpen() throws Exception {
		File program = File.createTempFile("bare", ".out");
		new RTAFactory(new DebugSession(program.getPath(), 0));
	}

	@Test
	public void recordDecodesAndLogConfigReadsBack() throws Exception {
		RTAFactory factory = new RTAFactory(Target.session());
		// (1 << 32) + 5 puts 1 in the high timestamp word and 5 in the low one, so both words must
		// be joined. The three arguments fill words 4 to 6.
		byte[] record = Target.record(7, 2, 2, (1L << 32) + 5, 0x1234, 55, 0xbeef);
		IDecoder.LogEvent e = factory.getDecoder().decode(2, record, 0);
		assertEquals(7, e.getSequenceNum());
		assertEquals((1L << 32) + 5, e.getTimestamp());
		assertEquals(2, e.getEventID());
		assertEquals(2, e.getModuleID());
		assertEquals("app.Worker.LM_job", e.getEventName());
		assertEquals("app.Worker", e.getModuleName());
		assertEquals("job 0x1234 took 55 us, flags beef", e.getFormattedMsg());

		XDCLogConfig config = (XDCLogConfig) factory.getControl().getInitialLogConfig("app.Worker");
		assertEquals(Status.ALWAYS_ON, config.getLevelStatus("Entry"));
		// Bit 10 (User3) starts clear. Turning User3 on adds it to the bits 0, 1, 8 and 9 that
		// were already set.
		assertFalse(config.toBitSet().get(10));
		config.setLevelStatus("User3", Status.RUNTIME_ON);
		assertEquals(Status.RUNTIME_ON, config.getLevelStatus("User3"));
		assertEquals("{0, 1, 8, 9, 10}", config.toBitSet().toString());
	}
}
