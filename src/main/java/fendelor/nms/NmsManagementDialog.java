/*
 * Lists NMS messages and dispatches list commands by segment identity or by the segment's getIndex
 * value. loadItems either clears the list and runs a LoadStoreTask on TaskExecutor, or, for a type
 * of 0 or less, just shows the dialog and clears busy; the items array is filled from outside
 * through setItems. While busy is set, only commands whose index is 2 are acted on, and these drop
 * items and listener and call the subclass's resetState. Subclasses supply filterItem, getRenderer
 * and resetState.
 */
package fendelor.nms;

import onyx.microedition.lcdui.RichList;

import unnamed.GuiMaster;
import unnamed.BackAction;
import unnamed.CloseAction;
import unnamed.CommandListener;
import unnamed.GeoPoint2;
import unnamed.ImageLoader;
import unnamed.ItemRenderer;
import unnamed.LoadStoreTask;
import unnamed.MapSelectionList;
import unnamed.NavigateBackAction;
import unnamed.NmsMessage;
import unnamed.OpenTrackTask2;
import unnamed.ScreenItem;
import unnamed.Segment;
import unnamed.TaskExecutor;

public abstract class NmsManagementDialog extends RichList implements CommandListener {
    private static final Segment mapCommand      = new Segment("Karte zeigen", 4, 2);
    private static final Segment backCommand        = GuiMaster.backCommand;
    private static final Segment openCommand  = new Segment("\u00d6ffnen", 8, 10);
    private static final Segment newCommand  = new Segment("Neue Vorlage", 1, 11);
    private static final Segment deleteCommand  = new Segment("L\u00f6schen", 8, 14);
	private static final Segment deleteAllCommand  = new Segment("Alle l\u00f6schen", 1, 15);

    private static NmsManagementDialog instance = null;

    /**
     * Send dialog passed to loadItems; it is reused once for an urgent message and then cleared.
     */
    private NmsSendDialog sendDialog;
    /**
     * Messages in row order, so list row i stands for items[i]; delete keeps the two aligned.
     */
    private NmsMessage[] items;
    private GeoPoint2 listener;
    /**
     * Blocks every command except those with index 2 while a load or map task runs.
     */
    private boolean busy = false;


    public static String decodeName(NmsManagementDialog dialog, String name) {
        return dialog.fixSeparators(name);
    }

    public static boolean setBusy(NmsManagementDialog dialog, boolean val) {
        dialog.busy = val;
        return val;
    }

    public static NmsMessage[] getItems(NmsManagementDialog dialog) {
        return dialog.items;
    }

    public static NmsMessage[] setItems(NmsManagementDialog dialog, NmsMessage[] val) {
        dialog.items = val;
        return val;
    }

    public static GeoPoint2 getListener(NmsManagementDialog dialog) {
        return dialog.listener;
    }

    public static NmsManagementDialog getInstance() {
        return instance;
    }

    /**
     * Each new dialog replaces the static instance.
     */
    public NmsManagementDialog() {
        super("NMS", 3);

        setTicker(null);

        instance = this;
        setCommandListener(this);

       addSegment(backCommand);
       addSegment(openCommand);
       addSegment(mapCommand);
       addSegment(newCommand);
       addSegment(deleteCommand);
       addSegment(deleteAllCommand);
    }

    public static void clearInstance() {
        instance = null;
    }

    public static NmsManagementDialog getActiveInstance() {
        return instance;
    }

    public abstract boolean filterItem(ItemRenderer itemrenderer, NmsMessage nmsmessage);

    public void requestLoad(int type, boolean sync) {
        loadItems(type, sync, null);
    }

    public void loadItems(int type, boolean sync, NmsSendDialog nmssenddialog) {
        // A positive type starts a background load after the old rows are cleared.
        if(type > 0) {
            clear();
            sendDialog = nmssenddialog;
            TaskExecutor.execute(new LoadStoreTask(this, sync, type));
        } else {
            GuiMaster.getDisplay().setDisplay(this);
            busy = false;
        }
    }


