package fendelor.gui;

import java.util.Enumeration;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

import unnamed.FileUrlDialog;
import unnamed.LocalizedException;
import unnamed.GuiMaster;
import unnamed.AppHolder;
import unnamed.Action;
import unnamed.CommandListener;
import unnamed.ConnectionFactory;
import unnamed.FileDeleteListener;
import unnamed.Dialogs;
import unnamed.FileSaveTask;
import unnamed.AppLog;
import unnamed.FileTask;
import unnamed.FileOpenTask;
import unnamed.FileEntry;
import unnamed.StorageRootFinder;
import unnamed.BitmapImage;
import unnamed.FileDialogList;
import unnamed.Segment;
import unnamed.StringResolver;
import unnamed.NewFolderListener;
import unnamed.PasteListener;
import unnamed.AppManager;
import unnamed.RenameListener;
import unnamed.ImageLoader;
import unnamed.ScreenItem;
import unnamed.Settings2;
import unnamed.Sharer;
import unnamed.StringUtil;
import unnamed.TaskExecutor;

public abstract class FileDialog implements CommandListener
{
	private String title = null;
	private FileDialogList menu = null;
	private String currentPath = null;
	private boolean visible = true;
	private Action loader = null;
	private boolean loadCancelled = false;

	//	style flags
	private int style = 0;

	//	file filter
	private String[] extensions = null;

	//	selection
	private String selectedPath = null;
	/**
	 * Refers to this dialog itself; helper classes reach it through getOwner.
	 */
	private FileDialog owner = this;
	/**
	 * The file chosen by copy or cut, held until paste; while it is non-null the rebuilt menu
	 * offers Paste.
	 */
	private FileEntry selectedItem = null;
	/**
	 * Records whether the held item came from cut rather than copy.
	 */
	private boolean cutPending = false;

	/**
	 * Translates entry names for the delete, rename and send texts; when null, the raw name is
	 * used.
	 */
	public StringResolver listener = null;

	/**
	 * Uses the shared GuiMaster instance, so the identity check against GuiMaster.backCommand in
	 * commandAction matches it.
	 */
	private static final Segment backCommand = GuiMaster.backCommand;
	private static final Segment selectCommand = new Segment("Auswahl", 4, 2);
	private static final Segment deleteCommand = new Segment("Löschen", 8, 10);
	private static final Segment newFolderCommand = new Segment("Neuer Ordner", 8, 11);
	private static final Segment renameCommand = new Segment("Umbenennen", 8, 12);
	private static final Segment copyCommand = new Segment("Kopieren", 8, 13);
	private static final Segment cutCommand = new Segment("Ausschneiden", 8, 14);
	private static final Segment pasteCommand = new Segment("Einfügen", 8, 15);
	private static final Segment addRootCommand = new Segment("Root hinzufügen", 1, 16);
	private static final Segment removeRootsCommand = new Segment("Alle Roots entfernen", 1, 17);
	private static final Segment sendCommand = new Segment("Versenden", 8, 18);

	//	listener interface
	public abstract void onFileSelected(String file);
	public abstract void goUp();


	public FileDialog(String title, String path, int style, String[] extensions, StringResolver listener)
	{
		this.title = title;
		this.currentPath = (!path.endsWith("/")) ? path + "/" : path;
		this.style = style;
		this.extensions = extensions;
		this.listener = listener;
	}

	/**
	 * Only the file name is lowercased, so extensions must be given in lowercase: {".trk"} matches
	 * "Tour.TRK". A null array accepts every name; an empty array accepts none.
	 */
	private boolean matchesFilter(String filename)
	{
		boolean match = false;
		if (this.extensions != null)
		{
			for (int i = 0; i < this.extensions.length; i++)
			{
				if (filename.toLowerCase().endsWith(this.extensions[i])) { match = true; break; } 
			}
		}
		else
		{
			match = true;
		}
		return match;
	}

	/**
	 * With true, a fresh list replaces the old one and loading restarts; with false, the existing
	 * list is only shown again, and nothing happens if none has been built yet.
	 */
	private void updateMenu(boolean useCurrentPath)
	{
		if (useCurrentPath)
		{
			if (this.title == null) this.title = "Explorer";

			this.menu = new FileDialogList(this.title, 3);
			this.menu.addCommand(backCommand);

			// Style bits: 2 delete, 0x10 rename, 8 new folder, 4 copy and cut; bit 1 enables
			// folder navigation and 0x20 choosing a directory.
			if ((this.style & 2) != 0) this.menu.addCommand(deleteCommand);				
			if ((this.style & 0x10) != 0) this.menu.addCommand(renameCommand);
			if ((this.style & 8) != 0) this.menu.addCommand(newFolderCommand);								
			if ((this.style & 4) != 0)
			{
				this.menu.addCommand(copyCommand);
				this.menu.addCommand(cutCommand);
				if (selectedItem != null) this.menu.addCommand(pasteCommand);
			}
			// Send is offered only while a sharer plugin is present; the plugin is checked again
			// when sending.
			if (AppManager.getInstance().getSharer() != null) this.menu.addCommand(sendCommand);			
			this.menu.setSelectCommand(selectCommand);
			this.menu.setCommandListener(this);

			TaskExecutor.execute(new FileOpenTask(this));
		}
		else
		{
			if (this.menu != null) GuiMaster.getDisplay().setCurrent(this.menu);
		}
	}

