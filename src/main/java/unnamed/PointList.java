package unnamed;

import java.util.Vector;

/** The program's growable list. */
public class PointList extends Vector {

	public PointList() {
		super();
	}

	public PointList(int capacity) {
		super(capacity);
	}

	public Object first() {
		return firstElement();
	}

	public Object last() {
		return lastElement();
	}

	public void insertAt(Object item, int index) {
		insertElementAt(item, index);
	}

	public void removeAt(int index) {
		removeElementAt(index);
	}

	/** Removes the stored element equal to item and returns it; null when there is none. */
	public synchronized Object removeEqual(Object item) {
		// indexOf compares with equals, so the returned element may be another object than item.
		// The lock keeps lookup and removal together.
		int index = indexOf(item);
		if (index < 0) {
			return null;
		}
		Object stored = elementAt(index);
		removeElementAt(index);
		return stored;
	}
}
