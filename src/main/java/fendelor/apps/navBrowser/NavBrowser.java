/*
 * Runs a map and GPS navigation browser as a MIDlet. c() shows a logo and parks any startup
 * Throwable for checkPlatform. showStartScreen then builds the menu items and calls checkStartup,
 * which picks the storage root, checks free space, shows the terms and compares the stored version
 * before calling startNavigation; that method runs initSettings to build the map layer, panels,
 * menus and NMS, then restores the last map, GPS state and recording. mapPanel always points at
 * either mapPanel2D or mapPanel3D. The session lives in Settings2 keys that saveSession writes and
 * restoreLastMap, restoreGps and startNavigation read back.
 */
package fendelor.apps.navBrowser;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.midlet.MIDlet;

import unnamed.Version;
import unnamed.LocalizedException;
import unnamed.ScreenManager;
import unnamed.ScreenItem;
import unnamed.Item;
import unnamed.ScreenOrientation;
import unnamed.AppManager;
import unnamed.Task;
import unnamed.AppHolder;
import unnamed.Processable;
import unnamed.App;
import unnamed.Panel;
import unnamed.MapView;
import unnamed.Store;
import unnamed.Animator;
import unnamed.ListenerRegistry;
import unnamed.SessionHandle;
import unnamed.EventBus;
import unnamed.ObjectStore;
import unnamed.PlayTimer;
import unnamed.DeviceInfo;
import unnamed.NavAction;
import unnamed.BrowserKeyHandler;
import unnamed.GpsConnectTask;
import unnamed.NavbrFolderChecker;
import unnamed.BrowserLayer;
import unnamed.BrowserNmsManager;
import unnamed.BrowserNmsDialog;
import unnamed.PimExportTask;
import unnamed.MapLoadTask;
import unnamed.DirectoryChangeListener;
import unnamed.MapDirSelector;
import unnamed.NavBrowserAlertListener;
import unnamed.TrackMenuHandler;
import unnamed.StartupCommandListener;
import unnamed.BrowserCommandListener;
import unnamed.TrackOpenHandler;
import unnamed.MapDialogTask;
import unnamed.GpsConnectionDialog;
import unnamed.OpenTrackManagerTask;
import unnamed.LocationSearchTask;
import unnamed.PropertyViewerTask;
import unnamed.ShutdownTask;
import unnamed.BrowserEventHandler;
import unnamed.BrowserEventHandlerAlt;
import unnamed.NmeaLogListener;
import unnamed.StartupLogoCanvas;
import unnamed.BrowserPropertyViewer;
import unnamed.ContentUpdateTask;
import unnamed.GpsReconnectTask;
import unnamed.NavBrowserApplication;
import unnamed.NavbrInfoWriter;
import unnamed.Dialogs;
import unnamed.GuiMaster;
import unnamed.MenuItem4;
import unnamed.ChoiceList;
import unnamed.WaypointOpener;
import unnamed.LineReader;
import unnamed.FileTask;
import unnamed.HttpClient;
import unnamed.StorageInfo;
import unnamed.LicenseManager;
import unnamed.GeoPoint2;
import unnamed.FrameListener;
import unnamed.LocationProvider;
import unnamed.MapLayer;
import unnamed.MapPanel;
import unnamed.MapAtlas;
import unnamed.ItemRenderer;
import unnamed.MapLayer2D;
import unnamed.Map3DView;
import unnamed.ScreenId;
import unnamed.NmsMessage;
import unnamed.PluginLoader;
import unnamed.PoiManager;
import unnamed.StatisticsProvider;
import unnamed.Track;
import unnamed.TrackManagementDialog;
import unnamed.TrackPoint;
import unnamed.TourFilterOptions;
import unnamed.TourSummary;
import unnamed.AppInfo;
import unnamed.AppStorage;
import unnamed.StorageRoot;
import unnamed.TaskExecutor;
import unnamed.TextListener;
import unnamed.ImageLoader;
import unnamed.AppLog;
import unnamed.Segment;
import unnamed.Settings2;
import unnamed.SettingDefinition;
import unnamed.SettingOptions;

import fendelor.gps.GpsManagementDialog;
import fendelor.gps.GpsReceiver;
import fendelor.gui.LogoCanvas;
import fendelor.gui.PropertyViewerMe;
import fendelor.gui.StartMenu;
import fendelor.location.LocationSearchDialog;
import fendelor.map.MapManagementDialog;
import fendelor.nms.NmsManagementDialog;
import fendelor.nms.NmsManager;

public class NavBrowser extends MIDlet implements Processable, App, SessionHandle, TextListener
{
  // view mode of the map panel, restored when a map is reopened
  private static int lastViewMode = 1;

  // last reached startup step, reported in error messages
  private static int errorId;

  /**
   * Obtained in c() and again in showStartScreen if GuiMaster has no display yet.
   */
  private ScreenManager host;
  private LogoCanvas logoCanvas;

  /**
   * Set from the panel centre in restoreLastMap and a(boolean); restoreLastMap reopens the map
   * here when the map contains this point.
   */
  private static GeoPoint2 lastLocation;
  /**
   * Zoom level that saveSession appends to the "last map" value as "_n" and that restoreLastMap
   * parses back.
   */
  private static int lastLayerIndex;

  /**
   * Built in initSettings and nulled by closeMap and a(boolean), so getPanel and getEventBus see
   * null after shutdown.
   */
  private MapLayer mapLayer;
  /**
   * The active panel: initSettings sets it to mapPanel2D, and openMap and pause move it between
   * the 2D and 3D panels.
   */
  private MapPanel mapPanel;
  private MapLayer2D mapPanel2D;
  /**
   * Created in initSettings only when the device reports VFP support; stays null otherwise, so
   * every 3D path checks it first.
   */
  private MapPanel mapPanel3D;
  private NmsManager nmsManager;
  /**
   * Shared GPS provider; mapLayer and the current trackListener subscribe to it as frame
   * listeners.
   */
  private LocationProvider gpsSession;
  private Vector components;
  /**
   * The track whose recorder is subscribed to gpsSession through trackListener; null after
   * startNewTrack.
   */
  private Track recordedTrack;
  /**
   * Auto-created track left behind by startNewTrack(true); openMap overlays it when recordedTrack
   * is null.
   */
  private Track emptyTrack;
  /**
   * Track shown as the target or route; set by setCurrentTrack, restoreLastMap and setTarget, and
   * cleared by clearCurrentTrack.
   */
  private Track currentTrack;
  /**
   * Recorder of the recorded track. setReplayTrack and startNewTrack unsubscribe the old one
   * before replacing it, so at most one of them is subscribed to gpsSession. stopRecording
   * unsubscribes it but keeps the reference so that startRecording can resubscribe.
   */
  private FrameListener trackListener;
  private boolean apisSupported;
  private StringBuffer apiReport;
  private static boolean platformSupported;
  private Throwable startupError;
  private boolean useNms;
  private boolean contactsSynced;
  private TrackManagementDialog trackDialog;
  private MapManagementDialog mapDialog;
  /**
   * The five tasks below are created in startNavigation, and process tells them apart by
   * reference.
   */
  private Processable gpsToggleTask;
  private Processable mapToggleTask;
  private Processable locationSearchTask;
  private Processable resetTrackTask;
  private Processable addWaypointTask;
  ChoiceList mainMenu;
  /**
   * Set by setBusy and read by run, which passes its inverse to a(boolean).
   */
  boolean saveState;
  /**
   * Assigned in initSettings; loadText and getTrackGuiApp go through it, so they need initSettings
   * to have run.
   */
  public static NavBrowser instance = null;
  /**
   * True from c() until setInitialized changes it; while true, d() neither shows the start screen
   * nor clears the route.
   */
  private boolean startupPending;
  /**
   * Cleared by showStartScreen on its first pass, so the menu items are built only once.
   */
  private boolean firstStart = true;
  private ChoiceList locationMenu;
  private ChoiceList trackMenu;
  private ChoiceList destinationMenu;
  private NavBrowserApplication application;
  private Hashtable cache = new Hashtable();

  /**
   * Set by e() when it stops GPS because of the background setting; d() then schedules MapLoadTask
   * and clears it.
   */
  private boolean gpsPausedInBackground = false;
  private ObjectStore objectStore = new ObjectStore();
  private TextListener nmeaLogListener = new NmeaLogListener(this);
  /**
   * Guards initStorage so its setting registration and init calls run once per instance.
   */
  private boolean storageInitialized = false;
  /**
   * The menu items are created in showStartScreen, attached in createMenus and matched by
   * reference in handleItemAction.
   */
  public static MenuItem4 helpItem;
  public static MenuItem4 destinationItem;
  private static MenuItem4 locationSearchItem;
  private static MenuItem4 searchResultItem;
  private static MenuItem4 gpsItem;
  public static MenuItem4 mapsItem;
  private static MenuItem4 trackItem;
  private static MenuItem4 nmsItem;
  private static MenuItem4 settingsItem;
  private static MenuItem4 aboutItem;
  private static MenuItem4 exitItem;

  // accessors used by the helper classes of the browser

