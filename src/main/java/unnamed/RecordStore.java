package unnamed;

import android.app.ActivityThread;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

/**
 * A named store of byte records in the app's private files, like a MIDP record store: records get
 * the ids 1, 2, 3... in the order they are appended, and every change is written at once.
 */
public class RecordStore {

	private final File file;

	private Vector records = new Vector();

	private RecordStore(File file) {
		this.file = file;
	}

	/**
	 * Opens a store that exists; else an IOException tells that it is not there.
	 */
	public static RecordStore open(String name) throws IOException {
		return open(name, false);
	}

	public static RecordStore open(String name, boolean create) throws IOException {
		// The store is the file "name.rms" in the app's files directory.
		File file = new File(ActivityThread.currentApplication().getFilesDir(), name + ".rms");
		RecordStore store = new RecordStore(file);
		if (file.exists()) {
			DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)));
			try {
				// File layout: the record count, then per record its length and bytes, ints as
				// DataOutputStream writes them.
				for (int n = in.readInt(); n > 0; n--) {
					byte[] record = new byte[in.readInt()];
					in.readFully(record);
					store.records.addElement(record);
				}
			} finally {
				in.close();
			}
		} else if (create) {
			// A new store is written at once as a count of 0, so the next open finds it.
			store.save();
		} else {
			throw new IOException("record store " + name + " not found");
		}
		return store;
	}

	/**
	 * Adds the bytes as a new record and returns its id.
	 */
	public int append(byte[] data, int off, int len) throws IOException {
		byte[] record = new byte[len];
		System.arraycopy(data, off, record, 0, len);
		records().addElement(record);
		save();
		// Ids are list positions plus one, and records are never removed, so the new id is the
		// size after adding.
		return records.size();
	}

	public void setRecord(int id, byte[] data, int off, int len) throws IOException {
		byte[] record = new byte[len];
		System.arraycopy(data, off, record, 0, len);
		// Id 1 is element 0; an id outside 1 to size throws ArrayIndexOutOfBoundsException.
		records().setElementAt(record, id - 1);
		save();
	}

	public byte[] getRecord(int id) {
		// A copy is returned, so a caller changes the stored record only through setRecord.
		return ((byte[]) records().elementAt(id - 1)).clone();
	}

	/**
	 * The ids of the records the filter takes (all for null), in the order of the comparator over
	 * their bytes, else in id order. The ids are those of the call: later changes leave them.
	 */
	public RecordMatch find(RecordFilter filter, final Comparator order, boolean keepUpdated) {
		Vector found = new Vector();
		// records() is checked on every round, so a closed store throws IllegalStateException.
		for (int id = 1; id <= records().size(); id++) {
			if (filter == null || filter.isValid(getRecord(id))) {
				found.addElement(Integer.valueOf(id));
			}
		}
		if (order != null) {
			Collections.sort(found, new Comparator() {
				public int compare(Object a, Object b) {
					// Each comparison copies both records; the comparator only ever sees copies.
					return order.compare(getRecord(((Integer) a).intValue()), getRecord(((Integer) b).intValue()));
				}
			});
		}
		int[] ids = new int[found.size()];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = ((Integer) found.elementAt(i)).intValue();
		}
		return new RecordMatch(ids);
	}

	/**
	 * Lets the records go; the store is used again through a new open.
	 */
	public void close() {
		// Later calls throw IllegalStateException through records(); the file stays on disk.
		records = null;
	}

	private Vector records() {
		if (records == null) {
			throw new IllegalStateException("record store " + file.getName() + " is closed");
		}
		return records;
	}

	private void save() throws IOException {
		// Every change rewrites the whole file from the start, as FileOutputStream truncates it.
		DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file)));
		try {
			out.writeInt(records.size());
			for (int i = 0; i < records.size(); i++) {
				byte[] record = (byte[]) records.elementAt(i);
				out.writeInt(record.length);
				out.write(record);
			}
		} finally {
			out.close();
		}
	}
}
