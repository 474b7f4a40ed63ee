/*
 * Shows the available maps as a list, optionally arranged under named groups, and turns list
 * commands into background tasks that reload, open, preload or delete maps. The map-to-group
 * assignment lives in the groups table. After each change it is written back as one setting
 * string: buildGroupString produces that string and parseGroups reads it. A load starts in
 * startLoad, which shows progress and hands work to ReloadMapsTask. finishLoad, which helper tasks
 * reach through finishLoadFor, clears the loading flag and can rebuild the list from maps. While
 * loading is set, commandAction ignores every command. Subclasses supply the current map and the
 * opening and closing of maps, and the static accessors give helper tasks access to private state.
 */
package fendelor.map;

import java.util.Enumeration;
import java.util.Hashtable;

import onyx.microedition.lcdui.RichList;

import unnamed.AppHolder;
import unnamed.App;
import unnamed.GuiMaster;
import unnamed.Segment;
import unnamed.CommandListener;
import unnamed.AppLog;
import unnamed.Dialogs;
import unnamed.DeleteMapTask;
import unnamed.FrameListener;
import unnamed.GeoPoint2;
import unnamed.ImageLoader;
import unnamed.ItemRegistry;
import unnamed.Label;
import unnamed.LicenseManager;
import unnamed.MapAtlas;
import unnamed.MapDialogRefreshTask;
import unnamed.MapDownloadTask;
import unnamed.MapGroupSelectionDialog;
import unnamed.ItemRenderer;
import unnamed.MapListUpdater;
import unnamed.MapManagementCallback;
import unnamed.MapSelectionListener;
import unnamed.MenuItem;
import unnamed.OpenMapTask;
import unnamed.OpenMapWithLicenseTask;
import java.util.StringTokenizer;
import unnamed.PointList;
import unnamed.ReloadMapsTask;
import unnamed.ScreenItem;
import unnamed.SettingDefinition;
import unnamed.Settings2;
import unnamed.TaskExecutor;
import unnamed.ThrottledLocationListener;