  public static MenuItem4 getSearchResultItem() {
    return searchResultItem;
  }

  /**
   * Returns the NavBrowserApplication that checkStartup creates or takes from AppStorage; null
   * before that.
   */
  public static NavBrowserApplication getStorageDir(NavBrowser browser) {
    return browser.application;
  }

  public static MenuItem4 setSearchItem(MenuItem4 item) {
    locationSearchItem = item;
    return item;
  }

  public static MapManagementDialog setMapDialog(NavBrowser browser, MapManagementDialog dialog) {
    browser.mapDialog = dialog;
    return dialog;
  }

  public static Track setCurrentTrack(NavBrowser browser, Track track) {
    browser.currentTrack = track;
    return track;
  }

  public static void showDirectoryChangeDialogFor(NavBrowser browser, String oldPath, String newPath) {
    browser.showDirectoryChangeDialog(oldPath, newPath);
  }

  public static void openMapManagementFor(NavBrowser browser, boolean initial, boolean visible) {
    browser.openMapManagement(initial, visible);
  }

  public static boolean loadMap(NavBrowser browser, ItemRenderer map, GeoPoint2 location, boolean use3D) throws InterruptedException {
    return browser.openMap(map, location, use3D);
  }

  /**
   * Stores the flag into startupPending; passing false lets d() show the start screen on the next
   * call.
   */
  public static boolean setInitialized(NavBrowser browser, boolean pending) {
    browser.startupPending = pending;
    return pending;
  }

  public static MenuItem4 setGpsItem(MenuItem4 item) {
    gpsItem = item;
    return item;
  }

  /**
   * Runs showStartScreen, which builds the items and starts checkStartup on the first call.
   */
  public static void initItemsFor(NavBrowser browser) {
    browser.showStartScreen();
  }

  public static boolean setFirstRun(NavBrowser browser, boolean first) {
    browser.firstStart = first;
    return first;
  }

  public static MenuItem4 setMapItem(MenuItem4 item) {
    mapsItem = item;
    return item;
  }

  public static MapLayer getMapScreen(NavBrowser browser) {
    return browser.mapLayer;
  }

  public static MenuItem4 setTrackItem(MenuItem4 item) {
    trackItem = item;
    return item;
  }

  public static LocationProvider getGpsManager(NavBrowser browser) {
    return browser.gpsSession;
  }

  public static MenuItem4 setNmsItem(MenuItem4 item) {
    nmsItem = item;
    return item;
  }

  public static Track getCurrentTrack(NavBrowser browser) {
    return browser.currentTrack;
  }

  public static MenuItem4 setSettingsItem(MenuItem4 item) {
    settingsItem = item;
    return item;
  }

  public static MapPanel getCurrentMapView(NavBrowser browser) {
    return browser.mapPanel;
  }

  public static MenuItem4 setAboutItem(MenuItem4 item) {
    aboutItem = item;
    return item;
  }

  public static Track getTempTrack(NavBrowser browser) {
    return browser.emptyTrack;
  }

  public static MenuItem4 setExitItem(MenuItem4 item) {
    exitItem = item;
    return item;
  }

  public static ChoiceList getTargetMenu(NavBrowser browser) {
    return browser.destinationMenu;
  }

  public static Track getReplayTrack(NavBrowser browser) {
    return browser.recordedTrack;
  }

  public static ChoiceList getSearchMenu(NavBrowser browser) {
    return browser.locationMenu;
  }

  /**
   * Needs mapLayer and all the static menu items to exist, so initSettings calls it after building
   * the layer. Each of the left, centre and right menus of the layer's menu bar gets its own
   * ChoiceList, and the track menu is installed separately.
   */
  private void createMenus()
  {
    this.mainMenu = new BrowserKeyHandler(this);
    this.mainMenu.setHeader(true, AppInfo.getIcon());

    this.mainMenu.addItem(mapsItem, 0);
    this.mainMenu.addItem(gpsItem, 0);
    this.mainMenu.addItem(settingsItem, 0);
    this.mainMenu.addItem(helpItem, 0);

    // The exit item is added only when device flag 1024 is absent.
    if (!DeviceInfo.getInstance().hasFlag(1024)) {
      this.mainMenu.addItem(exitItem, 0);
    }
    this.mapLayer.getMenuBar().getLeftMenu().setAttached(this.mainMenu);

    this.trackMenu = new TrackMenuHandler(this);
    this.trackMenu.add(trackItem);
    this.mapLayer.setTrackMenu(this.trackMenu);

    this.locationMenu = new BrowserEventHandler(this);
    this.locationMenu.add(locationSearchItem);
    // Flushed after the search item is added, as the destination menu is flushed whenever its item
    // changes.
    this.locationMenu.flush();
    this.mapLayer.getMenuBar().getCenterMenu().setAttached(this.locationMenu);

    this.destinationMenu = new BrowserEventHandlerAlt(this);
    this.destinationMenu.add(destinationItem);
    this.mapLayer.getMenuBar().getRightMenu().setAttached(this.destinationMenu);
    // Applies getDefaultSelection, which is -1 here, after all the menus are attached.
    this.mapLayer.setSelectedIndex(getDefaultSelection());
  }

  /**
   * Public and non-final, so a subclass can supply another start selection for the map layer.
   */
  public int getDefaultSelection()
  {
    return -1;
  }

  @Override
  protected void c()
  {
    try {
      // The orientation setting must be registered with its default "0" before getInt reads it on
      // the next line.
      Settings2.getInstance().register("disp.format", "0", new SettingDefinition(256, 3, 2, "Displayausrichtung", "Legt fest ob der Display im \"Hoch\" bzw. \"Quer\"-Format verwendet wird. Bei \"Sensor\" wird die Ausrichtung automatisch der Lage des Handys angepasst.", new SettingOptions(new String[] { "Hoch", "Quer", "Sensor" }), Settings2.defaultListener));
      ScreenOrientation.setOrientation(this, Settings2.getInstance().getInt("disp.format"));
      errorId = 1;
      this.host = ScreenManager.getInstance((MIDlet) this);
      errorId = 2;
      GuiMaster.setDisplay(this.host);
      errorId = 3;
      // Holds back the start screen in d() until setInitialized clears the flag.
      this.startupPending = true;
      this.logoCanvas = new StartupLogoCanvas(this, null, "l_logo.png", this);
      errorId = 4;
      this.host.setCurrentView((ScreenItem) this.logoCanvas);
      this.logoCanvas.resetLogo();
      this.logoCanvas.i();
    } catch (Throwable e) {
      this.startupError = e;
    }
  }

  @Override
  public String loadText(String key) throws IOException, LocalizedException {
    return instance.application.resolvePath(key);
  }

  @Override
  public String readSetting(String path)
  {
    try {
      path = path.substring(loadText("app").length());
    } catch (Exception e) {
    }
    return path;
  }

  @Override
  public void run() {
    // setBusy(true), used by the exit item, gives a(false) and so closes the map with its session
    // kept; setBusy(false) gives a(true), which clears the session keys.
    a(!this.saveState);
    d_();
  }

  /**
   * With persist, writes the last track, recorded track, GPS and map keys from the live state;
   * without it, blanks all four keys. Exceptions are swallowed, so a failure can leave some keys
   * written and others not.
   */
  private void saveSession(boolean persist, boolean shutdown)
  {
    if (persist) {
      try {
        // A track with one point or none is stored as "" so that it is not reopened on the next
        // start.
        if ((this.currentTrack != null) && (this.currentTrack.getTotalCount() > 1))
          Settings2.getInstance().set("last track", this.currentTrack.getName());
        else
          Settings2.getInstance().set("last track", "");
        if (this.recordedTrack != null) {
          if (this.recordedTrack.getTotalCount() > 1)
            Settings2.getInstance().set("last rtrack", this.recordedTrack.getName());
          else
            Settings2.getInstance().set("last rtrack", "");
          // The name is stored before the reset, because resetRecordedTrack leaves recordedTrack
          // null.
          if (shutdown)
            resetRecordedTrack();
        }
        else {
          Settings2.getInstance().set("last rtrack", "");
        }
        // Any state other than 3 counts as connected. The flag is written before the shutdown
        // stop, so the next start's restoreGps reconnects.
        if ((this.gpsSession != null) && (this.gpsSession.getCurrentState() != 3)) {
          Settings2.getInstance().set("gps connected", "true");
          if (shutdown)
            this.gpsSession.stop();
        }
        else {
          Settings2.getInstance().set("gps connected", "false");
        }
        String mapId = Settings2.getInstance().get("last map");
        // The map keys are touched only when "last map" already holds a name.
        if ((this.mapPanel != null) && (mapId != null) && (mapId.length() > 0)) {
          boolean is3D = false;

          // flag 0x10 marks a 3D map
          if ((this.mapPanel.getTarget() != null) && ((this.mapPanel.getTarget().flags & 0x10) != 0))
            is3D = true;
          // An empty panel blanks the key. A 3D target or a null centre leaves both the map and
          // the location values unchanged.
          if (this.mapPanel.isEmpty())
            Settings2.getInstance().set("last map", "");
          else if ((!is3D) && (this.mapPanel.getCenter() != null))
          {
            mapId = Settings2.getInstance().get("last map");
            lastLayerIndex = this.mapPanel.getZoom();
            // Appends the zoom once. For example, "alps" at zoom 5 becomes "alps_5", while a name
            // that already contains '_' or a zoom of 0 is left as it is.
            if ((mapId != null) && (mapId.indexOf('_') == -1) && (lastLayerIndex > 0))
              Settings2.getInstance().set("last map", new StringBuffer().append(mapId).append("_").append(lastLayerIndex).toString());
            // Stored as text that restoreLastMap parses with the GeoPoint2(String) constructor.
            Settings2.getInstance().set("last location", this.mapPanel.getCenter().format(1));
          }
        }
      }
      catch (Exception e)
      {
      }
    }
    else
      try {
        Settings2.getInstance().set("last map", "");
        Settings2.getInstance().set("gps connected", "false");
        Settings2.getInstance().set("last track", "");
        Settings2.getInstance().set("last rtrack", "");
      } catch (Exception e) {
      }
  }

