/*
 * Pages through a contact list loaded from NmsMessage in blocks of up to 1000 entries and gathers
 * the rows the user marks into a results vector. create builds or reuses the single shared dialog,
 * binds it to a ValueHolder navigator, and resets the results and paging state. performSearch
 * loads the contacts, can jump to the first name that starts with the filter, and hands off to
 * nextPage, which rebuilds the visible rows from offset to end. Each command first copies the
 * marked rows of the current page into results, then pages, opens the search form, or notifies the
 * navigator.
 */
package fendelor.nms;

import java.util.Enumeration;
import java.util.Vector;

import onyx.microedition.lcdui.RichList;

import unnamed.AddressSearchForm;
import unnamed.AppLog;
import unnamed.GuiMaster;
import unnamed.CommandListener;
import unnamed.Dialogs;
import unnamed.ImageLoader;
import unnamed.MenuItem;
import unnamed.NmsMessage;
import unnamed.Recipient;
import unnamed.ScreenItem;
import unnamed.Segment;
import unnamed.ValueHolder;

public class NmsAdrSearchDialog extends RichList implements CommandListener, Runnable {
    private static final int DO_SEARCH      = 2;

    private static final Segment backCommand       = GuiMaster.backCommand;
    private static final Segment searchCommand    = new Segment("Suche Adresse", 8, 3);
    private static final Segment nextCommand      = new Segment("Vorbl\u00e4ttern", 1, 1);
    private static final Segment prevCommand  = new Segment("Zur\u00fcckbl\u00e4ttern", 1, 1);


    private static NmsAdrSearchDialog instance = null;

    /**
     * Full contact list from NmsMessage.getContacts; the visible rows are the entries from offset
     * up to but not including end.
     */
    private Vector entries;
    private Vector results;
    /**
     * Holds this dialog as its value; its onChanged runs for any command that does not search or
     * page, and when no contact list could be loaded.
     */
    private ValueHolder navigator;
    /**
     * Compared with lower-cased names, and cleared after each search, so it applies to one search
     * only.
     */
    private String filter;
    private int offset;
    /**
     * Position of a pending search match; 0 means there is no jump, so nextPage advances normally.
     */
    private int matchIndex;
    private int end;
    private int pendingAction;

    public static String setFilter(NmsAdrSearchDialog dialog, String val) {
        dialog.filter = val;
        return val;
    }

    public static void display(NmsAdrSearchDialog dialog, boolean search, int mode) {
        dialog.displayOrSearch(search, mode);
    }

    public static Segment getBackCommand() {
        return backCommand;
    }

    public static NmsAdrSearchDialog getInstance() {
        return instance;
    }

    public static void clearInstance() {
        instance = null;
    }

    /**
     * The existing instance is reused, but results gets a new empty vector, so marks gathered
     * earlier are dropped here.
     */
    public static NmsAdrSearchDialog create(ValueHolder newNavigator) {
        if(instance == null) {
            instance = new NmsAdrSearchDialog();
        }

        instance.navigator = newNavigator;
        // Registers the dialog in the holder before it is returned.
        instance.navigator.setValue(instance);
		instance.results = new Vector();

        instance.offset = 0;
        instance.matchIndex = 0;
        return instance;
    }

    private NmsAdrSearchDialog() {
        super("Adressen", 2);

		setTicker(null);
        instance = this;
        addSegment(backCommand);
        addSegment(searchCommand);

        setCommandListener(this);
    }

    public Vector getResults() {
		return results;
	}

    @Override
    public void commandAction(Segment c, ScreenItem d) {
		// Stops any running contact load before the entries are read.
		NmsMessage.stopContactLoad();
		// collect the contacts marked on the current page
		if (NmsMessage.isContactsLoaded() && entries != null){
			int size = entries.size();
			// index counts rows on the page from 0 while i walks the entry positions; with offset
			// 1000, row 0 is entry 1000, and i < size keeps the read inside the list.
			for(int i = offset, index = 0; i < end; i++, index++) {
					if(isMarked(index) && i < size) {
						Object item = entries.elementAt(i);
						// Marking the same contact again on another page adds it only once.
						if(!results.contains(item)) {
							results.addElement(item);
						}
					}
			}
		}


        if (c == searchCommand) {
				GuiMaster.getDisplay().setDisplay(new AddressSearchForm(this));
        } else if (c == nextCommand) {
            nextPage();
        } else if (c == prevCommand) {
            previousPage();
        }
		else {
			navigator.onChanged();
		}
    }


    public void startSearch() {
        displayOrSearch(true, 0);
    }