	public void show()
	{
		this.updateMenu(true);
	}

	@Override
	public void commandAction(Segment aCommand, ScreenItem aMenu)
	{
		int index = this.menu.getSelectedIndex();

		if (aCommand == GuiMaster.backCommand)
		{
			this.goUp();
		}
		else if (aCommand == FileDialog.removeRootsCommand)
		{
			// Clears the stored roots, empties the list and reloads, so the root view shows only
			// the storage roots.
			clearAdditionalRoots();
			this.menu.clear();
			this.loadDirAsync();
		}
		else if (aCommand == FileDialog.addRootCommand)
		{
			new FileUrlDialog(this,"Root hinzufügen", "Pfad", "", 255, 0).show();
		}
		else
		{
			// Every other command acts on the highlighted item's FileEntry; any other item data is
			// ignored.
			Object data = this.menu.getItemData(index);

			if (data instanceof FileEntry)
			{
				FileEntry entry = (FileEntry)data;

				if(aCommand == FileDialog.selectCommand)
				{
					openItem(entry);
				}
				else if (aCommand == FileDialog.deleteCommand)
				{
					String deleteName = (this.listener != null) ? this.listener.translate(entry.name) : entry.name;

					// Only directories and files can be deleted; the ".." entry (type 1) is
					// ignored.
					if (entry.type == 2 || entry.type == 3)
					{
						Dialogs.showYesNoAlert("Frage",
								StringUtil.format("Willst du \"@\" wirklich löschen?" , new String[]{deleteName}),
								new FileDeleteListener(this, entry));
					}
				}
				else if (aCommand == FileDialog.newFolderCommand)
				{
					new NewFolderListener(this, "Erzuge Directory", "Name", "").show();
				}
				else if (aCommand == FileDialog.copyCommand || aCommand == FileDialog.cutCommand)
				{
					boolean cut = (aCommand == FileDialog.cutCommand);

					// Directories cannot be copied or cut; for a file, the entry is held and the
					// menu rebuilt, which adds Paste.
					if (entry.type == 2)
					{
						AppLog.logDeviceError("0037 This operation is currently not supported for directories!");
					}
					else if (entry.type == 3)
					{
						this.selectedItem = entry;
						this.cutPending = cut;
						updateMenu(true);
					}
				}
				else if (aCommand == FileDialog.pasteCommand)
				{
					String newFilename = this.currentPath + selectedItem.name;;
					CommandListener action = new PasteListener(this, newFilename);;

					// An existing target needs overwrite confirmation; otherwise PasteListener is
					// invoked directly as if Yes had been pressed.
					if (FileTask.exists(newFilename))
					{
						Dialogs.showYesNoAlert("Frage",
								StringUtil.format("Datei \"@\" existiert bereits!" + "\n\n" + "Überschreiben?",
										new String[]
												{
												AppHolder.getApp().readSetting(newFilename)
												}), action);
					}
					else
					{
						action.commandAction(Dialogs.btnYes, null);
					}
				}
				else if (aCommand == FileDialog.renameCommand)
				{
					String host = (this.listener != null) ? this.listener.translate(entry.name) : entry.name;
					new RenameListener(this, "Umbenennen",	"Neuer Name",	host, entry).show();
				}
				else if (aCommand == FileDialog.sendCommand)
				{
					String host = (this.listener != null) ? this.listener.translate(entry.name) : entry.name;
					String file = entry.url;
					Sharer plugin = AppManager.getInstance().getSharer();

					if (plugin != null)
					{
						// Shares the entry's URL, with the translated name in the message text.
						plugin.share(null, null, new String[]{""},
		  					  		"ape@map Track", "Track: " + host,
		  					  		new String[]{file});
					}
				}
			}
		}
	}

