/*
 * Looks records up on a server and steps through the answer as a DataResource. search sends a GET
 * request with the encoded query, reads the body and parses it into a new NetRecordStore of
 * NamedRecord entries, leaving the instance it was called on unchanged. The returned store walks
 * its records with index, which starts at -1.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.HttpConnection;

public class NetRecordStore implements DataResource {

	private static String baseUrl = "http://lic.mapsearch.example/maps/LocationSearch?key=";
	private Vector records;
	private int index = -1;

	public NetRecordStore() {

	}

	public DataResource search(String string) throws IOException {
		HttpConnection connection = null;
		byte result[] = null;
		InputStream in = null;
		int httpResponseCode = 0;
		String url = ConnectionFactory.toServer(baseUrl)
				+ StringUtil.urlEncode(UmlautReader.encode(string));
		try {
			connection = (HttpConnection) ConnectionFactory.openConnection(url,
					3, true);
			connection.setRequestMethod("GET");
			httpResponseCode = connection.getResponseCode();
			in = connection.openDataInputStream();
			// A length of -1 or 0 means unknown and uses the chunked read below. A known length
			// above 2000000 raises the same IOException as a non-200 status.
			int length = (int) connection.getLength();
			final int MAX_LENGTH = 2000000;
			if (httpResponseCode == 200
					&& length <= MAX_LENGTH) {
				if (length > 0) {
					result = new byte[length];
					((DataInputStream) in).readFully(result);
				} else {
					byte[] buf = new byte[2048];
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					// Loops until end of stream; a read returning 0 just loops again.
					while (true) {
						int tmp = in.read(buf);
						if (tmp > 0) {
							out.write(buf, 0, tmp);
							continue;
						} else if (tmp == -1) {
							break;
						}
					}
					result = out.toByteArray();
				}
			} else {
				throw new IOException("HTTP response code: "
						+ httpResponseCode);
			}
		} catch (IOException e) {
			throw e;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException ioe) {
				}
			}
			if (connection != null) {
				try {
					connection.close();
				} catch (IOException ioe) {

				}
			}
		}
		if (result == null) {
			throw sneakyThrow(new Exception("Fehler beim Herstellen der Netzwerk-Verbindung!"));
		}
		LineReader r = new LineReader(new UmlautReader(
				new ByteArrayInputStream(result)));
		String header;
		NetRecordStore store = new NetRecordStore();
		store.records = new Vector();
		// The first line decides the format. ERROR, followed by one separator character and a
		// message, is logged and yields a store with no records. OK is followed by one record per
		// line.
		header = r.readLine();
		if (header == null) {
			throw sneakyThrow(new Exception("NetRecordStore Header missing!"));
		} else if (header.startsWith("ERROR")) {
			String error = header.substring(6);
			AppLog.logError("Fehler von Server: \"" + error + "\"!");
		} else if (header.equals("OK")) {
			String line;
			while ((line = r.readLine()) != null) {
				// Each line is split on ';' into at most 5 hex-encoded fields: the name, decoded
				// through UmlautReader, the data bytes and an optional tag. A line with fewer than
				// 2 fields fails the whole search.
				String names[] = StringUtil.split(line, ';', 5);
				if (names.length < 2) {
					throw sneakyThrow(new Exception("NetFileRecord: Invalid Entry \""
							+ line + "\""));
				}
				String tag = null;
				if (names.length >= 3) {
					tag = new String(StringUtil.hexToBytes(names[2]));
				}
				store.records.addElement(new NamedRecord(UmlautReader
						.decode(StringUtil.hexToBytes(names[0])),
						StringUtil.hexToBytes(names[1]), tag));
			}
		} else {
			throw sneakyThrow(new Exception("NetRecordStore unexpected header \"" + header
					+ "\""));
		}
		return store;
	}

	/**
	 * Tells whether getPrimary can advance. With 3 records, once getPrimary has returned indices
	 * 0, 1 and 2, index is 2 and this is false.
	 */
	@Override
	public boolean isValid() {
		return this.records != null && this.records.size() != 0
				&& this.index < this.records.size() - 1;
	}

	@Override
	public NamedData getPrimary() {
		this.index++;
		return (NamedData) this.records.elementAt(this.index);
	}

	@Override
	public NamedData getSecondary() {
		this.index--;
		return (NamedData) this.records.elementAt(this.index);
	}

	/**
	 * Tells whether getSecondary can step back, which holds while index is above 0.
	 */
	@Override
	public boolean isComplete() {
		return this.records != null && this.records.size() != 0
				&& this.index > 0;
	}

	// Rethrows any throwable without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