    // turns the first two underscores into dots and the fourth into a colon; the third stays
    private String fixSeparators(String id) {
        int count = 0;

        StringBuffer sbuffer = new StringBuffer(id);

        for(int i = 0; i < sbuffer.length(); i++) {
            if(sbuffer.charAt(i) == '_') {
                switch(count) {
                case 0:
                    sbuffer.setCharAt(i, '.');
                    break;

                case 1:
                    sbuffer.setCharAt(i, '.');
                    break;

                // The third underscore is written back unchanged, so only the first, second and
                // fourth are changed.
                case 2:
                    sbuffer.setCharAt(i, '_');
                    break;

                case 3:
                    sbuffer.setCharAt(i, ':');
                    break;
                }

                // Counts every underscore, the unchanged third one included, so the fourth still
                // becomes a colon.
                count++;
            }
        }

        return sbuffer.toString();
    }

    public abstract void resetState();

    public abstract ItemRenderer getRenderer();

    public void showWaiting() {
        clear();
        appendEntry("Warten...", ImageLoader.getImage("hourglass.png"));
        requestLoad(0, true);
        // Set after requestLoad(0, …), which clears busy, so the flag stays on until the next load
        // with a type of 0 or less.
        busy = true;
    }

    public void showMainList() {
		setCaption("NMS");
		// Any positive type triggers a full reload through LoadStoreTask.
		requestLoad(36863, true);
    }

    @Override
    public void commandAction(Segment c, ScreenItem d) {
        // selectedIndex is -1 when no row is selected; every branch that indexes items checks
        // this.
        int index = selectedIndex();
        int type = c.getIndex();

        if (type == 2) {
            items = null;
            listener = null;
            setTicker(null);
            resetState();
        } else if (!busy){

            // Opening marks the message hidden, then shows it in a send dialog that returns here
            // through BackAction.
            if(items != null && index != -1 && c == openCommand) {
                items[index].setHidden(true);

                NmsSendDialog dialog = NmsSendDialog.open(new BackAction(this));
                dialog.setMessage(items[index]);
                dialog.refresh();


            } else if(c == newCommand) {
                NmsSendDialog dialog1 = NmsSendDialog.open(new CloseAction(this));
                dialog1.refresh();
            } else if(c == deleteAllCommand) {
				// Deletes every message, then reloads the main list from the store.
				if(items != null) {
					for(int i =0; i< items.length; i++){
						items[i].delete();
					}
					showMainList();
				}
			} else if((items != null && index != -1)
                                && (type == 4 || type == 1)
                                && items[index].isUrgent()) {
                NmsSendDialog dialog2;

                if(sendDialog != null) {
                    dialog2 = sendDialog;
                } else {
                    dialog2 = NmsSendDialog.openAt(new NavigateBackAction(this), listener);
                }

                dialog2.setMessage(items[index]);
                dialog2.refresh();
                sendDialog = null;
            } else if(type == 4 ||  type == 1){
                // Only messages with a valid location are shown on a map; showWaiting sets busy,
                // so other commands are ignored while the track task runs.
                if(items != null && index != -1 && items.length > index && items[index].getLocation() != null && items[index].getLocation().isValid()) {
					instance.showWaiting();
					{
						MapSelectionList list1 =
								new MapSelectionList(this, index);
						TaskExecutor.execute(new OpenTrackTask2(this, index, list1));
					}
				}
            } else if(c == deleteCommand
							&& items != null && index != -1 &&
                    items.length > index) {
                items[index].delete();
                items[index] = null;
                NmsMessage[] nmsmessage2 = new NmsMessage[items.length - 1];
                int k = 0;

                for(int l = 0; l < items.length; l++) {
                    if(l != index) {
                        nmsmessage2[k] = items[l];
                        k++;
                    }
                }

                items = nmsmessage2;

                // Removing the row keeps list rows aligned with the shortened items array.
                removeEntry(index);
                // Type 0 only shows the dialog again and clears busy, without reloading.
                requestLoad(0, true);
            }

        }
    }

    public void setListener(GeoPoint2 gp) {
        listener = gp;
    }

}