  /**
   * Shares its lock with openMap. The session is saved only when a panel exists, and after the
   * call both panels, mapPanel and mapLayer are null.
   */
  private synchronized void closeMap(boolean persist)
  {
    AppManager.getInstance().dispose();
    if (this.mapPanel != null) {
      saveSession(persist, true);
      if (this.mapPanel3D != null) {
        // Both panels get toggleMode before their references are dropped.
        this.mapPanel3D.toggleMode();
        this.mapPanel3D = null;
      }
      if (this.mapPanel2D != null) {
        this.mapPanel2D.toggleMode();
        this.mapPanel2D = null;
      }
      this.mapPanel = null;
      this.mapLayer = null;
    }
  }

  @Override
  public void setBusy(boolean save)
  {
    // The flag is stored before TaskExecutor runs this object, because run reads it there.
    this.saveState = save;
    TaskExecutor.execute(this);
  }

  @Override
  public MIDlet getMidlet()
  {
    return this;
  }

  @Override
  public Vector getComponents()
  {
    // Created on first request and then reused.
    if (this.components == null) {
      this.components = new Vector();
    }
    return this.components;
  }

  @Override
  public Panel getPanel()
  {
    return this.mapLayer;
  }

  @Override
  public MapView getMapView()
  {
    return (MapView) this.mapPanel;
  }

  @Override
  public SessionHandle getRouteManager()
  {
    return this;
  }

  @Override
  public Store getPrimaryStore()
  {
    // The "stores" handed out are the menus: primary is the main menu, cache is the location menu,
    // temp is the track menu and session is the destination menu.
    return this.mainMenu;
  }

  @Override
  public Store getSecondaryStore()
  {
    // Builds a new viewer on every call and returns it even if reloading fails; the failure is
    // only logged.
    PropertyViewerMe viewer = new BrowserPropertyViewer(this);
    try { viewer.reloadProperties(); } catch (Exception e) {
      AppLog.logErrorWithCause("0045 Failed to create PropertyViewerMe!", e);
    }
    return viewer;
  }

  @Override
  public Store getCacheStore()
  {
    return this.locationMenu;
  }

  @Override
  public Store getTempStore()
  {
    return this.trackMenu;
  }

  @Override
  public Store getSessionStore()
  {
    return this.destinationMenu;
  }

  @Override
  public ListenerRegistry getListeners()
  {
    return this.gpsSession;
  }

  @Override
  public Animator getAnimator()
  {
    return PoiManager.getInstance();
  }

  @Override
  public EventBus getEventBus()
  {
    // Null before initSettings builds the layer and again after shutdown.
    return this.mapLayer != null ? this.mapLayer.infoBar : null;
  }

  @Override
  public int getWidth()
  {
    return Task.count();
  }

  @Override
  public Processable findTask(int id)
  {
    return Task.find(id);
  }

  @Override
  public Processable getTask(int index)
  {
    return Task.get(index);
  }

  @Override
  public String readOption(String key)
  {
    return a(key);
  }

  /**
   * Synchronized with closeMap. Returns true once the map is attached to the layer, whether or not
   * findRoute succeeded; it returns false when a 3D-flagged map is passed directly or a 3D switch
   * is refused.
   */
  private synchronized boolean openMap(ItemRenderer map, GeoPoint2 location, boolean use3D) throws InterruptedException
  {
    boolean opened = false;

    // The type bound is passed to AppHolder.check before any other work.
    AppHolder.check(map.type <= 7);
    // A map with flag 0x10 cannot be opened directly, so "last map" is blanked to keep it from
    // being restored.
    if ((map.flags & 0x10) != 0) {
      Dialogs.showAlert("Info - ", "3D Karten können nicht direkt geöffnet werden.");
      Settings2.getInstance().set("last map", "");
    } else {
      ItemRenderer currentMap;
      if (use3D) {
        // The 3D switch happens only from the 2D panel and when a 3D panel exists; otherwise
        // currentMap stays null and the map opens in the current panel.
        if ((this.mapPanel instanceof MapPanel) && (this.mapPanel3D != null) && (this.mapPanel == this.mapPanel2D))
        {
          currentMap = this.mapPanel2D.getTarget();
          String title = currentMap == null ? null : currentMap.getName();

          // The switch is refused when there is no current map, the 2D panel is empty, or the map
          // name starts with none of the four listed prefixes.
          if ((currentMap == null) || (this.mapPanel2D.isEmpty()) || (!(title.startsWith("Österreich")) && (!(title.startsWith("Deutschland"))) && (!(title.startsWith("OpenStreetMap"))) && (!(title.startsWith("OpenCycleMap")))))
          {
            Dialogs.showAlert("Info - ", "Aktuelle Karte im 3D Modus nicht möglich.\nAktuelle 3D-Karten:\n- Österreich/Südtirol,\n- Deutschland,\n- OpenStreetMap,\n- OpenCycleMap.");
            return opened;
          }
          currentMap.release();

          // Loads the atlas with filter 131, keeps the entries that match the location, and opens
          // the first of them.
          ItemRenderer[] maps = MapAtlas.filterMatching(MapAtlas.loadAll(131), location);
          if ((maps == null) || (maps.length == 0)) { Dialogs.showAlert("Info - ", "Keine 3D Daten für diesen Bereich vorhanden!");
            return opened;
          }
          map = maps[0];

          // The map layer stops receiving GPS frames while 3D is shown; the 2D branches and
          // pause() subscribe it again.
          this.gpsSession.removeFrameListener(this.mapLayer);
          this.mapPanel.setVisible(false);
          this.mapPanel.pause();
          this.mapPanel = this.mapPanel3D;
          this.mapPanel.addMarker(NavAction.FIRST, location);
          this.mapPanel.resume();
        } else {
          currentMap = null;
        }
      }
      else {
        // Opening a 2D map while in 3D first switches back to the 2D panel and resubscribes the
        // layer.
        if ((this.mapPanel instanceof Map3DView)) {
          this.mapPanel.setVisible(false);
          this.mapPanel.pause();
          this.mapPanel = this.mapPanel2D;
          this.gpsSession.addFrameListener(this.mapLayer);
          this.mapPanel.relayout();
          this.mapPanel.resume();
        }
        currentMap = null;
      }

      if (this.mapPanel.findRoute(map, currentMap, location)) {
        if (this.currentTrack != null) {
          // A current track is kept only if it has more than two points and both its first and
          // last points lie inside the new map; otherwise it is cleared.
          if ((this.currentTrack.getPointCount() > 2) && (this.mapPanel.getTarget().contains(this.currentTrack.getPoint(0))) && (this.mapPanel.getTarget().contains(this.currentTrack.getLastPoint())))
          {
            // A licensed track is passed on only with a valid TourSummary or PlayTimer level 0;
            // otherwise it is neither passed on nor cleared.
            if (this.currentTrack.requiresLicense()) {
              if ((new TourSummary(this.currentTrack.getLicenseKey()).isValid()) || (PlayTimer.hasLevel(0)))
                this.mapPanel.removeOverlay(this.currentTrack);
            }
            else this.mapPanel.removeOverlay(this.currentTrack);
          }
          else {
            clearCurrentTrack();
          }
        }
        // The recorded track takes priority; the auto track is overlaid only when nothing is being
        // recorded.
        if (this.recordedTrack != null)
          this.mapPanel.showOverlay(this.recordedTrack);
        else if (this.emptyTrack != null)
          this.mapPanel.showOverlay(this.emptyTrack);
      }
      this.mapLayer.setMapPanel(this.mapPanel, false);
      if ((map.flags & 0x10) == 0) {
        Settings2.getInstance().set("last map", map.getKeyName());
      }
      opened = true;
    }
    return opened;
  }

  /**
   * Wraps openMap, logging any exception with the map name and returning false in that case.
   */
  @Override
  public boolean handleEvent(ItemRenderer map, GeoPoint2 location, boolean use3D)
  {
    boolean opened = false;
    try {
      opened = openMap(map, location, use3D);
    } catch (Exception e) {
      AppLog.logErrorWithCause("0002 Öffnen der Karte \"@\" fehlgeschlagen! " + map.name, e);
    }
    return opened;
  }