	/**
	 * Failures while opening are logged, not passed on to the caller.
	 */
	private void openItem(FileEntry selected)
	{
		try
		{
			switch (selected.type)
			{
			case 1:
				if ((this.style & 1) != 0)
				{
					String fullPath = selected.url;
					int slash = fullPath.lastIndexOf('/', fullPath.length()-2);
					if (slash != -1)
					{
						this.currentPath = fullPath.substring(0, slash+1);
						this.updateMenu(true);
					}
					else
					{
						AppLog.logError("Parent: load null!");
					}
				}
				break;

			case 2:
				// Directories can be entered only with style bit 1.
				if ((this.style & 1) != 0)
				{
					this.currentPath = selected.url;
					this.updateMenu(true);
				}
				break;

			case 3:
				// Also reached by the "choose directory" entry, whose url is the directory itself.
				this.selectedPath = selected.url;
				this.onFileSelected(this.selectedPath);
				break;
			}
		}
		catch (Exception e)
		{
			AppLog.logErrorWithCause("onItemSelected", e);
		}
	}

	/**
	 * Sets the cancel flag, which loadDirSync2 checks after each entry, and waits for the running
	 * loader. The flag is cleared again before the new loader starts, so the new load is not
	 * stopped.
	 */
	private void loadDirAsync()
	{
		if (this.loader != null)
		{
			this.loadCancelled = true;
			if (this.loader.isRunning())
			{
				try { this.loader.join(); } catch (Exception e) {/* do nothing */}
			}
			this.loadCancelled = false;
		}
		this.loader = new FileSaveTask(this, "loadDirAsync: " + this.currentPath, true);
		this.loader.start();
	}

	private BitmapImage iconFor(String fileName)
	{
		BitmapImage result = null;

		// The suffix test is case-sensitive, so ".TRK" gets the generic icon.
		if (fileName.endsWith(".trk"))
		{
			result = ImageLoader.getImage("track.png");
		}
		else
		{
			result = ImageLoader.getImage("file.png");
		}

		return result;
	}

	private void loadDirSync2()
	throws LocalizedException
	{
		BitmapImage icon = null;
		FileConnection fc = null;
		String element;

		String directory = this.currentPath;
		Object[] items;
		int i;
		boolean hasDirs = false;

		String fullURL;
		String dirName;

		//	Open directory
		try
		{
			// The root commands are removed first and added back only at the root level, so they
			// never appear inside a directory.
			this.menu.removeCommand(FileDialog.addRootCommand);
			this.menu.removeCommand(FileDialog.removeRootsCommand);

			if (directory == null || directory.equals("file:///") || directory.equals("file://") || directory.length() == 0)
			{
				this.menu.addCommand(FileDialog.addRootCommand);
				this.menu.addCommand(FileDialog.removeRootsCommand);

				//	Load all drives
				this.addDrives();
			}
			else
			{
				fc = (FileConnection)ConnectionFactory.openConnection(directory, Connector.READ);

				if (!fc.isDirectory())
					throw new LocalizedException("0040 \"@\" is not a directory!", directory);

				if (!fc.exists())
					throw new LocalizedException("0041 \"@\" does not exist!", directory);

				//	Prepare "parent" entry
				if ((this.style & 1) != 0)
				{
					icon = ImageLoader.getImage("up.png");

					// The ".." entry carries the current directory; openItem derives the parent
					// from it.
					this.menu.addItem("..", icon, new FileEntry(this, 1, directory, null), false, null);
				}

				//	Select directory if enabled
				if ((this.style & 0x20) != 0)
				{
					// In directory-choose mode, an entry of type 3 for the directory itself is
					// added, and the files below are skipped.
					hasDirs = true;

					this.menu.addItem("Verzeichnis wählen " + "\"" + directory + "\"", ImageLoader.getImage("dot.png"),
							new FileEntry(this, 3, directory, directory), true, this.listener);
				}

				// Loading files and directories
				items = FileTask.listSorted(fc, "*", true, FileTask.descendingOrder);
				for (i = 0; i < items.length; i++)
				{
					//	Parse next element (URL)
					element = items[i].toString();

					// The directory ends in '/', so the listed name appends directly; each entry
					// is opened only to test whether it is a directory and is closed on every
					// path.
					fullURL = directory + element;

					String path = fullURL;
					FileConnection f = (FileConnection)ConnectionFactory.openConnection(path, Connector.READ);

					if (f.isDirectory())
					{
						if ((this.style & 1) == 0)
						{
							// Without style bit 1 subdirectories are hidden; the connection is
							// closed before skipping.
							f.close();
							continue;	//	Skip in case of file dialog
						}
						else
						{
							dirName = f.getName();
							icon = ImageLoader.getImage("directory.png");

							// Directory entries use the connection's URL, which openItem assigns
							// as the new current path.
							this.menu.addItem(dirName, icon, new FileEntry(this, 2, f.getURL(), element), true, null);
						}
					}
					else
					{
						//	Skip files when selecting a directory, otherwise filter by extension
						if (hasDirs || !this.matchesFilter(element)) { f.close(); continue; }

						dirName = f.getName();
						icon = this.iconFor(f.getName());

						this.menu.addItem(dirName, icon, new FileEntry(this, 3, f.getURL(), element), true, this.listener);
					}

					f.close();

					//	If stopped
					if (this.loadCancelled) break;
				}
			}
		}
		catch (Exception e)
		{
			// Any failure here is logged and rethrown with the directory in the message.
			AppLog.logErrorWithCause("loadDirSync() ", e);
			e.printStackTrace();
			throw new LocalizedException("0042 Opening directory \"@\" failed!" + e.toString(), directory);
		}
		finally
		{
			// Runs even on failure: selects the first item if there is one and closes the
			// directory connection.
			if (this.menu.size() > 0) this.menu.restoreSelection(0, true);

			//	Release allocated resources
			if (fc != null) fc.close();
		}
	}