public abstract class MapManagementDialog extends RichList implements CommandListener
{
   private static final Segment backCommand = GuiMaster.backCommand;
   private static final Segment selectCommand = new Segment("Auswahl", 4, 2);
   private static final Segment loadCommand = new Segment("Karten laden", 1, 3);
   /**
    * Set from outside so that the next resumeLoading starts a full reload instead of only
    * rebuilding the list; resumeLoading clears it again.
    */
   public static boolean reloadRequested=false;
   private static final Segment loadOnlineCommand = new Segment("Netz-Karten laden", 1, 4);
   private static final Segment deleteCommand = new Segment("Karte l\u00f6schen", 8, 5);
   private static final Segment addToGroupCommand = new Segment("Zu Gruppe hinzuf\u00fcgen", 8, 9);
   private static final Segment removeFromGroupCommand = new Segment("Von Gruppe entfernen", 8, 10);
   private static final Segment deleteGroupCommand = new Segment("Gruppe entfernen", 8, 8);
   private static final Segment preloadCommand = new Segment("Karte vorladen", 8, 6);
   private static final Segment closeCommand = new Segment("Karte schlie\u00dfen", 1, 7);
   private static final Segment deleteAllGroupsCommand = new Segment("Alle Gruppen entfernen", 1, 11);
   public abstract void attachUpdater(FrameListener listener);
   public abstract void openMap(ItemRenderer entry) throws InterruptedException;
   public abstract void refreshDisplay();
   public abstract ItemRenderer getCurrentMap();
   public abstract boolean isCurrentMapProtected();
   public abstract void reloadList();
   public abstract void closeDialog();
   /**
    * Maps each map display name to its group name, so a map belongs to at most one group. It is
    * created lazily by parseGroups.
    */
   private Hashtable groups;
   private MapGroupDialog groupDialog;
   private ItemRenderer[] maps;
   private boolean loading;
   private boolean pendingReload;
   /**
    * Sub-commands attached to group header items; populateList uses mapCommandsWithPreload instead
    * of mapCommands only for maps that qualify for preloading.
    */
   private Segment[] groupCommands = { deleteGroupCommand };
   private Segment[] mapCommands = { deleteCommand, addToGroupCommand, removeFromGroupCommand };
   private Segment[] mapCommandsWithPreload = { deleteCommand, addToGroupCommand, removeFromGroupCommand, preloadCommand };
   /**
    * commandAction acts on a map only when the selected index is above this value and below
    * maps.length.
    */
   private int minIndex = -1;
   private int prevIndex = -1;
   /**
    * Always this instance; the instanceof ItemRegistry checks on it pick between the grouped rich
    * list and the plain text list.
    */
   private MapManagementDialog owner = this;
   private Label loadingTicker = new Label("Lade Karten");
   private App host;
   protected FrameListener updater;
   public boolean initialized = false;
   public GeoPoint2 mapLoader;
   // accessors used by the helper tasks
   public static Hashtable parseGroupsFor(MapManagementDialog dialog, String groupString)
   {
      return dialog.parseGroups(groupString);
   }
   public static MapManagementDialog getOwner(MapManagementDialog dialog)
   {
      return dialog.owner;
   }
   public static void addGroupEntryFor(MapManagementDialog dialog, String grp, String m)
   {
      dialog.addGroupEntry(grp, m);
   }
   public static void finishLoadFor(MapManagementDialog dialog, boolean reset)
   {
      dialog.finishLoad(reset);
   }
   public static void startLoadFor(MapManagementDialog dialog, boolean loadList, boolean showProgress,
      boolean checkUpdates, boolean deleteOnload)
   {
      dialog.startLoad(loadList, showProgress, checkUpdates, deleteOnload);
   }
   public static ItemRenderer[] setMapsFor(MapManagementDialog dialog, ItemRenderer[] newMaps)
   {
      dialog.maps = newMaps;
      return newMaps;
   }
   public static String getGroupOfMap(MapManagementDialog dialog, String map)
   {
      return dialog.groupOfMap(map);
   }
   public static void reopenMatchingMapFor(MapManagementDialog dialog, ItemRenderer[] newMaps)
   {
      dialog.reopenMatchingMap(newMaps);
   }
   public static boolean setPendingReload(MapManagementDialog dialog, boolean pending)
   {
      dialog.pendingReload = pending;
      return pending;
   }
   public static ItemRenderer[] getMaps(MapManagementDialog dialog)
   {
      return dialog.maps;
   }
   public static Hashtable getGroups(MapManagementDialog dialog)
   {
      return dialog.groups;
   }
   public static boolean isPendingReload(MapManagementDialog dialog)
   {
      return dialog.pendingReload;
   }
   public MapManagementDialog(App base, GeoPoint2 mapLoader)
   {
      // Commands are added conditionally: the online load only when bit 4 of base.getHeight() is
      // set; single delete only when g() is false and delete-all-groups only when it is true.
      super("Karten", 5, true);
      this.host = base;
      this.mapLoader = mapLoader;
      a(backCommand);
      a(loadCommand);
      if((base.getHeight()&4)!=0)a(loadOnlineCommand);
      if(!g())a(deleteCommand);
      a(selectCommand);
      if(g())a(deleteAllGroupsCommand);
      a(closeCommand);
      c(selectCommand);
      setCommandListener(this);
      // The location updates go through a throttling wrapper built with 2000. Subclasses attach it
      // via attachUpdater, which resumeLoading calls.
      this.updater = new ThrottledLocationListener(new MapSelectionListener(this), 2000);
   }
   public void setMapLoader(GeoPoint2 loader){this.mapLoader = loader;}
   /**
    * Both hidden settings are registered first so that reading them returns the empty or "0"
    * default on first use.
    */
   public void refreshMapList(boolean doBeep, boolean showProgress)
   {
      Settings2.getInstance().register("maps_group", "", SettingDefinition.hidden);
      parseGroups(Settings2.getInstance().get("maps_group"));
      Settings2.getInstance().register("maps_hash", "0", SettingDefinition.hidden);
      int oldHash = Settings2.getInstance().getInt("maps_hash");
      // A stored hash that differs from the current file hash means the map files changed. The new
      // hash is saved at once, so the same change does not trigger again.
      int newHash = MapAtlas.computeFileHash();
      // NOTE: if the map files changed the maps are reloaded
      if(oldHash != newHash)
      {
         Settings2.getInstance().set("maps_hash", "" + newHash);
         if( ! doBeep)
         {
            // With doBeep false and changed files, a background reload with in-list progress is
            // started, and the list below is still filled synchronously.
            startLoad(false, true, showProgress, false);
         }
      }
      if(doBeep)
      {
         // With doBeep true the list reload always runs, whether or not the hash changed, using
         // the global wait dialog instead of in-list progress.
         startLoad(true, false, showProgress, false);
      }
      else
      {
         // NOTE: update the maps list synchronous
         maps = MapAtlas.loadAll(3);
      }
   }
   // FEATURE: save maps groups to settings
   private void saveGroups()
   {
      // Any failure while building or storing the string is swallowed, so group changes still
      // apply in memory.
      try
      {
         String s = buildGroupString();
         Settings2.getInstance().set("maps_group", s);
      }
      catch(Exception ex){}
   }
   /**
    * Returns null for maps that are in no group.
    */
   private String groupOfMap(String map)
   {
      return (String) groups.get(map);
   }
   /**
    * Inverts the map-to-group table into "group,map,map;" segments. For example {A→G1, B→G1, C→G2}
    * gives buffers "A,B," and "C,". Each appends as "G1," + "A,B,", and the trailing comma becomes
    * ';', so the result is "G1,A,B;G2,C;". Segment order follows Hashtable enumeration.
    */
   private String buildGroupString()
   {
      Hashtable tmp = new Hashtable();
      for(Enumeration keys=groups.keys();keys.hasMoreElements();)
      {
         Object aMap=keys.nextElement();
         Object aGrp=groups.get(aMap);
         Object ls=tmp.get(aGrp);
         if(ls==null)
         {
            StringBuffer sb=new StringBuffer(aMap.toString()).append(',');
            tmp.put(aGrp, sb);
         }
         else
         {
            ((StringBuffer)ls).append(aMap.toString()).append(',');
         }
      }
      StringBuffer sg=new StringBuffer();
      for(Enumeration keys=tmp.keys();keys.hasMoreElements();)
      {
         Object aGrp=keys.nextElement();
         Object aMap=tmp.get(aGrp);
         sg.append(aGrp.toString());
         sg.append(',');
         sg.append(aMap.toString());
         sg.setCharAt(sg.length()-1,';');
      }
      return sg.toString();
   }
   /**
    * Reads the format written by buildGroupString. The first comma token of each ';' segment is
    * the group name, and the rest are map names. An empty string adds nothing. Entries are merged
    * into any existing table.
    */
   private Hashtable parseGroups(String groupString)
   {
      if (groups == null) groups = new Hashtable();
      StringTokenizer groupTok = new StringTokenizer(groupString, ";");
      while (groupTok.hasMoreTokens())
      {
         String gm=groupTok.nextToken();
         StringTokenizer mapTok = new StringTokenizer(gm, ",");
         String group = null;
         while (mapTok.hasMoreTokens())
         {
            String m=mapTok.nextToken();
            if(group==null)
            {
               group=m;
            }
            else
            {
               // The same suffix is appended to this map's name in populateList, so group keys
               // match the names shown in the list.
               if(m.equalsIgnoreCase("\u00D6sterreich"))
               {
                  m+="/S\u00FCdtirol";
               }
               // add to group collection (avoid duplicates)
               if(!groups.containsKey(m))groups.put(m, group);
            }
         }
      }
      // Saving right after parsing rewrites the setting in the normalized form of the merged
      // table.
      saveGroups();
      return groups;
   }
   /**
    * Returns each group name once, in the order the table's values are enumerated.
    */
   private PointList collectGroups()
   {
      PointList groupNames = new PointList();
      for(Enumeration keys=groups.elements();keys.hasMoreElements();)
      {
         Object a=keys.nextElement();
         if(!groupNames.contains(a))groupNames.add(a);
      }
      return groupNames;
   }
   private void removeGroup(String grp)
   {
      // The table changes during the loop, so the enumeration is restarted after every removal
      // instead of continuing on the old one.
      for(Enumeration keys=groups.keys();keys.hasMoreElements();)
      {
         Object a=keys.nextElement();
         if(grp.equals(groups.get(a)))
         {
            groups.remove(a);
            keys=groups.keys();
         }
      }
      saveGroups();
   }
   private void addGroupEntry(String grp, String m)
   {
      // Overwrites any earlier group of the map.
      groups.put(m,grp);
      saveGroups();
   }
   private void removeMap(String theMap)
   {
      groups.remove(theMap);
      saveGroups();
   }
   private void clearGroups()
   {
      groups.clear();
      saveGroups();
   }
   @Override
   public void commandAction(Segment c, ScreenItem s)
   {
      // The selection is read first, but when a load is running every command is ignored.
      int idx=e();
      if(loading)return;
      // check for group sub-menu command
      if(c==deleteGroupCommand)
      {
         removeGroup(c(idx));
         // After any group change the list is rebuilt so headers and members match the table
         // again.
         finishLoad(true);
      }
      else if(c==addToGroupCommand)
      {
         groupDialog=new MapGroupSelectionDialog(this, collectGroups(), idx);
         GuiMaster.getDisplay().setCurrent(groupDialog);
      }
      else if(c==removeFromGroupCommand)
      {
         removeMap(c(idx));
         finishLoad(true);
      }
      else if(c==backCommand)
      {
         closeDialog();
      }
      else if(c==loadOnlineCommand)
      {
         boolean bObsolete = MapDownloadTask.findObsoleteMapDirs()!=null;
         CommandListener callback=new MapManagementCallback(this);
         // The yes/no question is asked only when obsolete online map directories exist; otherwise
         // the callback is invoked directly as if the answer were no.
         if(bObsolete)
         {
            Dialogs.showYesNoAlert("Frage", "Nicht verwendete online Karten jetzt l\u00f6schen, (Hinweis: das kann etwas dauern)?", callback);
         }
         else
         {
            callback.commandAction(Dialogs.btnNo, null);
         }
      }
      else if(c==loadCommand)
      {
         startLoad(false, true, true, false);
      }
      else if(c==deleteAllGroupsCommand)
      {
         clearGroups();
         finishLoad(true);
      }
      else if(c==closeCommand)
      {
         showLoading();
         TaskExecutor.execute(new MapDialogRefreshTask(this));
         // Returns early; the refresh task runs while the waiting entry is shown.
         return;
      }
      else if(maps.length>idx && idx>minIndex)
      {
         ItemRenderer mapToLoad=maps[idx];
         if(c==deleteCommand)
         {
            // This refuses when the selected map equals the current map and the current map is not
            // protected. Otherwise the dialog is closed before the background delete starts.
            if(mapToLoad.equals(getCurrentMap()) && ! isCurrentMapProtected())
            {
               Dialogs.showToast("Info", "Die aktuell verwendete Karte kann nicht gel\u00f6scht werden!");
            }
            else
            {
               closeDialog();
               TaskExecutor.execute(new DeleteMapTask(this, mapToLoad));
            }
         }
         else if(c==preloadCommand)
         {
            // Preloading applies only to MapAtlas entries; for other entries this command does
            // nothing.
            if(mapToLoad instanceof MapAtlas)
            {
               MapAtlas tmpAtlas=(MapAtlas)mapToLoad;
               String n=tmpAtlas.getProviderName();
               if( "Deutschland".equals(n) )
               {
                  Dialogs.showToast("Info", "Top50 Karten unters\u00fctzten das Vorladen nicht.");
                  return;
               }
               if((tmpAtlas.flags&0x10)!=0)
               {
                  Dialogs.showToast("Info", "3D Karten unters\u00fctzten das Vorladen nicht.");
                  return;
               }
               // Provider names starting with "Open" are allowed without the full version; all
               // others get the toast below.
               if(n.startsWith("Open") || AppHolder.fullVersion)
               {
                  TaskExecutor.execute(new OpenMapTask(this, mapToLoad));
                  return;
               }
               Dialogs.showToast("Info", "Diese Funktion ben\u00F6tigt die Trailview Offline- bzw. Vollversion (mehr dazu unter www.trailview.example).");
               return;
            }
         }
         else
         {
            // Any other command on a map entry, such as select, opens it through the license-aware
            // task.
            TaskExecutor.execute(new OpenMapWithLicenseTask(this, mapToLoad));
         }
      }
   }
   /**
    * Called by commandAction on close and by startLoad when in-list progress is wanted.
    */
   public void showLoading()
   {
      d();
      a("Warten...",
         ImageLoader.getImage("hourglass.png")
      );
      finishLoad(false);
      // Set after finishLoad(false), which clears the flag, so the dialog stays blocked until a
      // later finishLoad.
      loading=true;
   }
   private void populateList(ItemRenderer[] datamaps)
   {
      // A null array leaves the list unchanged, and null entries inside it are skipped.
      if(datamaps!=null)
      {
         boolean isItemReg=owner instanceof ItemRegistry;
         MenuItem curGroup = null;
         Hashtable groupHeaders = new Hashtable();
         for(int i=0; i < datamaps.length; i++)
         {
            ItemRenderer e = datamaps[i];
            if(e==null)
            {
               continue;
            }
            boolean current=e.equals(getCurrentMap());
            String m=e.name;
            String apx="";
            // Entries with flag 8 or 0x10 get a suffix appended after the size text in the grouped
            // list, or a "net." prefix on the plain list.
            if((e.flags&8)!=0)
            {
               if(e.name.equalsIgnoreCase("\u00D6sterreich"))
               {
                  // NOTE: map Austria includes map Southtyrol
                  m+="/S\u00FCdtirol";
               }
               if(isItemReg)
               {
                  apx=" / Online Karte";
               }
               else
               {
                  apx="net.";
               }
            }
            else if ((e.flags&0x10)!=0)
            {
               if(isItemReg)
               {
                  apx=" / Online 3D Karte";
               }
               else
               {
                  apx="net.";
               }
            }
            // The preload sub-command is offered only when GuiMaster.hasPerspective is set and
            // there is a full license, an "Open" provider or flag 4 on the map.
            boolean bPreload = GuiMaster.hasPerspective && (LicenseManager.getInstance().hasFullLicense() || e.getProviderName().startsWith("Open") || (e.flags&4)!=0);
            // NOTE: displays a map range
            if(isItemReg)
            {
               if(groups==null)
               {
                  curGroup=null;
               }
               else
               {
                  // The group is looked up by the displayed name, including the suffix added
                  // above, matching the keys parseGroups stores.
                  Object grp = groups.get(m);
                  if(grp!=null && groupHeaders.containsKey(grp))
                  {
                     curGroup=(MenuItem)groupHeaders.get(grp);
                  }
                  else if(grp!=null)
                  {
                     String nm=grp.toString();
                     curGroup = new MenuItem(
                           nm,
                           ImageLoader.getMapImage(true, false, false)
                     );
                     curGroup.text="Karten Gruppe";
                     // Header ids start at datamaps.length, so they never collide with the map ids
                     // 0 to length-1 set below. For 5 maps, a header created at i=2 gets id 7.
                     curGroup.group=datamaps.length+i;
                     curGroup.highlighted=true;
                     curGroup.subItems=groupCommands;
                     b(curGroup);
                     // One header per group is created at the group's first member, and later
                     // members reuse it.
                     groupHeaders.put(grp, curGroup);
                  }
                  else
                  {
                     curGroup=null;
                  }
               }
               String range = e.getSizeKm();
               MenuItem aMap = new MenuItem(
                  m,
                  ImageLoader.getMapImage(false, false, false),
                  (range==null?"Gr\u00f6\u00dfe weltweit":"Gr\u00f6\u00dfe " + range)+apx
               );
               aMap.parent=curGroup;
               aMap.group=i;
               aMap.subItems=(bPreload?mapCommandsWithPreload:mapCommands);
               b(aMap);
            }
            else
            {
               a(apx+m,
                  ImageLoader.getMapImage(false, false ,false)
               );
            }
         }
      }
   }
   /**
    * Synchronized because helper tasks call it through finishLoadFor, while UI commands reach it
    * through showLoading and the group commands.
    */
   private synchronized void finishLoad(boolean reset)
   {
      loading=false;
      if(reset)
      {
         d();
         // With reset the list is rebuilt from the current maps array; without it only the flag is
         // cleared and the dialog shown.
         populateList(maps);
         if(f()>2)a(0,true);
      }
      GuiMaster.getDisplay().setCurrent(this);
   }
   private void startLoad(boolean loadList, boolean showProgress,
      boolean checkUpdates, boolean deleteOnload)
   {
      if(showProgress)
      {
         showLoading();
         setTicker(loadingTicker);
      }
      else
      {
         GuiMaster.showWaitDialog(true);
         GuiMaster.updateWaitDialog("Lade Karten");
      }
      // The task takes the flags in a different order than this method: loadList, deleteOnload,
      // showProgress, checkUpdates.
      TaskExecutor.execute(new ReloadMapsTask(this, loadList, deleteOnload, showProgress, checkUpdates));
   }
   public void resumeLoading()
   {
      // A requested reload is consumed once; otherwise only the list is rebuilt. In both cases the
      // pending flag is cleared and the updater reattached.
      if(reloadRequested)
      {
         reloadRequested=false;
         startLoad(false,true,true,false);
      }
      else
      {
         finishLoad(true);
      }
      pendingReload=false;
      attachUpdater(updater);
   }
   /**
    * After the maps are reloaded, the current map is looked up by name among the new instances and
    * reopened from there. The host is paused first when present. Failures are only logged, so the
    * current map simply stays open.
    */
   private void reopenMatchingMap(ItemRenderer[] newMaps)
   {
      ItemRenderer current = getCurrentMap();
      if(current!=null)
      {
         ItemRenderer newMap = MapAtlas.findByName(newMaps, current.name);
         if(newMap!=null)
         {
            if(host!=null)host.pause();
            try
            {
               openMap(newMap);
            }
            catch(Exception e)
            {
               AppLog.logError("requestReOpenMapsToEnsureThatNewInstanceIsOpened - " + e);
            }
         }
      }
   }
   /**
    * Runs the list update in the background in the mode matching the dialog type.
    */
   public void refreshOptions()
   {
      boolean isItemReg = owner instanceof ItemRegistry;
      TaskExecutor.execute(new MapListUpdater(this, isItemReg));
   }
}