  /**
   * Used by the map toggle task when a map is shown. It needs mapPanel and mapLayer to be set, and
   * it always ends in the 2D panel, resubscribing the layer if 3D was active.
   */
  @Override
  public void pause()
  {
    this.mapPanel.resetState();
    this.mapLayer.getMenuBar().showItem(2, 1);

    if ((this.mapPanel instanceof Map3DView))
    {
      this.mapPanel.pause();
      this.gpsSession.addFrameListener(this.mapLayer);
      this.mapPanel = this.mapPanel2D;
      this.mapPanel.relayout();
      this.mapPanel.resume();
    }
    this.mapPanel.refresh();

    this.mapLayer.refresh();
  }

  @Override
  public synchronized void setVersionMismatch(boolean loading) {
    // Runs ContentUpdateTask on the GUI thread through GuiMaster.postRunnable.
    GuiMaster.postRunnable(new ContentUpdateTask(this, loading));
  }

  /**
   * Needs mapPanel to exist, since it reads the panel centre. It reopens the saved track first and
   * then the saved map, and any failure blanks "last map" and sets
   * MapManagementDialog.reloadRequested.
   */
  private void restoreLastMap()
  {
    try {
      String mapId = Settings2.getInstance().get("last map");
      String locationText = Settings2.getInstance().get("last location");

      String trackPath = Settings2.getInstance().get("last track");

      if ((trackPath != null) && (trackPath.length() > 0)) try {
          // For paths containing ".pk", the licence part runs up to and including ".pk": in
          // "tours/a.pk/x" the index is 7, plus 3 gives 10, so the summary path is "tours/a.pk".
          int index = trackPath.indexOf(".pk");
          if (index > 0) {
            index += 3;
            TourSummary summary = new TourSummary(trackPath.substring(0, index), "");
            if ((summary.isValid()) || (PlayTimer.hasLevel(0)))
            {
              this.currentTrack = new Track(false, trackPath, true);
            }
            else this.currentTrack = null; }
          else if (FileTask.exists(trackPath)) {
            this.currentTrack = new Track(false, trackPath, true);
          }
          else
          {
            // A plain track path whose file is missing leaves currentTrack unchanged and only
            // tells MapLayer the track is closed.
            MapLayer.setTrackClosed(true);
          }
          // A track with more than one segment disables the destination item, matching
          // setCurrentTrack.
          if ((this.currentTrack != null) && (this.destinationMenu != null) && (!this.currentTrack.isOneSegment())) {
            destinationItem.setEnabled(false);
            this.destinationMenu.flush();
          }
        }
        catch (Exception e)
        {
          // A track that fails to load is forgotten so that it is not retried on the next start.
          try {
            Settings2.getInstance().set("last track", "");
          } catch (Exception e2) {
          }
        }
      ItemRenderer map;
      if ((mapId != null) && (mapId.length() > 0)) {
        // Splits the zoom suffix: "alps_5" gives lastLayerIndex 5 and map name "alps". If the
        // number does not parse, the previous lastLayerIndex is kept.
        int index = mapId.indexOf('_');
        if (index != -1) {
          try {
            lastLayerIndex = Integer.parseInt(mapId.substring(index + 1));
          }
          catch (Exception e)
          {
          }
          mapId = mapId.substring(0, index);
        }
        map = MapAtlas.resolveByName(mapId);

        if (map != null) {
          if ((locationText != null) && (locationText.length() > 0)) {
            // A non-null centre of the current panel replaces lastLocation before the containment
            // test.
            GeoPoint2 center = this.mapPanel.getCenter();
            if (center != null) lastLocation = center;
            if ((map instanceof MapAtlas)) {
              // a level locked after the trial gives way to the finest one it leaves open
              if (lastLayerIndex > 0) ((MapAtlas)map).setCurrentIndex(PlayTimer.requireFeature(lastLayerIndex, true) ? lastLayerIndex : 1);

            }

            // Falls back to the stored location text when the map does not contain lastLocation.
            if (map.contains(lastLocation)) { openMap(map, lastLocation, false);
            }
            else openMap(map, new GeoPoint2(locationText), false);

          }
          else
          {
            openMap(map, null, false);
          }

          // Only view modes 2 and 4 are reapplied through setScale.
          if ((this.mapPanel != null) && ((lastViewMode == 2) || (lastViewMode == 4)))
            this.mapPanel.setScale(lastViewMode);
          // Components hear of the restored track only after the map has opened.
          if (this.currentTrack != null)
            AppHolder.notifyComponents(1, this.currentTrack);
        }
      }
    }
    catch (Exception e)
    {
      MapManagementDialog.reloadRequested = true;
      try {
        Settings2.getInstance().set("last map", "");
      } catch (Exception e2) {
      }
      e.printStackTrace();
      AppLog.logErrorWithCause("load last map failed!", e);
    }
  }

  @Override
  public void resume()
  {
    // Reconnects on the task executor; 123 is passed through to execute unchanged.
    TaskExecutor.execute(new GpsReconnectTask(this), 123);
  }

  @Override
  public boolean isRunning()
  {
    // Any GPS state other than 3 counts as running; false when there is no provider.
    return (this.gpsSession != null) && (3 != this.gpsSession.getCurrentState());
  }

  @Override
  public boolean isReady()
  {
    if (this.gpsSession == null)
      return false;
    int state = this.gpsSession.getCurrentState();
    // Only states 1 and 4 count as ready.
    return (1 == state) || (4 == state);
  }

  @Override
  public void exit()
  {
    // Stops GPS, clears flags 2 and 64 on the position icon, and records the disconnect so that
    // restoreGps does not reconnect.
    this.gpsSession.stop();
    try {
      MapLayer.positionIcon.clearFlag(2);
      MapLayer.positionIcon.clearFlag(64);
      Settings2.getInstance().set("gps connected", "false");
    }
    catch (Exception e) {
    }
  }

  /**
   * Always resubscribes the map layer when a panel and provider exist, but reconnects only if the
   * setting says "true" or GPS is already running.
   */
  public void restoreGps() {
    if ((this.mapPanel != null) && (this.gpsSession != null)) {
      this.gpsSession.addFrameListener(this.mapLayer);
      String connected = Settings2.getInstance().get("gps connected");
      if (((connected != null) && (connected.equals("true"))) || (isRunning()))
        resume();
    }
  }

  public void connectGps()
  {
    // Schedules a connect only when the source type is 2 and GPS is in state 3.
    if ((this.mapLayer != null) && (this.gpsSession != null) && (2 == LocationProvider.getSourceType()) && (3 == this.gpsSession.getCurrentState())) {
      TaskExecutor.execute(new GpsConnectTask(this), 123);
    }
  }

  /**
   * Runs once per instance. errorId moves through 301 to 307 so that a failure can be located.
   */
  private void initStorage()
  {
    errorId = 301;
    if (!this.storageInitialized) {
      // The "app" directory setting is checked by NavbrFolderChecker when it changes.
      Settings2.getInstance().register("app", "", new SettingDefinition(2048, 1, 28, "Anwendungs Verzeichnis", "Anwendungs Verzeichnis", SettingDefinition.defaultOptions, new NavbrFolderChecker(this)));

      errorId = 302;

      TrackManagementDialog.init();
      errorId = 303;

      GpsReceiver.init();

      errorId = 304;
      errorId = 305;

      LicenseManager.init();
      errorId = 306;

      this.storageInitialized = true;
      errorId = 307;
    }
  }