    // shows the next page of at most 1000 contacts, or the page starting at a pending search match
    private void nextPage() {
        int size = entries.size();

        // Does nothing once the page reaches the end of the list; performSearch sets end to offset
        // (0) first, so the first call goes ahead for a non-empty list.
        if(end < size) {
            clear();

            if(matchIndex > 0) {
                offset = matchIndex;

                // A match at 250 shows 250 up to 1000; a match at 1500 shows 1500 up to 2500, then
                // clipped to the list size below.
                if(offset <= 1000) {
                    end = 1000;
                } else {
                    end = offset + 1000;
                }

                matchIndex = 0;
            } else {
                // With at most 1000 entries the end is pinned at 1000 and the offset is not
                // advanced.
                if(size <= 1000) {
                    end = 1000;
                } else {
                    offset = end;
                    end += 1000;
                }
            }

            if(end > size) {
                end = size;
            }

            // The previous command appears only when there are entries before the page.
            if(offset > 0) {
                addSegment(prevCommand);
            } else {
                removeSegment(prevCommand);
            }

            for(int i = offset; i < end; i++) {
                Recipient recipient = (Recipient) entries.elementAt(i);

                appendEntry(new MenuItem(recipient.name, ImageLoader.getIcon("dot.png"), recipient.address));
            }

            if(end < size) {
                addSegment(nextCommand);
            } else {
                removeSegment(nextCommand);
            }

            GuiMaster.getDisplay().setDisplay(this);
        }
    }

    /**
     * Steps back one block: the old offset becomes the new end, so offset 2500 shows 1500 up to
     * 2500, and offset 250 shows 0 up to 250.
     */
    private void previousPage() {
        if(offset > 0) {
            clear();
            end = offset;
            offset -= 1000;

            if(offset < 0) {
                offset = 0;
            }

            if(offset > 0) {
                addSegment(prevCommand);
            } else {
                removeSegment(prevCommand);
            }

            for(int i = offset; i < end; i++) {
                Recipient recipient = (Recipient) entries.elementAt(i);

                appendEntry(new MenuItem(recipient.name, ImageLoader.getIcon("dot.png"), recipient.address));
            }

            if(end < entries.size()) {
                addSegment(nextCommand);
            } else {
                removeSegment(nextCommand);
            }

            GuiMaster.getDisplay().setDisplay(this);
        }
    }

    @Override
    public void run() {
        // The action is read and reset before it runs, so each scheduled action runs once per
        // call.
        int action = pendingAction;
        pendingAction = 0;

        switch(action) {
        case DO_SEARCH:
            performSearch();
            break;
        }
    }

    /**
     * The search runs at once on the calling thread; pendingAction stays DO_SEARCH until run is
     * called.
     */
    private void scheduleSearch() {
        pendingAction = DO_SEARCH;
        performSearch();
    }

    public void performSearch() {
        try {
            entries = NmsMessage.getContacts();

            matchIndex = 0;
            offset = 0;

            if(entries != null) {
                if(filter != null && filter.length() != 0) {
                    // find the first contact whose name starts with the filter
                    for(Enumeration e = entries.elements(); e.hasMoreElements(); matchIndex++) {
                        Recipient recipient = (Recipient) e.nextElement();
                        // Entries with a null name never match; the loop leaves matchIndex at the
                        // first match.
                        if(recipient.name == null || !recipient.name.toLowerCase().startsWith(filter)) {
                            continue;
                        }
                        break;
                    }

                    filter = null;
                }

                // offset is always 0 here, so the alert appears when the list is empty. A
                // failed filter match leaves matchIndex at size, and the alert appears too.
                if(entries.size() == offset || entries.size() == matchIndex) {
                    Dialogs.showAlert("Kontaktsuche", "Kein Kontakt gefunden!");
                } else {
                    // With end equal to offset, nextPage's end < size test passes and the first
                    // page is built.
                    end = offset;
                    nextPage();
                }
            } else {
                	// With no contact list, the ticker is cleared and control returns to the
                	// navigator.
                	instance.setTicker(null);
					navigator.onChanged();
            }
        } catch(Exception ex) {
            	// Load failures are logged and not rethrown, so the dialog stays as it was.
            	AppLog.logErrorWithCause("can't load PIM", ex);
        }
    }

    /**
     * A true search flag reloads and searches at once; otherwise the current list is only shown
     * again.
     */
    private void displayOrSearch(boolean search, int mode) {
		if (search) {
			scheduleSearch();
		} else {
			GuiMaster.getDisplay().setDisplay(this);
		}
    }
}