	private void addDrives() {
		Enumeration en;
		String element;

		en = StorageRootFinder.findRoots();
		while (en.hasMoreElements())
		{
			element = en.nextElement().toString();
			this.menu.addItem(	element,
					ImageLoader.getImage("drive.png"),
					new FileEntry(this, 2, "file:///" + element, null), false, null);
		}
		String roots[] = getAdditionalRoots();
		for (int i = 0; i<roots.length; i++) {
			String root = roots[i];
			if (root.trim().length()>8) {
				if( !root.endsWith("/")) root = root+"/";
				this.menu.addItem(
						root.substring(8),
						ImageLoader.getImage("drive.png"),
						new FileEntry(this, 2, root, null), false, null);
			}
		}
	}

	private static void clearAdditionalRoots() {
		try {
			// Stores an empty string; getAdditionalRoots then yields whatever StringUtil.split
			// returns for it.
			Settings2.getInstance().set("AdditionalRoots", "");
		} catch (Exception e) {
			AppLog.logErrorWithCause("cleanAdditionalRoots", e);
		}
	}

	private static void storeAdditionalRoot(String root) {
		try {
			// Checks that the root is writable by creating and deleting a "testdir" folder; if
			// that fails, the failure is logged and the root is not stored.
			String testPathName = StringUtil.joinPath(root, "testdir");
			FileTask.makeDir(testPathName);
			FileTask.delete(testPathName);
		} catch (Exception e) {
			try {
				AppLog.logFailure("Auf \""+root+"\" kann nicht geschrieben werden!", e);
			} catch (Exception e1) {
				AppLog.logErrorWithCause("cleanAdditionalRoots", e1);
			}
			return;
		}
		try {
			String roots = Settings2.getInstance().get("AdditionalRoots");
			// Appends the root followed by '@' as a separator, but only when the stored string
			// does not already contain it.
			if (roots == null || roots.indexOf(root)<0) {
				roots = (roots == null ? "" : roots)+root+'@';
				Settings2.getInstance().set("AdditionalRoots", roots);
			}
		} catch (Exception e) {
			AppLog.logErrorWithCause("cleanAdditionalRoots", e);
		}
	}

	private static String[] getAdditionalRoots() {
		try {
			String tmp = Settings2.getInstance().get("AdditionalRoots");
			System.out.println("rootsStr: "+tmp);
			// Splits on char 64, the '@' separator used by storeAdditionalRoot; with no setting or
			// on error, an empty array is returned.
			return tmp != null ?	StringUtil.split(tmp, (char)64, (char)99) : new String[] {};
		} catch (Exception e) {
			AppLog.logErrorWithCause("getAdditionalRoots", e);
			return new String[] {};
		}
	}

	//	accessors for the dialog's listeners and tasks in package unnamed
	public static FileDialog getOwner(FileDialog d) { return d.owner; }
	public static FileDialogList getMenu(FileDialog d) { return d.menu; }
	public static String getCurrentPath(FileDialog d) { return d.currentPath; }
	public static FileEntry getSelectedItem(FileDialog d) { return d.selectedItem; }
	public static void setSelectedItem(FileDialog d, FileEntry item) { d.selectedItem = item; }
	public static boolean isCutPending(FileDialog d) { return d.cutPending; }
	public static void setCutPending(FileDialog d, boolean cut) { d.cutPending = cut; }
	/**
	 * Passing true rebuilds the list and reloads the directory; passing false only shows the
	 * current list again.
	 */
	public static void showMenu(FileDialog d, boolean reload) { d.updateMenu(reload); }
	/**
	 * Runs the directory load on the caller's thread.
	 */
	public static void invokeLoadDir(FileDialog d) throws LocalizedException { d.loadDirSync2(); }
	public static void invokeLoadAsync(FileDialog d) { d.loadDirAsync(); }
	public static void addRoot(String root) { storeAdditionalRoot(root); }
}