  /**
   * Order matters here. application must already be set by checkStartup for the log path; the map
   * layer must exist before createMenus; and the panels must exist before NMS setup. errorId runs
   * from 100 to 123 and is printed by startNavigation if anything throws.
   */
  public void initSettings()
    throws IOException, ClassNotFoundException, IllegalAccessException, InstantiationException, LocalizedException
  {
    errorId = 100;

    // The session keys are hidden and have no default, so their first get returns whatever
    // Settings2 yields for a null default; every reader checks for null.
    Settings2.getInstance().register("last map", null, SettingDefinition.hidden);
    Settings2.getInstance().register("last location", null, SettingDefinition.hidden);
    Settings2.getInstance().register("last track", null, SettingDefinition.hidden);
    Settings2.getInstance().register("last rtrack", null, SettingDefinition.hidden);
    Settings2.getInstance().register("update", "0", SettingDefinition.hidden);

    errorId = 102;

    Settings2.getInstance().register("use NMS", DeviceInfo.getInstance().nmsDefault, new SettingDefinition(32, 2, 2, "NMS verwenden", "NMS ist die Kurzbezeichnung für (N)avigation (M)essage (S)ystem. Dabei handelt es sich um SMS Nachrichten die Ortskoordinaten enthalten. So können einfach Nachrichten mit Position verschickt und empfangen werden um z.B jemandem deine Position zu übermitteln.", SettingDefinition.defaultOptions, Settings2.defaultListener));

    Settings2.getInstance().register("use PIM", "true", new SettingDefinition(32, 2, 2, "Eigene Kontakte verwenden", "Dadurch hast du die Möglichkeit bei der Auswahl der Empfänger für eine NMS aus deiner Kontaktliste zu wählen.", SettingDefinition.defaultOptions, Settings2.defaultListener));

    Settings2.getInstance().register("sync PIM", "false", new SettingDefinition(32, 2, 2, "Eigene Kontakte synchronisieren", "Bei manchen Telefonen ist der Zugriff auf die Kontakte sehr langsam. In diesem Fall ist es sinnvoll, dass apemap deine Kontakte ausliest und auf für den schnelleren Zugriff zwischenspeichert. Die Speicherung erfolgt ausschließlich auf deinem Telefon und in verschlüsselter Form.", SettingDefinition.defaultOptions, this));

    // Background GPS shutdown defaults to on only for devices where DeviceInfo.isVendor(9) is
    // true.
    String deactivateDefault = DeviceInfo.isVendor(9) ? "true" : "false";

    Settings2.getInstance().register("gps deactivate background", deactivateDefault, new SettingDefinition(8, 2, 2, "Im Hintergrund GPS Deaktivieren", "Wenn \"Ein\", wird das GPS ausgeschaltet, wenn du apemap in den Hintegrund schaltest, sofern gerade kein Track aufgezeichnet wird oder keine Statistik läuft. Dadurch wird der Stromverbrauch reduziert, jedoch kann es dazu führen, dass es ein paar Sekunden dauer bis die aktuell Position wieder verfügbar ist, wenn du apemap wieder nach vorne holst."));

    errorId = 103;

    Settings2.getInstance().register("Nmea Log", "", new SettingDefinition(8, 2, 0, "Gps Protokollierung", "Dient der Fehleranalyse bei GPS Fehlern. Es werden alle Daten das GPS liefert in die Datei \"nmea.log\" geschrieben.", SettingDefinition.defaultOptions, this.nmeaLogListener));

    errorId = 104;

    this.useNms = "true".equals(Settings2.getInstance().get("use NMS"));
    boolean usePim = "true".equals(Settings2.getInstance().get("use PIM"));

    this.contactsSynced = false;

    // instance is set here, before AppLog and the listeners use it.
    instance = this;
    errorId = 106;
    AppLog.setLogFile(new StringBuffer().append(this.application.getAppPath()).append("navlog.txt").toString());

    errorId = 107;
    // Applies the current "Nmea Log" value once, because the listener otherwise reacts only to
    // changes.
    this.nmeaLogListener.onMessage("Nmea Log");
    errorId = 108;

    errorId = 109;
    this.gpsSession = LocationProvider.getInstance();

    errorId = 110;

    errorId = 111;
    initStorage();

    errorId = 112;
    GuiMaster.getInstance().initSettings();

    errorId = 113;
    this.mapLayer = new MapLayer();
    this.mapPanel2D = new MapLayer2D(this.mapLayer);
    // Starts in 2D; the 3D panel is only ever entered through openMap.
    this.mapPanel = this.mapPanel2D;
    this.mapLayer.setMapPanel(this.mapPanel, false);
    this.mapPanel.resume();

    errorId = 114;
    createMenus();

    if (DeviceInfo.getInstance().vfpSupported) {
      this.mapPanel3D = new BrowserLayer(this, this.mapLayer); } else {
      AppLog.appendLine("3D not supported: Checks failed for arm vfp or BluetoothAdapter");
    }
    errorId = 116;
    // SMS port rules: with no value the port defaults to "7500"; "-1" turns NMS off both in the
    // field and in the setting; "0" only turns the setting off.
    String smsPort = a("SMS-Port");
    if (smsPort == null)
      smsPort = "7500";
    else if ("-1".equals(smsPort)) {
      this.useNms = false;
      Settings2.getInstance().set("use NMS", "false");
    }
    errorId = 117;

    if (smsPort.equals("0")) {
      errorId = 118;
      Settings2.getInstance().set("use NMS", "false");
      errorId = 119;
    } else {
      if (this.useNms)
      {
        errorId = 120;
        AppHolder.getApp().loadText("nms");
        try
        {
          // If building the NMS objects fails, NMS is switched off in the settings and the error
          // is logged, while startup continues.
          this.nmsManager = new BrowserNmsManager(this, smsPort, this);
          errorId = 121;

          new BrowserNmsDialog(this);

          errorId = 122;
          NmsMessage.setUsePim(usePim);
        }
        catch (Exception e) {
          Settings2.getInstance().set("use NMS", "false");
          AppLog.logErrorWithCause("NMS Err", e);
        }
      }
    }
    errorId = 123;
  }

  @Override
  public void onMessage(String key)
  {
    // The "sync PIM" key is the only one registered with this object as listener; the export runs
    // only when the setting has just been turned on.
    if ((key.equals("sync PIM")) && (Settings2.getInstance().getBoolean(key)))
      TaskExecutor.execute(new PimExportTask(this, key));
  }

  @Override
  protected void d()
  {
    // Undoes the background GPS stop made by e() by scheduling MapLoadTask.
    if (this.gpsPausedInBackground) {
      TaskExecutor.execute(new MapLoadTask(this), 123);
      this.gpsPausedInBackground = false;
    }
    // While startupPending is true nothing is shown. Later, a first start with a hidden logo
    // redisplays the logo; any other case goes to showStartScreen.
    if (!this.startupPending) {
      if ((this.logoCanvas != null) && (!this.logoCanvas.isShown()) && (this.firstStart))
        this.logoCanvas.resetLogo();
      else {
        showStartScreen();
      }
      if (this.mapPanel != null)
        this.mapPanel.clearRoute();
    }
  }

  /**
   * Returns true only when c() stored no error and checkApis passed. The startup error is shown
   * with the last errorId; the platform result is only stored.
   */
  public boolean checkPlatform()
  {
    boolean supported = false;

    this.apiReport = new StringBuffer();
    this.apisSupported = checkApis(this.apiReport);

    errorId = 6;
    platformSupported = isPlatformOk();
    errorId = 7;
    if (this.startupError != null)
    {
      Dialogs.showAlertForScreen("Fehler", new StringBuffer().append("0003 ape@map NavBrowser konnte nicht erzeugt werden! ").append(errorId).append(" ").append(this.startupError).toString(), GuiMaster.getDisplay().getCurrent(), false, false);
    }
    else {
      errorId = 124;
      if (!this.apisSupported)
      {
        Dialogs.showAlertForScreen("Fehler", "0122 Dein Telefon unterstützt nicht alle erofderlichen Java APIs!\nJSR75,JSR82,JSR120(205), tut uns leid.", GuiMaster.getDisplay().getCurrent(), false, false);
      }
      else
      {
        errorId = 125;
        supported = true;
      }
    }

    return supported;
  }

  /**
   * On the first call, builds every menu item and hands over to checkStartup. On later calls,
   * shows the current screen again (or the map layer) and restores GPS, logging any failure.
   */
  private void showStartScreen()
  {
    if (GuiMaster.getDisplay() == null) {
      this.host = ScreenManager.getInstance((MIDlet) this);
      GuiMaster.setDisplay(this.host);
    }
    if (this.firstStart) {
      this.firstStart = false;
      // The items must exist before createMenus, which runs later through checkStartup,
      // startNavigation and initSettings.
      locationSearchItem = new MenuItem4(MenuItem4.loadIcon("lsearch.png"), "Ortsuche", null);
      searchResultItem = new MenuItem4(MenuItem4.loadIcon("search_res.png"), "Suchergebnis", null);
      gpsItem = new MenuItem4(MenuItem4.loadIcon("gps.png"), "Gps", null);
      mapsItem = new MenuItem4(MenuItem4.loadIcon("l_map.png"), "Karten", null);
      helpItem = new MenuItem4(MenuItem4.loadIcon("help.png"), "Hilfe", null);
      trackItem = new MenuItem4(MenuItem4.loadIcon("file.png"), "Track Verwaltung", null);
      nmsItem = new MenuItem4(MenuItem4.loadIcon("a_nms.png"), "NMS Verwaltung", null);
      settingsItem = new MenuItem4(MenuItem4.loadIcon("e_prop.png"), "Einstellungen", null);
      aboutItem = new MenuItem4(null, "Über ape@map", null);
      destinationItem = new MenuItem4(MenuItem4.loadIcon("zielpunkt_set.png"), "Zielpunkt setzen", new Integer(-1));

      exitItem = new MenuItem4(MenuItem4.loadIcon("exit.png"), "Exit", null);
      checkStartup(false, false);
    } else {
      if (GuiMaster.getDisplay().getCurrent() != null)
        GuiMaster.getDisplay().setCurrent(GuiMaster.getDisplay().getCurrent());
      else if (this.mapLayer != null) {
        GuiMaster.getDisplay().setCurrent(this.mapLayer);
      }
      try
      {
        restoreGps();
      }
      catch (Exception e) {
        AppLog.logErrorWithCause(" GPSStart_err:", e);
      }
    }
  }

