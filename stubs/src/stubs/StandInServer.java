package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the outside servers NavBrowser calls, for tests only: the place search
 * (GET .../LocationSearch?key=), the tour search (POST .../DemoTrackSearch.jsp), the licence server
 * (POST .../GetLicense, which it ALWAYS refuses) and the map/file server (GET of any other path).
 * It listens on 127.0.0.1 at a free port and answers from a folder the test fills: places.txt
 * (lines "name;data[;tag]", UTF-8) for the place search, touren/ for the tour search, and any file
 * below the folder for plain GETs (net/properties2.mf, tours ...). The app reaches it through the
 * setting "server" ("http://127.0.0.1:port").
 */
public class StandInServer {
	private final HttpServer server;
	private final File root;

	public StandInServer(File root) throws IOException {
		this.root = root;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	/** The base URL, "http://127.0.0.1:port". */
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		byte[] body = readAll(ex.getRequestBody());
		if (path.endsWith("/GetLicense")) {
			// The licence server refuses every request: no licence is ever issued.
			reply(ex, 403, "<licenseResponse><property name=\"error\" value=\"Lizenz verweigert\"/></licenseResponse>");
		} else if (path.endsWith("/LocationSearch")) {
			String query = ex.getRequestURI().getRawQuery();
			String key = URLDecoder.decode(query.substring(query.indexOf("key=") + 4), "UTF-8").toLowerCase();
			StringBuilder out = new StringBuilder("OK\n");
			File places = new File(root, "places.txt");
			if (places.exists()) {
				for (String line : Files.readAllLines(places.toPath(), StandardCharsets.UTF_8)) {
					String[] f = line.split(";");
					if (f.length >= 2 && f[0].toLowerCase().contains(key)) {
						out.append(hex(f[0])).append(';').append(hex(f[1]));
						if (f.length > 2) out.append(';').append(hex(f[2]));
						out.append('\n');
					}
				}
			}
			reply(ex, 200, out.toString());
		} else if (path.endsWith("/DemoTrackSearch.jsp")) {
			Matcher m = Pattern.compile("name='([^']*)'").matcher(new String(body, StandardCharsets.UTF_8));
			String name = m.find() ? URLDecoder.decode(m.group(1), "UTF-8").toLowerCase() : "";
			StringBuilder out = new StringBuilder("<?xml version='1.0' encoding='utf-8' ?><track_list");
			File props = new File(root, "net/properties2.mf");
			if (props.exists()) {
				for (String line : Files.readAllLines(props.toPath(), StandardCharsets.UTF_8)) {
					if (line.startsWith("version=")) out.append(" properties_mf_version=\"").append(line.substring(8).trim()).append('"');
				}
			}
			out.append('>');
			File[] tours = new File(root, "touren").listFiles();
			if (tours != null) {
				for (File t : tours) {
					if (t.getName().toLowerCase().contains(name)) {
						out.append("<track_item name=\"").append(t.getName()).append("\" url=\"").append(url())
								.append("/touren/").append(t.getName()).append("\"/>");
					}
				}
			}
			reply(ex, 200, out.append("</track_list>").toString());
		} else {
			File f = new File(root, path);
			if (f.isFile() && f.getCanonicalPath().startsWith(root.getCanonicalPath())) {
				reply(ex, 200, Files.readAllBytes(f.toPath()));
			} else {
				reply(ex, 404, "not found");
			}
		}
	}

	private static String hex(String s) {
		StringBuilder b = new StringBuilder();
		for (byte x : s.getBytes(StandardCharsets.UTF_8)) b.append(String.format("%02x", x & 0xff));
		return b.toString();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;) out.write(buf, 0, n);
		return out.toByteArray();
	}

	private static void reply(HttpExchange ex, int code, String text) throws IOException {
		reply(ex, code, text.getBytes(StandardCharsets.UTF_8));
	}

	private static void reply(HttpExchange ex, int code, byte[] data) throws IOException {
		ex.sendResponseHeaders(code, data.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(data);
		}
	}
}
