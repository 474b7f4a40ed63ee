// Stand-in for the outside servers (place search, tour search, map files, live tracking, licence server which always refuses): test-only, see the class comment.
package stubs;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the outside servers NavBrowser calls, for tests only: the place search
 * (GET .../LocationSearch?key=), the tour search (POST .../DemoTrackSearch.jsp), the licence server
 * (POST .../GetLicense, which it ALWAYS refuses), the map/file server (GET of any other path) and the
 * live tracking receiver (a POST with the header NMS to any path: its headers are kept in received).
 * It listens on 127.0.0.1 at a free port and answers from a folder the test fills: places.txt
 * (lines "name;data[;tag]", UTF-8) for the place search, touren/ for the tour search, and any file
 * below the folder for plain GETs (net/properties2.mf, tours ...). The app reaches it through the
 * setting "server" ("http://127.0.0.1:port").
 */
public class StandInServer {
	private final ServerSocket server;
	private final File root;
	/** The headers (lower-case names: nms, t, loc, msg ...) of each live tracking POST, in order. */
	public final List<Map<String, String>> received = new CopyOnWriteArrayList<>();

	public StandInServer(File root) throws IOException {
		this.root = root;
		server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
		Thread accept = new Thread(() -> {
			try {
				while (true) {
					Socket s = server.accept();
					Thread t = new Thread(() -> serve(s));
					t.setDaemon(true);
					t.start();
				}
			} catch (IOException closed) {
			}
		});
		accept.setDaemon(true);
		accept.start();
	}

	/** The base URL, "http://127.0.0.1:port". */
	public String url() {
		return "http://127.0.0.1:" + server.getLocalPort();
	}

	public void stop() throws IOException {
		server.close();
	}

	/** HTTP/1.1 with keep-alive: requests on one connection are answered in turn (pipelined too). */
	private void serve(Socket s) {
		try (Socket socket = s) {
			InputStream in = new BufferedInputStream(socket.getInputStream());
			OutputStream out = socket.getOutputStream();
			String line;
			while ((line = readLine(in)) != null && line.length() > 0) {
				String[] request = line.split(" ");
				Map<String, String> headers = new HashMap<>();
				while ((line = readLine(in)) != null && line.length() > 0) {
					int colon = line.indexOf(':');
					headers.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
				}
				byte[] body = new byte[0];
				if (headers.containsKey("content-length")) {
					body = new byte[Integer.parseInt(headers.get("content-length"))];
					new DataInputStream(in).readFully(body);
				} else if ("chunked".equalsIgnoreCase(headers.get("transfer-encoding"))) {
					ByteArrayOutputStream b = new ByteArrayOutputStream();
					for (int n; (n = Integer.parseInt(readLine(in).split(";")[0].trim(), 16)) > 0; readLine(in)) {
						byte[] chunk = new byte[n];
						new DataInputStream(in).readFully(chunk);
						b.write(chunk);
					}
					readLine(in);
					body = b.toByteArray();
				}
				String[] reply = new String[1];
				byte[] data = headers.containsKey("nms") ? keep(headers, reply) : handle(URI.create(request[1]), body, reply);
				out.write(("HTTP/1.1 " + reply[0] + "\r\nContent-Length: " + data.length
						+ "\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
				out.write(data);
				out.flush();
			}
		} catch (IOException | RuntimeException e) {
		}
	}

	private static String readLine(InputStream in) throws IOException {
		StringBuilder b = new StringBuilder();
		int c;
		while ((c = in.read()) != -1 && c != '\n') {
			if (c != '\r') b.append((char) c);
		}
		return c == -1 && b.length() == 0 ? null : b.toString();
	}

	/** The reply body for the request; reply[0] gets the status ("200 OK" ...). */
	private byte[] handle(URI uri, byte[] body, String[] reply) throws IOException {
		String path = uri.getPath();
		reply[0] = "200 OK";
		if (path.endsWith("/GetLicense")) {
			// The licence server refuses every request: no licence is ever issued.
			reply[0] = "403 Forbidden";
			return text("<licenseResponse><property name=\"error\" value=\"Lizenz verweigert\"/></licenseResponse>");
		} else if (path.endsWith("/LocationSearch")) {
			String query = uri.getRawQuery();
			String key = URLDecoder.decode(query.substring(query.indexOf("key=") + 4), "UTF-8").toLowerCase();
			StringBuilder out = new StringBuilder("OK\n");
			File places = new File(root, "places.txt");
			if (places.exists()) {
				for (String line : Files.readAllLines(places.toPath(), StandardCharsets.UTF_8)) {
					String[] f = line.split(";(?![^(]*\\))", 3); // a ';' inside "(lat;lon)" stays in the data
					if (f.length >= 2 && f[0].toLowerCase().contains(key)) {
						out.append(hex(f[0])).append(';').append(hex(f[1]));
						if (f.length > 2) out.append(';').append(hex(f[2]));
						out.append('\n');
					}
				}
			}
			return text(out.toString());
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
			return text(out.append("</track_list>").toString());
		}
		File f = new File(root, path);
		if (f.isFile() && f.getCanonicalPath().startsWith(root.getCanonicalPath())) {
			return Files.readAllBytes(f.toPath());
		}
		reply[0] = "404 Not Found";
		return text("not found");
	}

	/** Keeps a live tracking position and answers 200, as NmsManager.postRequest expects. */
	private byte[] keep(Map<String, String> headers, String[] reply) {
		received.add(headers);
		reply[0] = "200 OK";
		return text("OK");
	}

	private static byte[] text(String s) {
		return s.getBytes(StandardCharsets.UTF_8);
	}

	private static String hex(String s) {
		StringBuilder b = new StringBuilder();
		for (byte x : s.getBytes(StandardCharsets.UTF_8)) b.append(String.format("%02x", x & 0xff));
		return b.toString();
	}

}