  private void showDirectoryChangeDialog(String oldPath, String newPath)
  {
    // Both copy options start selected; DirectoryChangeListener receives the group and both paths.
    ChoiceGroup options = new ChoiceGroup("Kopieroptionen", 2);
    options.a("Karten werden kopiert", null);
    options.a("Das alte Verzeichnis wird gelöscht", null);
    options.setSelectedIndex(0, true);
    options.setSelectedIndex(1, true);
    DirectoryChangeListener listener = new DirectoryChangeListener(this, options, oldPath, newPath);

    Dialogs.showCustomForm("Apemap Verzeichnis ändern", new Item[] { new StringItem("Apemap Verzeichnis ", new StringBuffer().append(oldPath).append(" auf ").append(newPath).append(" ändern.").toString()), options, new StringItem("ACHTUNG: ", "Das Kopieren und Löschen von Karten kann sehr lange dauern, bitte stellen Sie sicher, daß der Akku geladen ist!") }, null, listener, null, new Segment[] { Dialogs.btnNext });
  }

  /**
   * Each branch either shows a screen whose listener carries startup on, or calls startNavigation
   * itself. allowInternal goes to initAppDirectory, and ignoreLowMemory skips the free-space
   * check. Any Throwable ends in an alert showing its message.
   */
  public void checkStartup(boolean allowInternal, boolean ignoreLowMemory)
  {
    try
    {
      boolean updated = false;

      if (AppStorage.getInstance() == null) {
        this.application = new NavBrowserApplication();
        if (!AppStorage.directoryExists(this.application.getAppPath())) {
          StorageRoot[] roots = AppStorage.getRoots();
          // With several storage roots and no app directory, the user picks a root and this call
          // returns early, so the rest of startup depends on that list's listener.
          if (roots.length > 1) {
            String[] labels = new String[roots.length];
            for (int k = 0; k < labels.length; k++) {
              // Roots of at least 10^9 bytes get a size label by integer division: a root of
              // 2,500,000,000 bytes is shown as "(2GB) " followed by its path.
              if (roots[k].size >= 1000000000L)
                labels[k] = new StringBuffer().append("(").append(roots[k].size / 1000000000L).append("GB) ").append(roots[k].path).toString();
              else {
                labels[k] = roots[k].path;
              }
            }
            Dialogs.showListMenu("Karten Verzeichnis wählen", labels, new MapDirSelector(this, roots), ImageLoader.getIcon("directory.png"));

            return;
          }
        }
      }
      else
      {
        this.application = ((NavBrowserApplication)AppStorage.getInstance());
      }

      // When no app directory can be set up, an alert offers to use internal storage; its listener
      // decides what happens next.
      if (!this.application.initAppDirectory(allowInternal)) {
        Alert storageAlert = new Alert("Speicherkarte", "Es wurde keine externe Speicherkarte gefunden. Bei 'OK' werden die Daten auf den internen(kleinen) Speicher geschrieben.", null, ScreenId.warning);

        storageAlert.a(new Segment("Abbrechen", 7, 1));

        storageAlert.a(new Segment("OK", 8, 2));
        storageAlert.setCommandListener(new BrowserCommandListener(this));
        storageAlert.a(-2);

        GuiMaster.getDisplay().setCurrentAlert(storageAlert, GuiMaster.getDisplay().getCurrent());
      } else {
        boolean lowMemory = false;
        try {
          // Less than 32,000,000 free bytes counts as low, unless the caller ignores it; an error
          // while measuring counts as enough space.
          lowMemory = (!ignoreLowMemory) && (StorageInfo.getAvailableBytes(this.application.getAppPath()) < 32000000L);
        }
        catch (Throwable e)
        {
        }
        if (lowMemory) {
          Alert memoryAlert = new Alert("Sehr wenig Speicher auf Speicherkarte frei!", "Eventuell eine net. Karte oder nicht benötigte Daten löschen.", null, ScreenId.warning);

          memoryAlert.a(new Segment("Exit", 7, 1));
          memoryAlert.a(new Segment("Ignorieren", 8, 2));
          memoryAlert.setCommandListener(new NavBrowserAlertListener(this));
          memoryAlert.a(-2);

          GuiMaster.getDisplay().setCurrentAlert(memoryAlert, GuiMaster.getDisplay().getCurrent());
        } else if (!AppStorage.directoryExists(new StringBuffer().append(this.application.getAppPath()).append("navbr.info").toString()))
        {
          // terms of use have not been accepted yet
          try {
            InputStream input = getClass().getResourceAsStream("/res/raw/nutz.txt");
            if (input != null) {
              StringBuffer text = new StringBuffer();
              LineReader reader = new LineReader(input);
              LogoCanvas canvas = this.logoCanvas;

              Form form = new Form("Nutzungsbedingungen");
              int lineCount = 10;
              for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                text.append(new StringBuffer().append(line).append("\n").toString());
                lineCount++;
              }
              if (text.length() > 0) {
                StringItem item = new StringItem(null, text.toString());
                item.setTextColor(-251658241);
                if (!this.logoCanvas.usesLargeFont()) {
                  item.setFont(GuiMaster.fontPlainSmall);
                }
                form.a((Item) item);
              }

              form.a(new Segment("Ablehnen", 7, 1));

              form.a(new Segment("Zustimmen", 8, 2));
              form.setCommandListener(new StartupCommandListener(this, canvas));
              GuiMaster.getDisplay().setCurrent(form);
            } else {
              // Without the terms resource, setBusy(false) shuts down through a(true), which
              // clears the saved session.
              AppHolder.getApp().setBusy(false);
            }
          }
          catch (Exception e)
          {
            Dialogs.showAlertForScreen("Fehler", new StringBuffer().append("Nutzungsbedingungen\n").append(e).append("\nStackTrace:\n").append(AppLog.stackTraceOf(e)).toString(), GuiMaster.getDisplay().getCurrent(), false, false);
          }
        } else
        {
          Settings2.getInstance().register("update", "0", SettingDefinition.hidden);
          Settings2.getInstance().register("maps_hash", "0", SettingDefinition.hidden);
          try {
            Version currentVersion = new Version("1.3.1");
            Version storedVersion = new Version(Settings2.getInstance().get("version"));
            // A difference in version code or in build stores "1.3.1" and raises the "update"
            // counter; only a version-code change counts as an update, which resets PlayTimer.
            if ((storedVersion.hasDifferentVersionCode(currentVersion)) || (storedVersion.hasDifferentBuild(currentVersion))) {
              Settings2.getInstance().set("version", "1.3.1");
              int updateCount = Settings2.getInstance().getInt("update") + 1;
              Settings2.getInstance().set("update", String.valueOf(updateCount));
              if (storedVersion.hasDifferentVersionCode(currentVersion)) {
                updated = true;
              }
            }
          }
          catch (Exception e)
          {
            e.printStackTrace();
          }

          if (updated) {
            PlayTimer.reset();
          }
          int mapsHash = Settings2.getInstance().getInt("maps_hash");

          // After an update, or with "maps_hash" still 0, a full version starts without restoring
          // the last map and opens map management at once.
          if ((updated || (mapsHash == 0)) && (AppHolder.isFullVersion())) {
            startNavigation(false);
            openMapManagement(true, true);
          } else {
            startNavigation(true);

            if (!AppHolder.isFullVersion())
            {
              // A non-full version stops here, after startNavigation(true).
              return;
            }try
            {
              int updateCount = Settings2.getInstance().getInt("update");
              if (("@VOTING_VERSION@".equalsIgnoreCase("true")) && (!StartMenu.isHiddenSet()) && (updateCount > 0) && (updateCount % 3 == 0))
              {
                GuiMaster.getDisplay().setCurrent(new StartMenu(true, true));
              }
            } catch (Exception e) {
            }
          }
        }
      }
    } catch (Throwable e) {
      Dialogs.showAlert("Fehler", e.getMessage());
    }
  }

  /**
   * restore chooses whether the last map and track are reopened. On any Throwable the error is
   * shown with the last errorId and the method returns before the map layer is made current.
   */
  public void startNavigation(boolean restore)
  {
    try {
      boolean needsNewTrack = true;

      initSettings();

      errorId = 127;

      NavbrInfoWriter.saveInfoFile();

      errorId = 130;

      LicenseManager.getInstance().load();

      String model = AppHolder.getApp().readOption("Model");
      // A model string containing "5690" activates a fixed licence key.
      if ((model != null) && (model.indexOf("5690") != -1)) {
        LicenseManager.getInstance().activate("samsung1");
      }

      PlayTimer.start();
      AppHolder.updateTimers(false);
      errorId = 152;

      if (restore) {
        restoreLastMap();
      }
      // Runs even without restore, so GPS reconnects according to the "gps connected" setting.
      restoreGps();
      errorId = 153;

      this.gpsToggleTask = new Task(this, 3, "GPS ein/aus", "Trennt die GPS Verbindung wenn verbunden und umgekehrt");

      this.mapToggleTask = new Task(this, 4, "Karte ein/aus", "Schließt die Karte wenn geöffnet und umgekehrt");

      this.locationSearchTask = new Task(this, 5, "Ortsuche", "Ortsuche");

      this.resetTrackTask = new Task(this, 7, "Spur zurücksetzen", "Spur zurücksetzen");

      this.addWaypointTask = new Task(this, 11, "Wegpunkt hinzufügen", "Wegpunkt hinzufügen");

      PluginLoader.load(this);
      this.mapLayer.init();

      this.mapLayer.setVisible(true);
      GuiMaster.getDisplay().setCurrent(this.mapLayer);

      // If NMS fails to start, the setting is switched off, but startup continues.
      try { if (this.nmsManager != null) this.nmsManager.start();
      } catch (Exception e) {
        Settings2.getInstance().set("use NMS", "false");
      }
      // Resumes the saved recording when it has points, starting a new segment; in every other
      // case resetRecordedTrack creates a fresh auto track.
      if (this.recordedTrack == null) {
        String trackPath = Settings2.getInstance().get("last rtrack");
        if ((trackPath != null) && (trackPath.length() > 0)) try {
            Track track = new Track(true, trackPath, false);
            if (track.getPointCount() > 0) {
              track.startNewSegment();
              setReplayTrack(track, false);
              needsNewTrack = false;
            }
          }
          catch (Exception e)
          {
          }
      }
      if (needsNewTrack)
        resetRecordedTrack();
    } catch (Throwable e) {
      Dialogs.showAlertForScreen("Fehler", new StringBuffer().append("0004 ape@map Start fehlgeschlagen! ").append(e.getMessage()).append(" (errId:").append(errorId).append(")").append(e).toString(), GuiMaster.getDisplay().getCurrent(), false, false);
      AppLog.logErrorWithCause(new StringBuffer().append("0004 ape@map Start fehlgeschlagen! errId:").append(errorId).toString(), e);
      e.printStackTrace();
      return;
    }
    // The map layer becomes current unless the NMS dialog has taken the screen.
    if (!(GuiMaster.getDisplay().getCurrent() instanceof NmsManagementDialog))
      GuiMaster.getDisplay().setCurrent(this.mapLayer);
  }

  @Override
  public int getHeight()
  {
    return 31;
  }

  /**
   * Re-enables the destination item if the cleared track had several segments, tells components
   * (event 2) that there is no track, clears both panels' overlays and the 2D layer, and resets
   * the item to "set target". It needs destinationMenu to exist.
   */
  @Override
  public synchronized void clearCurrentTrack()
  {
    if ((this.currentTrack != null) && (!this.currentTrack.isOneSegment()) && (this.destinationMenu != null)) {
      destinationItem.setEnabled(true);
      this.destinationMenu.flush();
    }
    this.currentTrack = null;
    AppHolder.notifyComponents(2, this.currentTrack);

    if (this.mapPanel3D != null) this.mapPanel3D.removeOverlay((Track) null);
    if (this.mapPanel2D != null) {
      this.mapPanel2D.removeOverlay((Track) null);
      this.mapPanel2D.setLayer(null, false);
    }
    setTargetItem(true);
  }

  @Override
  public void openTrack()
  {
    try {
      getTrackGuiApp().open();
    }
    catch (Exception e)
    {
      AppLog.logErrorWithCause("openTrackGuiApp", e);
    }
  }

  @Override
  public void runTrackGui() {
    try {
      getTrackGuiApp().requestStartTrack();
    }
    catch (Exception e)
    {
      e.printStackTrace();
      AppLog.logErrorWithCause("openTrackGuiApp", e);
    }
  }

  @Override
  public void editTrack() {
    // Track editing is offered only while the 2D panel is active.
    if (this.mapPanel == this.mapPanel2D) this.mapPanel2D.editTrack();
  }

  @Override
  public void reopenTrackGui() {
    try {
      getTrackGuiApp().reopen();
    }
    catch (Exception e)
    {
      AppLog.logErrorWithCause("reopenTrackGuiApp", e);
    }
  }

  /**
   * Builds the start point in order of preference: the track's own target, then its first point,
   * then its first segment point, else null. The target is cleared afterwards, so a later call
   * falls back to the points.
   */
  @Override
  public void setCurrentTrack(Track track) {
    this.currentTrack = track;
    if (track == null)
      this.mapPanel.removeOverlay((Track) null);
    else {
      TrackPoint startPoint = (track.target != null) ? track.target : (track.getPointCount() > 0) ? track.getPoint(0) : (track.getSegmentPointCount() > 0) ? track.getSegmentPoint(0) : null;

      track.target = null;
      String document = track.getDocumentPath();
      int showTrack = 1;
      // With a document, a valid licence (or PlayTimer level 0) hands the track to removeOverlay,
      // otherwise the track gets the panel projection; either way the document opens. If anything
      // throws before showTrack is set to 0, showTrack stays 1 and the overlay call below still
      // runs.
      if (document != null) {
        try {
          TourSummary summary = new TourSummary(track.getLicenseKey());
          showTrack = (summary.isValid()) || (PlayTimer.hasLevel(0)) ? 1 : 0;
          if (showTrack != 0)
            this.mapPanel.removeOverlay(this.currentTrack);
          else {
            this.currentTrack.setProjection(this.mapPanel.getLayer());
          }
          showTrack = 0;
          WaypointOpener.open(document, 0, TourFilterOptions.getCategoryIcon(track.index), TourFilterOptions.getCategoryName(track.index));

          showTrack = 0;
        }
        catch (Exception e) {
          AppLog.logErrorWithCause("0149 Track Dokument öffnen fehlgeschlagen!", e);
        }
      }

      if (showTrack != 0)
        this.mapPanel.removeOverlay(this.currentTrack);
      // The marker is placed even when startPoint is null.
      this.mapPanel.addMarker(NavAction.SECOND, startPoint);
      if (!track.isOneSegment()) {
        destinationItem.setEnabled(false);
        this.destinationMenu.flush();
      }

      AppHolder.notifyComponents(1, track);
    }
  }

  @Override
  public Track getActiveTrack()
  {
    return this.currentTrack;
  }

  @Override
  public Track getRecordingTrack()
  {
    return this.recordedTrack;
  }

  @Override
  public void startRecording()
  {
    // Without an active recording, or with no listener, the track GUI starts a new recording;
    // otherwise the existing listener is re-subscribed and the button is "Stop Track" again.
    if ((this.recordedTrack == null) || (this.trackListener == null))
      getTrackGuiApp().startRecording();
    else {
      this.gpsSession.addFrameListener(this.trackListener);
      this.mapLayer.setRecordingAllowed(false);
    }
  }

  /**
   * merge passes the auto track and the new track to Track.appendPoints; the auto track is then
   * dropped either way. A different track replaces the recorded one, and startNewTrack(false)
   * saves the old one first when the new one is named. The new recorder replaces the old
   * subscription, and named tracks disable the record button.
   */
  public void setReplayTrack(Track track, boolean merge)
  {
    if ((merge) && (this.emptyTrack != null))
      Track.appendPoints(this.emptyTrack, track);
    this.emptyTrack = null;
    if (this.recordedTrack != track) {
      if ((this.recordedTrack != null) && (track != null) && (track.getName() != null))
        startNewTrack(false);
      this.recordedTrack = track;
    }
    if (track != null) {
      this.recordedTrack.setAppendMode(true);

      if (this.trackListener != null)
        this.gpsSession.removeFrameListener(this.trackListener);
      this.trackListener = track.getRecorder();
      this.gpsSession.addFrameListener(this.trackListener);
    }
    // Runs for a null track too, passing null to showOverlay.
    this.mapPanel.showOverlay(track);
    if ((track != null) && (track.getName() != null)) {
      AppHolder.notifyComponents(3, track);
      this.mapLayer.setRecordingAllowed(false);
    } else {
      this.mapLayer.setRecordingAllowed(true);
    }
  }

  @Override
  public void stopRecording()
  {
    // Keeps trackListener so that startRecording can resubscribe it; only named tracks are saved.
    if ((this.recordedTrack != null) && (this.trackListener != null)) {
      this.gpsSession.removeFrameListener(this.trackListener);
      if (this.recordedTrack.getName() != null)
        this.recordedTrack.saveAsync();
      this.mapLayer.setRecordingAllowed(true);
    }
  }

  @Override
  public void resetRecordedTrack() {
    // Tells components (event 4) that recording was reset before the fresh auto track is made.
    this.mapLayer.setRecordingAllowed(true);
    AppHolder.notifyComponents(4, null);
    startNewTrack(true);
  }

  /**
   * Unsubscribes and forgets the recorder and schedules a save of a named recorded track. With
   * createEmpty, the new auto track goes through setReplayTrack, which subscribes its recorder,
   * and is then kept as emptyTrack. In every case recordedTrack ends null, while that auto
   * recorder stays subscribed.
   */
  private void startNewTrack(boolean createEmpty) {
    if (this.trackListener != null) {
      this.gpsSession.removeFrameListener(this.trackListener);
      this.trackListener = null;
    }
    if ((this.recordedTrack != null) && (this.recordedTrack.getName() != null))
      this.recordedTrack.saveLater();
    if (createEmpty) {
      Track track = Track.createAutoTrack();
      setReplayTrack(track, false);
      this.emptyTrack = track;
    } else {
      this.emptyTrack = null;
    }
    this.recordedTrack = null;
  }

  /**
   * true shows the "set target" icon and label, false shows "remove target". handleItemAction
   * compares the label against these same literals to pick its action.
   */
  private void setTargetItem(boolean set)
  {
    if (set) {
      destinationItem.setIcon(MenuItem4.loadIcon("zielpunkt_set.png"));
      destinationItem.setLabel("Zielpunkt setzen");
    } else {
      destinationItem.setIcon(MenuItem4.loadIcon("zielpunkt_remove.png"));
      destinationItem.setLabel("Zielpunkt löschen");
    }
    this.destinationMenu.flush();
  }

  @Override
  public void showCurrentTrack()
  {
    // Only tracks with more than one segment are added as an overlay.
    if ((this.currentTrack != null) && (!this.currentTrack.isOneSegment()))
      this.mapPanel.addOverlay(this.currentTrack);
  }

  public TrackManagementDialog getTrackGuiApp()
  {
    // Built on first use with the shared object store and the static instance, then reused.
    if (this.trackDialog == null) {
      this.trackDialog = new TrackOpenHandler(this, this.objectStore, instance);
    }
    return this.trackDialog;
  }

  private void openMapManagement(boolean initial, boolean visible)
  {
    // An existing dialog is shown only for a non-initial, visible request, centred on the map
    // centre or null; otherwise nothing happens. Without a dialog, MapDialogTask builds one on the
    // executor.
    if (this.mapDialog != null) {
      if ((!initial) && (visible)) {
        this.mapDialog.setMapLoader(this.mapPanel == null ? null : this.mapPanel.getCenter());
        this.mapDialog.resumeLoading();
        this.mapDialog.show();
      }
    } else
      TaskExecutor.execute(new MapDialogTask(this, initial, visible));
  }

  /**
   * Dispatches on item identity. The destination item's label, compared by reference with the
   * literal that setTargetItem stores, decides between setting a target and clearing the track.
   * Exit goes through setBusy(true), which keeps the session.
   */
  public void handleItemAction(Object item)
  {
    if (item == mapsItem) {
      openMapManagement(false, true);
    } else if (item == helpItem) {
      try {
        int updateCount = Settings2.getInstance().getInt("update");
        GuiMaster.getDisplay().setCurrent(new StartMenu(("@VOTING_VERSION@".equalsIgnoreCase("true")) && (updateCount > 0) && (updateCount % 3 == 0), false));
      }
      catch (Exception e) {
      }
    } else if (item == gpsItem) {
      GpsManagementDialog dialog = GpsManagementDialog.getInstance();
      // A new connection dialog is created only when GpsManagementDialog has no instance yet.
      if (dialog == null) dialog = new GpsConnectionDialog(this, instance);
      dialog.refresh();
    } else if (item == trackItem)
      TaskExecutor.execute(new OpenTrackManagerTask(this));
    else if (item == searchResultItem) {
      List results = LocationSearchDialog.getCurrentList();
      if (results != null)
        GuiMaster.getDisplay().setCurrent(results);
    }
    else if (item == locationSearchItem)
      TaskExecutor.execute(new LocationSearchTask(this));
    else if (item == nmsItem) {
      NmsManagementDialog dialog = NmsManagementDialog.getInstance();

      dialog.setListener((GeoPoint2) null);
      dialog.show();
    } else if (item == settingsItem)
      TaskExecutor.execute(new PropertyViewerTask(this));
    else if (item == destinationItem) {
      if (this.mapPanel != null)
        if (destinationItem.getLabel() == "Zielpunkt setzen")
          setTarget((GeoPoint2) null);
        else
          clearCurrentTrack();
    }
    else if (item == exitItem)
      setBusy(true);
  }

  /**
   * Acts only when a map is loaded and no track is current. It builds a one-point track at the
   * given location, or at the map centre for null, makes it current, hands its point to the panel
   * layer and switches the item to "remove target".
   */
  @Override
  public void setTarget(GeoPoint2 location)
  {
    try {
      if ((!this.mapPanel.isEmpty()) && (this.currentTrack == null)) {
        Track track = new Track(false, null);
        track.addPoint(location == null ? getMapView().getCenter() : location, "Zielpunkt", false);

        TrackPoint destination = track.getSegmentPoint(0);
        setCurrentTrack(track);
        this.mapPanel.setLayer(destination, true);
        setTargetItem(false);
      }
    }
    catch (Exception e)
    {
      AppLog.logErrorWithCause("currentLocationAsDestination", e);
    }
  }

  protected boolean checkApis(StringBuffer report)
  {
    // Always passes here; protected, so a subclass can check the APIs and fill the report.
    return true;
  }

  protected boolean isPlatformOk()
  {
    return true;
  }

  /**
   * Shuts the program down. closeMap nulls mapPanel, so the later panel blocks take effect only
   * when closeMap did not run. NMS is unregistered only when its setting is "false", and
   * ShutdownTask is posted to the GUI thread last.
   */
  @Override
  protected void a(boolean discardState) {
    if (this.mapPanel != null) {
      lastViewMode = this.mapPanel.getMode();
      if (this.gpsSession != null) this.gpsSession.removeFrameListener(this.mapLayer);
      // Cancels HTTP transfers before the map is closed.
      HttpClient.cancelled = true;
      closeMap(!discardState);
    } else if (this.recordedTrack != null) try {
        // With no map open, a recording is still reset so that its name is saved and its recorder
        // unsubscribed.
        resetRecordedTrack();
      }
      catch (Exception e) {
      }
    PlayTimer.saveElapsed();
    if ((this.gpsSession != null) && (this.gpsSession.getCurrentState() != 3)) this.gpsSession.stop();

    if (this.mapPanel != null) {
      lastLocation = this.mapPanel.getCenter();
      lastLayerIndex = this.mapPanel.getZoom();
    }
    if (this.mapPanel3D != null) {
      this.mapPanel3D.toggleMode();
      this.mapPanel3D = null;
    }
    if (this.mapPanel2D != null) {
      this.mapPanel2D.toggleMode();
      this.mapPanel2D = null;
    }
    this.mapPanel = null;
    this.mapLayer = null;
    if (this.nmsManager != null)
    {
      NmsManager.stop();

      try {
        if ("false".equals(Settings2.getInstance().get("use NMS")))
          NmsManager.unregister();
      }
      catch (Exception e)
      {
        AppLog.logErrorWithCause("NMS unregister failed", e);
      }
    }
    this.recordedTrack = null;
    AppLog.closeLogs();
    runOnDisplay(true);
  }

  @Override
  protected synchronized void e()
  {
    try
    {
      if (this.mapPanel2D != null) {
        saveSession(true, false);
      }
      if (this.gpsSession != null) {
        if ((StatisticsProvider.getInstance() != null) && (!StatisticsProvider.getInstance().isRunning()) && (getRecordingTrack() == null) && (this.gpsSession.getCurrentState() != 3))
        {
          try {
            if (Settings2.getInstance().getBoolean("gps deactivate background")) {
              this.gpsPausedInBackground = true;
              this.gpsSession.stop();
            }
          }
          catch (Exception e)
          {
          }
        }
        if ((this.mapPanel2D != null) && (this.mapPanel2D.getDestinationTarget() == null)) {
          this.gpsSession.removeFrameListener(this.mapLayer);
        }
      }
      if (this.mapPanel != null)
        this.mapPanel.refreshView();
    }
    catch (Exception e) {
      AppLog.appendLine(new StringBuffer().append("Exception pauseApp: ").append(e).toString());
    }
  }

  @Override
  public Object process(Processable task)
  {
    // Tasks are matched by reference against the fields set in startNavigation. GPS toggles
    // between stop and startWithPriority(2), and the map task restores the last map when the panel
    // is empty and calls pause() otherwise.
    if (task == this.gpsToggleTask) {
      if (this.gpsSession.getCurrentState() != 3)
        this.gpsSession.stop();
      else {
        this.gpsSession.startWithPriority(2);
      }
    }
    else if (task == this.mapToggleTask) {
      if (this.mapPanel.isEmpty())
        restoreLastMap();
      else {
        pause();
      }
    }
    else if (task == this.locationSearchTask)
      handleItemAction((Object) locationSearchItem);
    else if (task == this.resetTrackTask) {
      // The track reset runs only when recordedTrack is null.
      if (this.recordedTrack == null)
        resetRecordedTrack();
    }
    else if (task == this.addWaypointTask) {
      TrackManagementDialog.addWaypoint();
    }
    // Every task returns null.
    return null;
  }

  public static void runOnDisplay(boolean onUiThread)
  {
    // true posts ShutdownTask to the GUI thread, while false runs it on the calling thread.
    Runnable task = new ShutdownTask();
    if (onUiThread) GuiMaster.postRunnable(task);
    else
      task.run();
  }

  @Override
  public String getName()
  {
    return null;
  }

  @Override
  public String getDescription()
  {
    return null;
  }

  @Override
  public int getId()
  {
    return 0;
  }
}
