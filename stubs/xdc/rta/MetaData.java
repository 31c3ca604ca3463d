// Replacement for the XDC RTA metadata: reads a program's .rta.xml (target, loggers, modules, events).
package xdc.rta;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import xdc.rov.TargetType;

public class MetaData {

	/** A logger; its id is its position in the file. */
	public static class Logger {
		public String name;
		public String type;
		public long address;
		public int entries;
	}

	static class Module {
		int id;
		String logger;
		String diags;
	}

	static class Event {
		String name;
		int id;
		String module;
		String msg;
	}

	private String targetName;
	private TargetType.Endianess endian;
	private int bitsPerChar;
	private int argSize;
	private final ArrayList<Logger> loggers = new ArrayList<Logger>();
	private final LinkedHashMap<String, Module> modules = new LinkedHashMap<String, Module>();
	private final LinkedHashMap<String, Event> events = new LinkedHashMap<String, Event>();

	public static String getXMLFromExec(String executable) {
		return Recap.recapName(executable, ".rta.xml");
	}

	/** Returns "" when the file is read, else the error text. */
	public String parse(String rtaXml, String executable) {
		try {
			Element rta = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new File(rtaXml)).getDocumentElement();
			targetName = rta.getAttribute("target");
			endian = rta.getAttribute("endian").equalsIgnoreCase("big")
				? TargetType.Endianess.BIG : TargetType.Endianess.LITTLE;
			bitsPerChar = Integer.parseInt(rta.getAttribute("bitsPerChar"));
			argSize = Integer.parseInt(rta.getAttribute("argSize"));
			for (Element e : elements(rta, "logger")) {
				Logger logger = new Logger();
				logger.name = e.getAttribute("name");
				logger.type = e.getAttribute("type");
				logger.address = e.hasAttribute("address") ? Long.decode(e.getAttribute("address")) : 0;
				logger.entries = e.hasAttribute("entries") ? Integer.parseInt(e.getAttribute("entries")) : 0;
				loggers.add(logger);
			}
			for (Element e : elements(rta, "module")) {
				Module module = new Module();
				module.id = Integer.parseInt(e.getAttribute("id"));
				module.logger = e.getAttribute("logger");
				module.diags = e.getAttribute("diags");
				modules.put(e.getAttribute("name"), module);
			}
			for (Element e : elements(rta, "event")) {
				Event event = new Event();
				event.name = e.getAttribute("name");
				event.id = Integer.parseInt(e.getAttribute("id"));
				event.module = e.getAttribute("module");
				event.msg = e.getAttribute("msg");
				events.put(event.name, event);
			}
		} catch (Exception e) {
			return "Cannot read " + rtaXml + " for " + executable + ": " + e;
		}
		return "";
	}

	private static ArrayList<Element> elements(Element parent, String tag) {
		ArrayList<Element> list = new ArrayList<Element>();
		NodeList nodes = parent.getElementsByTagName(tag);
		for (int i = 0; i < nodes.getLength(); i++) list.add((Element) nodes.item(i));
		return list;
	}

	public String getTargetName() {
		return targetName;
	}

	public TargetType.Endianess getEndianess() {
		return endian;
	}

	public int getBitsPerChar() {
		return bitsPerChar;
	}

	public int getTargetArgSize() {
		return argSize;
	}

	/** Timestamp high and low, serial, event and 8 arguments: 12 words. */
	public int getTargetEventRecSize() {
		return 12 * argSize;
	}

	public Logger getLogger(int id) {
		return loggers.get(id);
	}

	public String[] getLoggerNames() {
		String[] names = new String[loggers.size()];
		for (int i = 0; i < names.length; i++) names[i] = loggers.get(i).name;
		return names;
	}

	public int lookupLoggerId(String loggerName) {
		for (int i = 0; i < loggers.size(); i++) {
			if (loggers.get(i).name.equals(loggerName)) return i;
		}
		return -1;
	}

	public String[] getModuleNames() {
		return modules.keySet().toArray(new String[0]);
	}

	public int lookupModuleId(String moduleName) {
		Module module = modules.get(moduleName);
		return module == null ? -1 : module.id;
	}

	public String getModuleLogger(String moduleName) {
		Module module = modules.get(moduleName);
		return module == null ? null : module.logger;
	}

	public String[] getLoggersModules(String loggerName) {
		ArrayList<String> names = new ArrayList<String>();
		for (String name : modules.keySet()) {
			if (modules.get(name).logger.equals(loggerName)) names.add(name);
		}
		return names.toArray(new String[0]);
	}

	/** A fresh copy of the module's configured diags, or null for an unknown module. */
	public DiagConfig getModuleDiagConfig(String moduleName) {
		Module module = modules.get(moduleName);
		return module == null ? null : new DiagConfig(module.diags);
	}

	public String[] getEventNames() {
		return events.keySet().toArray(new String[0]);
	}

	public int lookupEventId(String eventName) {
		Event event = events.get(eventName);
		return event == null ? -1 : event.id;
	}

	public String lookupEventModule(String eventName) {
		Event event = events.get(eventName);
		return event == null ? null : event.module;
	}

	public String lookupEventMessage(String eventName) {
		Event event = events.get(eventName);
		return event == null ? null : event.msg;
	}

	Event eventById(int id) {
		for (Event event : events.values()) {
			if (event.id == id) return event;
		}
		return null;
	}

	String moduleName(int id) {
		for (String name : modules.keySet()) {
			if (modules.get(name).id == id) return name;
		}
		return null;
	}
}
