package onyx.microedition.lcdui;

import javax.microedition.lcdui.List;

import unnamed.BitmapImage;
import unnamed.ItemRegistry;
import unnamed.MenuAdapter;
import unnamed.MenuItem;
import unnamed.Segment;
import unnamed.Visualisation;

/**
 * The program's list of icon rows with title, text, icons and options (MenuItem rows), a List
 * with the names its screens call.
 */
public class RichList extends List implements ItemRegistry {
	final boolean marked;
	boolean shown;

	public RichList(String title, int type) {
		this(title, type, false);
	}

	/** marked: the rows carry their own commands and groups (a map's commands are on its row) */
	public RichList(String title, int type, boolean marked) {
		super(title, type);
		this.marked = marked;
	}

	public void addSegment(Segment command) {
		addCommand(command);
	}

	public void removeSegment(Segment command) {
		removeCommand(command);
	}

	public void b(Segment command) {
		removeCommand(command);
	}

	public int b(MenuItem row) {
		return append(row);
	}

	public int appendEntry(MenuItem row) {
		return append(row);
	}

	public int appendEntry(String text, BitmapImage image) {
		return append(text, image);
	}

	public void a(int index, String text, BitmapImage image) {
		insert(index, text, image);
	}

	/** the title of the row with that id (rows of a list with groups, mode 5, are known by id) */
	public String c(int index) {
		// While List.l(this) is not null, the index is a row id looked up through the MenuAdapter;
		// otherwise it is a position.
		return List.l(this) != null ? ((MenuAdapter) List.l(this)).getTitleById(index) : getString(index);
	}

	/** the id of the first row labelled label, or -1 */
	public int indexOfItem(String label) {
		if (List.l(this) != null) {
			// The adapter's answer is returned as is, -1 included.
			return ((MenuAdapter) List.l(this)).getIdByTitle(label);
		}
		for (int i = 0; i < size(); i++) {
			// An exact, case-sensitive match; the first such row wins.
			if (getString(i).equals(label)) {
				return i;
			}
		}
		return -1;
	}

	public void clear() {
		deleteAll();
	}

	public void restoreSelection(int index, boolean select) {
		setSelectedIndex(index, select);
	}

	public void removeEntry(int index) {
		delete(index);
	}

	public int selectedIndex() {
		return getSelectedIndex();
	}

	public int f() {
		return size();
	}

	public int getItemCount() {
		return size();
	}

	public boolean isMarked(int index) {
		return isSelected(index);
	}

	public void setCaption(String title) {
		setTitle(title);
	}

	public void b(Visualisation v) {
		setVisualisation(v);
	}

	/** whether the rows carry their own commands and groups */
	public boolean g() {
		return marked;
	}

	/** whether the list has been shown */
	public boolean wasShown() {
		// shown stays true once the list has been hidden, so this keeps answering true after the
		// list leaves the screen.
		return shown || isShown();
	}

	@Override
	public void onHide() {
		// Set before the superclass handles the hide.
		shown = true;
		super.onHide();
	}
}
