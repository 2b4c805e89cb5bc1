/*
 * Stand-in for the store's back-office SOAP services (Security, Inventory, Customer, Store,
 * Department, Class, Company and User .asmx), which can't be had here. Written from the app's
 * calls (shared/SERVICES.md): it listens on 127.0.0.1, reads the method and its parameters from
 * each POST to /services-1.0/<Service>.asmx, and answers <Method>Response/<Method>Result computed
 * from the data tables in stubs/backoffice/data. An unknown service or method gets a SOAP fault.
 * What calls change is kept in memory for the run and logged to standard output.
 *
 * Run: mvn -B -q test-compile exec:java -Dexec.mainClass=backoffice.BackOffice
 *          -Dexec.classpathScope=test -Dexec.args=8080
 */
package backoffice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class BackOffice {

	public static final String NS = "http://zalrador.com/Services";
	static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	/** One received call: its service, method and parameters (a StringList as its values joined by ","). */
	public static class Call {
		public final String service, method;
		public final Map<String, String> params = new LinkedHashMap<String, String>();
		final Map<String, List<String>> lists = new LinkedHashMap<String, List<String>>();

		Call(String service, String method) {
			this.service = service;
			this.method = method;
		}

		public String get(String name) {
			String v = params.get(name);
			return v == null ? "" : v;
		}

		/** A StringList parameter's values; a plain value as a one-value list, an empty one as none. */
		List<String> list(String name) {
			if (lists.containsKey(name))
				return lists.get(name);
			return get(name).isEmpty() ? Collections.<String>emptyList() : Collections.singletonList(get(name));
		}

		@Override
		public String toString() {
			return service + "." + method + " " + params;
		}
	}

	public final List<Call> calls = Collections.synchronizedList(new ArrayList<Call>());
	final Data data;
	private final HttpServer server;
	private final Map<String, Service> services = new LinkedHashMap<String, Service>();

	public BackOffice(Path dataDir, int port) throws IOException {
		data = new Data(dataDir);
		services.put("Security", new Security(this));
		services.put("Inventory", new Inventory(this));
		services.put("Customer", new Customer(this));
		services.put("Store", new Sales(this, "Store", "stores"));
		services.put("Department", new Sales(this, "Department", "departments"));
		services.put("Class", new Sales(this, "Class", "classes"));
		services.put("Company", new Sales(this, "Company", null));
		services.put("User", new User(this));
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/services-1.0/", this::handle);
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	void log(String change) {
		System.out.println("[back office] " + change);
	}

	private void handle(HttpExchange ex) throws IOException {
		int status = 200;
		String body;
		try {
			String path = ex.getRequestURI().getPath();
			String name = path.substring(path.lastIndexOf('/') + 1);
			Service service = name.endsWith(".asmx") ? services.get(name.substring(0, name.length() - 5)) : null;
			if (!ex.getRequestMethod().equals("POST") || service == null)
				throw new IllegalArgumentException("Unknown service " + path);
			Call call = parse(name.substring(0, name.length() - 5), ex.getRequestBody().readAllBytes());
			calls.add(call);
			Reply reply = service.answer(call);
			if (reply == null)
				throw new IllegalArgumentException("Unknown method " + call.service + "." + call.method);
			body = "<" + call.method + "Response xmlns=\"" + NS + "\"><" + call.method + "Result>" + reply
					+ "</" + call.method + "Result></" + call.method + "Response>";
		} catch (Exception e) {
			status = 500;
			body = "<soap:Fault><faultcode>soap:Client</faultcode><faultstring>" + Reply.escape(String.valueOf(e.getMessage()))
					+ "</faultstring></soap:Fault>";
		}
		byte[] out = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + ENV + "\"><soap:Body>"
				+ body + "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		ex.sendResponseHeaders(status, out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	private static Call parse(String service, byte[] request) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		Element envelope = f.newDocumentBuilder().parse(new ByteArrayInputStream(request)).getDocumentElement();
		Element body = firstChild(envelope, "Body");
		Element method = body == null ? null : firstChild(body, null);
		if (method == null)
			throw new IllegalArgumentException("No method in the request body");
		Call call = new Call(service, method.getLocalName());
		for (Node n = method.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (!(n instanceof Element))
				continue;
			Element param = (Element) n;
			List<String> values = new ArrayList<String>();
			for (Node v = param.getFirstChild(); v != null; v = v.getNextSibling())
				if (v instanceof Element)
					values.add(v.getTextContent().trim());
			if (!values.isEmpty())
				call.lists.put(param.getLocalName(), values);
			call.params.put(param.getLocalName(), values.isEmpty() ? param.getTextContent() : String.join(",", values));
		}
		return call;
	}

	private static Element firstChild(Element parent, String localName) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element && (localName == null || localName.equals(n.getLocalName())))
				return (Element) n;
		return null;
	}

	public static BackOffice start(int port) throws IOException {
		return new BackOffice(Paths.get("stubs", "backoffice", "data"), port);
	}

	public static void main(String[] args) throws IOException {
		BackOffice b = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("[back office] listening on http://127.0.0.1:" + b.port() + "/services-1.0");
	}
}
