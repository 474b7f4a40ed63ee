/*
 * Draws and drives the layer on top of a map view: info bar, menu bar, tool icon bar, scale bar,
 * menu button and a statistics view, each sized in relayout and drawn in a fixed order by paint.
 * Pointer and key events arrive through pointerPressed, pointerReleased, pointerDragged and
 * keyPressed, which hit-test these parts in turn and pass the rest to the current MapPanel.
 * setMapPanel installs that panel and switches the icons and track menu between a loaded state and
 * a track-edit state, chosen by flag 0x10 of the panel's target. Track and NMS menus use static
 * buttons shared by all instances.
 */
package unnamed;

import java.util.Timer;
import java.util.Vector;

import fendelor.apps.navBrowser.NavBrowser;
import fendelor.nms.NmsSendDialog;
import fendelor.statistic.gui.StatisticManagementDialog;
import fendelor.statistic.gui.StatisticProperty;

/**
 * AppHolder registers the layer at the end of the constructor, and addToCanvas registers it as
 * input listener; setMapPanel must run before the event, paint and scale methods, since they use
 * mapModel without a null check.
 */
public class MapLayer extends CanvasLayer implements
        Processable,
        Notifiable,
        Panel,
        Callback,
        ProgressListener,
        FrameListener,
        ChangeListener {


    /**
     * The four track menu buttons are static and are created once by setTrackMenu. Later
     * calls re-append the same instances, so every method that relabels them must check for null
     * first.
     */
    protected static MenuItem4 continueTrackButton;


    protected static MenuItem4 drawTrackButton;


    protected static MenuItem4 openTrackButton;


    protected static MenuItem4 recordTrackButton;


    /**
     * netIcon is made visible in the constructor but is not one of the seven icons handed to the
     * tool bar.
     */
    protected static MenuItem5 netIcon = new MenuItem5(
            1, "trk.png", "NET", 16, true, false);

    protected static MenuItem5 trackIcon = new MenuItem5(
            1, "trk.png", "TRACK", 16, true);


    /**
     * Flag 2 on statisticIcon is cleared when a menu pushes an active statistics view aside and
     * set again when pointerReleased brings the view back.
     */
    public static MenuItem5 statisticIcon = new MenuItem5(
            2, "stat.png", "STATISTIK", 16, true);


    protected static MenuItem5 view3dIcon = new MenuItem5(
            3, "3d.png", "3D", 16, true);


    protected static MenuItem5 nightAngleIcon = new MenuItem5(
            4, "angle.png", "NACHT", 16, true);


    protected static MenuItem5 sensorIcon = new MenuItem5(
            5, "sensor.png", "SENSOR", 16, true);


    public static MenuItem5 nightIcon = new MenuItem5(
            6, "binoculars.png", "NACHT", 16, true);


    /**
     * applyTrackLoadedState sets flag 2 here while the map is tracking, unless flag 64 is already
     * set.
     */
    public static MenuItem5 positionIcon = new MenuItem5(
            7, "pos.png", "POS", 16, false);


    private static MenuItem5 propertyIcon = new MenuItem5(
            1, "e_prop.png", "IconProperty", 16);


    public StatisticProperty statisticProperty;


    /**
     * Window in milliseconds in which a second tap on the position area counts as a double tap.
     */
    private static final long CLEAR_DELAY = 1500L;

    /**
     * Set when a menu opens over an active statistics view; the next release with no active menu
     * item reactivates the view and clears this flag.
     */
    protected boolean restoreLocation;


    /**
     * Passed together with TIMEOUT_PERIOD to startTimerAt by keyPressed.
     */
    private static final int SWIM_DELAY = 750;


    private static final int TIMEOUT_PERIOD = 1000;

    /**
     * Time of the last first tap on the position area; 0 means the next tap starts a new pair.
     */
    private long lastPositionClickMillis;


    /**
     * Created and registered once, in addToCanvas; pointerPressed and keyPressed call start() on
     * it, so they need addToCanvas to have run.
     */
    private InputListener touchHandler;


    /**
     * Left-menu list remembered by setInteractive(true) and put back by setInteractive(false).
     */
    private ChoiceList savedMenuItem;

    int pendingCount = 0;

    /**
     * Statistics view, a StatisticMenuHandler created in the constructor; its isDone() is used
     * throughout as "the view is active".
     */
    protected StatisticView menuController = null;

    /**
     * Equal to this; passed to LocationProvider and to StatisticProperty.
     */
    protected MapLayer selfRef = this;

    protected Vector listeners = new Vector();

    /**
     * process recognises these tasks by reference, so only these instances trigger the matching
     * actions.
     */
    protected Processable zoomInAction = new Task(this, 1, "Zoom(+)", "Zoom Richtung Details");

    protected Processable zoomOutAction = new Task(this, 2, "Zoom(-)", "Zoom Richtung Übersicht");

    protected Processable toggleTrackAction = new Task(this, 6, "Spur ein/aus", "Blendet die Spur ein bzw. wieder aus.");

    protected Processable toggleCrosshairAction = new Task(this, 9, "Fadenkreuz ein/aus",
            "Blendet das Fadenkreuz ein bzw. wieder aus.");

    protected Processable rotateMapAction = new Task(this, 10, "Karte drehen", "Karte um 90 oder 270 Grad drehen.");

    private StatisticManagementDialog managementDialog = null;

    private long lastTapMillis = 0L;

    public InfoPane infoBar;

    protected MenuButton overlay;

    protected boolean useNms;

    protected MenuBar toolbarPanel;

    protected ScaleBar viewport;

    protected MenuBarPane menuBar;

    /**
     * Set only by setMapPanel and null until then.
     */
    protected MapPanel mapModel;

    private ChoiceList saveBackMenu;

    /**
     * Target last applied by setMapPanel, used to skip a repeat of the same panel and target.
     */
    private ItemRenderer lastTrack;

    /**
     * Set by loadTrack and searched first by followTrack.
     */
    protected ItemRenderer activeTrack;


    /**
     * Looked up in init; null means every key is treated as unassigned.
     */
    protected IntMapper keyAssign;

    public MapLayer() throws LocalizedException {

        // Starts from the canvas size; when not full screen, a positive MapLayer2 size replaces
        // each dimension on its own, so viewWidth 0 keeps getWidth().
        int screenHeight = getHeight();
        int screenWidth = getWidth();



        if (!GuiMaster.fullDisplay) {

            if (MapLayer2.viewHeight > 0) {
                screenHeight = MapLayer2.viewHeight;
            }

            if (MapLayer2.viewWidth > 0) {
                screenWidth = MapLayer2.viewWidth;
            }
        }

        infoBar = new InfoPane(this);
        overlay = new MenuButton(this);
        viewport = new ScaleBar(this);

        try {
            // Only the exact text "true" turns NMS on; a failing settings read is logged and
            // leaves useNms false.
            useNms = "true".equals(Settings2.getInstance().get("use NMS"));
        }
        catch (Exception e) {
            AppLog.logFormattedError("0047 Edit Property \"@\" failed!", new String[]{
                "use NMS"}, e);
        }

        selfRef = this;
        menuController = new StatisticMenuHandler(this, this);

        // The tool bar gets these seven icons in this order.
        MenuItem5[] items = new MenuItem5[7];
        items[0] = MapLayer.sensorIcon;
        items[1] = MapLayer.nightAngleIcon;
        items[2] = MapLayer.trackIcon;
        items[3] = MapLayer.statisticIcon;
        items[4] = MapLayer.nightIcon;
        items[5] = MapLayer.view3dIcon;
        items[6] = MapLayer.positionIcon;

        MapLayer.netIcon.setVisible(true);
        toolbarPanel = new MenuCommandListener(this, items, 16);


        menuBar = new ModeCommandListener(this, screenWidth, screenHeight);

        // setupNmsMenu reads both useNms and menuBar, so it must follow them; item 2 stays hidden
        // until setMapPanel gets a panel with a target.
        setupNmsMenu();
        menuBar.hideItem(2, 1);

        // This list is the left menu that setInteractive(true) swaps in.
        saveBackMenu = new ConfirmDialogListener(this);
        saveBackMenu.addItem(new MenuItem4(
                MenuItem4.loadIcon("file.png"), "Speichern", null), 0);

        saveBackMenu.addItem(new MenuItem4(
                MenuItem4.loadIcon("exit.png"), "Zurück", null), 0);
        AppHolder.registerComponent(this);
    }

    protected Timer timer;

    protected GpsToggleTask timerTask;


    /**
     * Same as startTimer with mode 0.
     */
    protected void startTimerAt(int start, int interval) {
        startTimer(start, interval, 0);
    }


    /**
     * Creates the Timer and the GpsToggleTask only when they are missing, so a call while a task
     * exists keeps that task's start and interval.
     */
    protected void startTimer(int start, int interval,
            int mode) {

        if (timer == null) {
            timer = new Timer();
        }

        if (timerTask == null) {
            timerTask = new GpsToggleTask(this, start, interval, mode);
        }
    }


    /**
     * Cancels and drops the task but keeps the Timer; returns false when no task was running, true
     * after a cancel and repaint.
     */
    protected boolean stopTimer() {
        boolean change;

        if (timerTask == null || timer == null) {
            change = false;
        }
        else {
            timerTask.cancel();
            timerTask = null;
            requestRepaint();
            change = true;
        }
        return change;
    }


    /**
     * Sets the panel's tracking; the crosshair task and a double tap on the position area both use
     * it.
     */
    public void setMapActive(boolean active) {
        mapModel.setTracking(active);
    }


    /**
     * true remembers the left menu's list, turns edit mode on and attaches saveBackMenu; false
     * puts the remembered list back only when it is not already attached, then turns edit mode off
     * and shows item 5 again when useNms. savedMenuItem is not cleared after restoring.
     */
    @Override
    public void setInteractive(boolean active) {
        MenuItem5 item = getMenuBar().getLeftMenu();

        if (active) {
            savedMenuItem = (ChoiceList)item.getAttached();
            menuBar.setEditMode(true);
            item.setAttached(saveBackMenu);
            // the menu that handed over is closed: the next tap goes to the map
            menuBar.setOpen(false);
        }
        else if (savedMenuItem != null) {

            if (savedMenuItem != item.getAttached()) {
                menuBar.setEditMode(false);

                if (useNms) {
                    menuBar.showItem(5, 1);
                }
                item.setAttached(savedMenuItem);
            }
        }
    }


    /**
     * setMapPanel uses this for a target without flag 0x10: it shows the track, statistics, 3D and
     * position icons, hides sensor, night-angle and night icons, and enables track management.
     * setTrackMenu must have run, as the track buttons are used without a null check.
     */
    private void applyTrackLoadedState() {

        MapLayer.trackIcon.setVisible(true);
        MapLayer.statisticIcon.setVisible(true);
        MapLayer.view3dIcon.setVisible(true);
        MapLayer.positionIcon.setVisible(true);

        MapLayer.view3dIcon.clearFlag(2);
        MapLayer.nightAngleIcon.setVisible(false);
        MapLayer.sensorIcon.setVisible(false);
        MapLayer.nightIcon.setVisible(false);

        toolbarPanel.layoutForScreen();

        ChoiceList choice = (ChoiceList)menuBar.getTrackItem().getAttached();
        choice.findItem("Track Verwaltung").setEnabled(true);
        recordTrackButton.setEnabled(true);
        drawTrackButton.setEnabled(true);
        continueTrackButton.setEnabled(true);
        choice.flush();
        menuBar.showItem(4, 1);
        menuBar.showItem(2, 1);

        // While tracking, flag 2 marks the position icon unless flag 64 is set; when not tracking
        // both flags are cleared.
        if (mapModel.isTracking()) {

            if (!MapLayer.positionIcon.hasFlag(64)) {

                MapLayer.positionIcon.setFlag(2);
            }
        }
        else {
            MapLayer.positionIcon.clearFlag(2);
            MapLayer.positionIcon.clearFlag(64);
        }
    }


    /**
     * setMapPanel uses this for a target with flag 0x10: it hides the statistics and track icons,
     * sets flag 2 on 3D, shows the sensor and night icons, collapses the menu, hides item 4 and
     * disables track management and the three track buttons. It has the same setTrackMenu
     * precondition.
     */
    private void applyTrackEditState() {
        MapLayer.statisticIcon.setVisible(false);
        MapLayer.view3dIcon.setVisible(true);
        MapLayer.view3dIcon.setFlag(2);

        MapLayer.trackIcon.setVisible(false);
        MapLayer.positionIcon.setVisible(true);

        MapLayer.nightAngleIcon.setVisible(false);
        MapLayer.sensorIcon.setVisible(true);
        MapLayer.nightIcon.setVisible(true);

        toolbarPanel.layoutForScreen();
        menuBar.collapse();
        menuBar.hideItem(4, 1);

        ChoiceList choice = (ChoiceList)menuBar.getTrackItem().getAttached();
        choice.findItem("Track Verwaltung").setEnabled(false);
        recordTrackButton.setEnabled(false);
        drawTrackButton.setEnabled(false);
        continueTrackButton.setEnabled(false);
        choice.flush();
        infoBar.resetInput();
        infoBar.setDetailed(false);

        try {
            // A failure to set the scale is only logged, so the state switch still completes.
            viewport.updateScale(mapModel.getTarget(), 0.0F, mapModel.getCenter());
        }
        catch (Exception e1) {
            AppLog.logErrorWithCause("setScale", e1);
        }
    }


    /**
     * Returns true after refreshing the flat map when the flat view applies, false when the checks
     * throw (for example a non-numeric SdkVersion), and otherwise the app's result for activeTrack
     * and the centre. Example: vfpSupported true, canvas 320 by 480, SdkVersion 9 and perspective
     * 2 leave supported false, so the perspective path runs.
     */
    public boolean loadTrack() {

        try {

            boolean supported = DeviceInfo.getInstance().vfpSupported;
            supported = !supported;

            if (GuiMaster.instance.getCanvasHeight() < 270 || GuiMaster.instance.getCanvasWidth() < 270) {
                supported = true;
            }

            // An SdkVersion of 7 or lower also selects the flat view.
            int idx = Integer.parseInt(AppHolder.getApp().readOption("SdkVersion"));

            if (idx <= 7) {
                supported = true;
            }

            // small, old or slow devices fall back to the flat view
            if (supported || Settings2.getInstance().getInt("perspective") == 1) {
                GuiMaster.keepLightOn = true;
                GuiMaster.getInstance().clearScreen();
                mapModel.refreshView();
                return true;
            }
        }
        catch (Exception e) {
            return false;
        }

        // Perspective path: the light is released, the current target becomes activeTrack, and
        // sensorIcon gets flag 2 once the app has handled it.
        GuiMaster.keepLightOn = false;
        activeTrack = mapModel.getTarget();
        boolean status = AppHolder.getApp().handleEvent(
                activeTrack, mapModel.getCenter(), true);
        MapLayer.sensorIcon.setFlag(2);
        return status;
    }


    /**
     * Picks what the app shows next and always returns true. For a target with flag 0x10 outside
     * recording it tries, in order: activeTrack if it contains the centre and lacks flag 0x10; the
     * first map from MapAtlas.loadAll(3) matching the centre without that flag; activeTrack with
     * no point. If none applies, or an exception is printed, the app is paused.
     */
    protected boolean followTrack() {

        if (mapModel.isRecording()
                || (mapModel.getTarget().flags & 0x10) == 0) {
            GuiMaster.keepLightOn = false;
            mapModel.refreshView();
            return true;
        }

        int i = 0;

        try {
            GeoPoint2 crd = mapModel.getCenter();

            if (activeTrack != null && activeTrack.contains(crd)
                    && (activeTrack.flags & 0x10) == 0) {

                AppHolder.getApp().handleEvent(
                        activeTrack, crd, false);
                return true;
            }

            ItemRenderer[] items = MapAtlas.filterMatching(MapAtlas.loadAll(3), mapModel.getCenter());

            if (items != null && items.length > 0) {

                for (; i < items.length; i++) {

                    if ((items[i].flags & 0x10) == 0) {
                        AppHolder.getApp().handleEvent(
                                items[i], crd, false);
                        return true;
                    }
                }
            }

            if (activeTrack != null) {
                AppHolder.getApp().handleEvent(
                        activeTrack, null, false);
                return true;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        AppHolder.getApp().pause();
        return true;
    }


    @Override
    public void showText(String txt, int id) {
        infoBar.publish(txt, id);
    }


    @Override
    public void showTextFlagged(String txt, int type, boolean activate) {
        infoBar.setLine(txt, type, activate);
    }


    @Override
    public String[] getLabels(int type) {
        return infoBar.getLine(type);
    }


    /**
     * Updates the info bar's point, resets the statistics view items and repaints.
     */
    @Override
    public void setCenter(GeoPoint2 crd) {
        infoBar.setPoint(crd);
        menuController.resetItems();
        requestRepaint();
    }


    /**
     * The layer itself is added as input listener on every call; the AutoHideTask is created and
     * added only on the first call.
     */
    @Override
    public void addToCanvas() {
        super.addToCanvas();

        LocationProvider.instance.addInputListener(selfRef);

        if (touchHandler == null) {
            touchHandler = new AutoHideTask(this, 16);
            LocationProvider.instance.addInputListener(touchHandler);
        }
    }


    /**
     * Here visibility only switches the info bar's detailed mode, which isActive reads back.
     */
    @Override
    public void setVisible(boolean show) {

        infoBar.setDetailed(show);
    }


    @Override
    public boolean isActive() {
        return infoBar.isDetailed();
    }


    public void init() {
        Object o = AppHolder.findComponent("KeyAssign");

        if (o != null) {
            keyAssign = (IntMapper)o;
        }
    }


    public void setSelectedIndex(int alt) {
        menuBar.selectById(alt);
    }


    /**
     * Resizes every part to the current canvas, then closes the menu bar and deactivates the tool
     * bar.
     */
    @Override
    public void relayout() {

        int viewWidth = getWidth();
        int viewHeight = getHeight();

        overlay.setScreenSize(viewWidth, viewHeight);
        infoBar.setSize(viewWidth, viewHeight);
        viewport.setSize(viewWidth, viewHeight);

        menuBar.setSize(viewWidth, viewHeight);
        menuBar.setOpen(false);

        toolbarPanel.layoutItems(viewWidth, viewHeight);
        toolbarPanel.setActive(false);
        menuController.setSize(viewWidth, viewHeight);
    }

    /**
     * The tool bar width serves as z-order; setMapPanel gives the same value to the map panel.
     */
    @Override
    public int getZOrder() {
        return toolbarPanel.getWidth();
    }

    /**
     * Case 1 with a Track of more than one segment puts the track buttons in the open state, and
     * case 2 puts them in the closed state; with perspective on, both clear the statistic values
     * and apply a nonzero button height as the statistics offset. Cases 3 and 4 start and stop
     * statistics with arg.
     */
    @Override
    public void onNotify(int what, Object arg) {

        switch (what) {

        case 1:

            if (arg instanceof Track && !((Track)arg).isOneSegment()) {
                setTrackClosed(false);

                if (GuiMaster.hasPerspective) {
                    menuController.getSettings().clearValues();

                    if (overlay.buttonHeight != 0) {
                        menuController.setOffset(overlay.buttonHeight);
                    }
                }
            }
            break;

        case 2:
            setTrackClosed(true);

            if (overlay.buttonHeight != 0 && GuiMaster.hasPerspective) {
                menuController.getSettings().clearValues();
                menuController.setOffset(overlay.buttonHeight);
            }
            break;

        case 3: {
            menuController.getSettings().start(arg);
            break;
        }
        case 4:
            menuController.getSettings().stop(arg);
            break;

        default:
            break;
        }
    }


    /**
     * Runs the map's tasks (a key bound to them in KeyAssign, or "Befehl ausführen"). The trail
     * and the turn are those of the 2D map.
     */
    @Override
    public Object process(Processable act) {

        if (act == zoomInAction || act == zoomOutAction) {
            // Direction -1 makes ZoomKeyTask call zoomIn and +1 zoomOut.
            new ZoomKeyTask(this, "Befehle/Tasten", act == zoomInAction ? -1 : 1).start();
        }
        else if (act == toggleCrosshairAction) {
            // The crosshair task only flips the panel's tracking.
            setMapActive(!mapModel.isTracking());
        }
        else if (mapModel instanceof MapLayer2D) {
            // The track and rotation tasks act only on a MapLayer2D; with other panels they do
            // nothing.
            MapLayer2D map = (MapLayer2D)mapModel;

            if (act == toggleTrackAction && map.routeOverlay != null) {
                // The overlay is activated while it is not done and deactivated once it is.
                map.routeOverlay.setActive(!map.routeOverlay.isDone());
                map.requestRepaint();
            }
            else if (act == rotateMapAction) {
                // north up, turned by 90, by 270, and back
                int next = map.rotation == 0 ? 90 : map.rotation == 90 ? 270 : 0;
                // Example: rotation 90 gives next 270 and startRotation(270, 90, 270); rotation
                // 270 gives next 0 and startRotation(90, 360, 0).
                map.startRotation(360 - map.rotation, 360 - next, next);
                map.requestRepaint();
            }
        }
        return null;
    }


    /**
     * Commands are compared by reference with string literals; they match because the buttons'
     * user data are the same literals and Java interns equal literals. Unknown commands are
     * ignored.
     */
    @Override
    public void onAction(Object command) {

        if (command == "Start Track") {
            AppHolder.getApp().getRouteManager().startRecording();
        }
        else if (command == "Stop Track") {
            // Stopping runs as a GpsStartTask that carries the error text.
            new GpsStartTask(this, "0093 Stop track failed!").start();
        }
        else if (command == "Edit Track") {
            AppHolder.getApp().getRouteManager().editTrack();
        }
        else if (command == "Track öffnen") {
            AppHolder.getApp().getRouteManager().openTrack();
        }
        else if (command == "Schließe Track") {
            AppHolder.getApp().getRouteManager().clearCurrentTrack();
            setTrackClosed(true);
        }
        else if (command == "Track fortsetzen") {
            AppHolder.getApp().getRouteManager().reopenTrackGui();
        }
        else if (command == "Track zeichnen") {
            AppHolder.getApp().getRouteManager().runTrackGui();
        }
    }


    /**
     * Closes the menu and tool bar and drops a pending menu tap before repainting.
     */
    @Override
    public void refresh() {
        menuBar.setOpen(false);
        toolbarPanel.setActive(false);
        pendingTap = false;
        requestRepaint();
    }


    /**
     * true sets the button back to "Start Track": recording is not running and may start. false
     * switches the button to "Stop Track" and marks recording as running.
     */
    public void setRecordingAllowed(boolean active) {

        // Nothing happens before setTrackMenu has created the buttons; continueTrackButton is
        // disabled while recording runs.
        if (recordTrackButton != null) {

            if (active) {
                recordTrackButton.setLabel("Start Track");
                recordTrackButton.setIcon(MenuItem4.loadIcon("record_track.png"));
                recordTrackButton.setUserData((Object)"Start Track");
                continueTrackButton.setEnabled(true);
                trackIcon.clearFlag(2);
                infoBar.setRecording(false);
            }
            else {
                recordTrackButton.setLabel("Stop Track");
                recordTrackButton.setIcon(MenuItem4.loadIcon("stop_track.png"));
                recordTrackButton.setUserData((Object)"Stop Track");
                continueTrackButton.setEnabled(false);
                trackIcon.setFlag(2);
                infoBar.setRecording(true);
            }
            AppHolder.getApp().getTempStore().flush();
        }
    }


    /**
     * Assumes drawTrackButton is non-null whenever openTrackButton is, which setTrackMenu
     * guarantees by creating them together.
     */
    public static void setTrackClosed(boolean closed) {

        // Nothing happens until setTrackMenu has run; both button states are kept through the
        // app's temp store flush.
        if (openTrackButton != null) {

            if (closed) {
                openTrackButton.setLabel("Track öffnen");
                openTrackButton.setIcon(MenuItem4.loadIcon("track.png"));
                openTrackButton.setUserData((Object)"Track öffnen");
                drawTrackButton.setLabel("Track zeichnen");
                drawTrackButton.setUserData((Object)"Track zeichnen");
            }
            else {
                openTrackButton.setLabel("Schließe Track");
                openTrackButton.setIcon(MenuItem4.loadIcon("close_track.png"));
                openTrackButton.setUserData((Object)"Schließe Track");
                drawTrackButton.setLabel("Edit Track");
                drawTrackButton.setUserData((Object)"Edit Track");
            }
            AppHolder.getApp().getTempStore().flush();
        }
    }

    /**
     * Started by the first complete progress report; as long as it is set, later reports start no
     * new waiter.
     */
    Thread loadingThread;

    boolean loadComplete;

    boolean loadingPartial;

    /**
     * Ignored until a ready map panel exists. Values 1 to 99 show a partial load, e.g. 42 gives
     * "Lade Kartenteil(42%)"; 0 and values from 100 up count as complete, and from 100 up the text
     * shows 99%.
     */
    @Override
    public void onProgress(int progress) {

        if (mapModel == null || !mapModel.isReady()) {
            return;
        }
        if (progress < 100 && progress != 0) {

            loadingPartial = true;
            infoBar.publish("Lade Kartenteil(" + (progress) + "%)", 1);
        }
        else {
            loadComplete = true;
            loadingPartial = false;

            if (progress >= 100) {
                infoBar.publish("Lade Kartenteil(99%)", 1);
            }

            if (loadingThread == null) {
                loadingThread = new StartupWaiter(this);
                loadingThread.start();
            }
        }
    }

    @Override
    public String getName() {
        return null;
    }

    @Override
    public String getDescription() {
        return null;
    }

    @Override
    public int getId() {
        return 0;
    }


    /**
     * Fills menu item 5 from NmsMessage.loadMatching(256) with each archived, non-hidden message,
     * or with "Hilferuf erstellen" when none qualifies, followed by "Position versenden" and "NMS
     * Verwaltung". Example: three messages of which one is archived and visible give that message
     * plus the two fixed entries.
     */
    public void setupNmsMenu() {

        if (!useNms) {
            menuBar.hideItem(5, 1);
            return;
        }
        menuBar.showItem(5, 1);

        ChoiceList candidate = (ChoiceList)menuBar.getItem(5).getAttached();

        // The list is created once and reused; later calls clear it and fill it again.
        if (candidate == null) {
            candidate = new NmsSendListener(this);
            menuBar.getItem(5).setAttached(candidate);
        }

        try {
            NmsMessage[] items = NmsMessage.loadMatching(256);

            if (candidate.lastIndex() != -1) {
                candidate.clear();
            }

            if (items != null) {

                for (int i = 0; i < items.length; i++) {

                    if (items[i].isArchived() && !items[i].isHidden()) {
                        candidate.addItem(ImageLoader.getIcon("a_enms.png"),
                                items[i].getDisplayName(), items[i]);
                    }
                }
            }

            if (candidate.lastIndex() == -1) {
                candidate.addItem(ImageLoader.getIcon(
                        "a_enms.png"), "Hilferuf erstellen", null);
            }

            candidate.addItem(ImageLoader.getIcon(
                    "a_nms.png"), "Position versenden", null);

            candidate.addItem(ImageLoader.getIcon("file.png"), "NMS Verwaltung", null);
        }
        catch (Exception e) {
            AppLog.logErrorWithCause("NMS not found!", e);
        }
        // flush also runs after a failed load, so the list shows whatever was added before the
        // failure.
        candidate.flush();
    }


    /**
     * Opens the NMS send dialog at the point with a MapActionTask as callback and refreshes it.
     */
    protected void showNmsSendDialog(GeoPoint2 point) {

        NmsSendDialog.openAt(
                new MapActionTask(this), point).refresh();
    }


    /**
     * Attaches the list to the track item and fills it in the order open, draw, continue, record.
     * The first call registers new buttons with this layer as handler and the command literals as
     * user data; later calls add the existing static buttons, so labels set by setTrackClosed and
     * setRecordingAllowed carry over.
     */
    public void setTrackMenu(ChoiceList mrc) {
        menuBar.getTrackItem().setAttached(mrc);
        MenuItem4 question;

        if (openTrackButton == null) {
            question = (MenuItem4)mrc.register("Track öffnen",
                    "track.png", this, "Track öffnen");
            openTrackButton = question;
        }
        else {
            mrc.add((Object)openTrackButton);
        }



        if (drawTrackButton == null) {
            question = (MenuItem4)mrc.register("Track zeichnen",
                    "edit_track.png", this, "Track zeichnen");
            drawTrackButton = question;
        }
        else {
            mrc.add((Object)drawTrackButton);
        }

        if (continueTrackButton == null) {
            question = (MenuItem4)mrc.register("Track fortsetzen",
                    "open_track.png", this, "Track fortsetzen");
            continueTrackButton = question;
        }
        else {
            mrc.add((Object)continueTrackButton);
        }

        if (recordTrackButton == null) {
            question = (MenuItem4)mrc.register("Start Track",
                    "record_track.png", this, "Start Track");
            recordTrackButton = question;
        }
        else {
            mrc.add((Object)recordTrackButton);
        }
        mrc.flush();
    }


    public MenuBarPane getMenuBar() {
        return menuBar;
    }

    @Override
    public void setMapPanel(MapPanel panel, boolean force) {
        ItemRenderer target = panel.getTarget();
        // ZOOM has its list only with a map (setMapSource)
        if (target != null) {
            menuBar.showItem(2, 1);
        }
        else {
            menuBar.hideItem(2, 1);
        }
        // This runs before mapModel is replaced, so it reports completion for the previous panel
        // and does nothing on the very first call.
        onProgress(0);

        // The same panel and target again are skipped unless force. force leaves the HTTP listener
        // and the icon and menu state as they are but still updates the scale and the zoom
        // selection.
        if (mapModel != panel || lastTrack != target || force) {
            mapModel = panel;
            mapModel.setZOrder(toolbarPanel.getWidth());

            if (target != null) {
                viewport.updateScale(target, 1.0F, mapModel.getCenter());
                MapAtlas atlas;

                if (target instanceof MapAtlas) {
                    atlas = (MapAtlas)target;
                }
                else {
                    atlas = null;
                }

                // The layer listens to HTTP progress only for an atlas with flag 4 or 0x10;
                // otherwise an existing client's listener is removed.
                if (atlas != null && !force) {

                    if ((atlas.flags & 4) == 0 && (atlas.flags & 0x10) == 0) {

                        if (HttpClient.instance != null) {
                            HttpClient.getInstance().setListener((ProgressListener)null);
                        }
                    }
                    else {
                        HttpClient.getInstance().setListener(this);
                    }
                }

                if (!force) {

                    // Flag 0x10 selects the edit state, any other target the loaded state.
                    if ((target.flags & 0x10) != 0) {
                        applyTrackEditState();
                    }
                    else {
                        applyTrackLoadedState();
                    }
                    menuBar.setMapSource(target);
                }

                if (atlas != null) {
                    // Zoom entries count from the other end: with 5 maps and current index 1,
                    // entry 3 is selected.
                    menuBar.selectZoom(atlas.getMapCount() - atlas.getCurrentIndex() - 1);
                }
                toolbarPanel.setActive(false);
                // With a null target only mapModel and its z-order change and lastTrack keeps its
                // old value.
                lastTrack = target;
                requestRepaint();
            }
        }
    }

    /**
     * A null provider is ignored. A repaint follows when the satellite display changed or the
     * statistics view is active. In states 1 and 4 the update is dropped while the layer is not
     * attached; in every other state the map panel gets it.
     */
    @Override
    public void onLocationUpdate(LocationProvider provider, LocationFix location) {

        if (provider == null) {

            return;
        }

        int state = provider.getCurrentState();

        boolean updated = infoBar.updateSatellite(state, location);
        updated = updated || menuController.isDone();


        switch (state) {

        case 1:

        case 4:

            if (!isAttached()) {
                return;
            }
            break;

        default:
            break;
        }

        mapModel.onLocationUpdate(provider, location);

        if (updated) {
            requestRepaint();
        }
    }

    /**
     * A GPS status change redraws the satellite icon of the info bar.
     */
    @Override
    public void onChanged() {
        if (infoBar.updateSatellite(LocationProvider.instance.getCurrentState(), LocationProvider.instance.getLastLocation())) {
            requestRepaint();
        }
    }

    @Override
    public int getPriority() {
        return 0;
    }


    @Override
    public String toString() {
        return "GuiLayer";
    }


    public void setZoom(int level) {
        mapModel.setStatus(level);
    }


    /**
     * ZoomKeyTask calls this for a negative direction; it waits on the panel and can be
     * interrupted.
     */
    public void zoomIn() throws InterruptedException {
        mapModel.waitForUpdate();
    }


    /**
     * ZoomKeyTask calls this for a direction of 0 or more.
     */
    public void zoomOut() {
        mapModel.repaint();
    }


    @Override
    public void setMode(int state) {
        menuBar.selectZoom(state);
    }


    @Override
    public boolean pointerPressed(int xCoord, int yCoord) {

        touchHandler.start();

        boolean isHandled = false;
        // Every press reaches the map first, whatever part is hit.
        mapModel.moveBy(xCoord, yCoord);

        if (!menuBar.hasActiveItem()) {

            if (infoBar.handleTouch(xCoord, yCoord)) {
                isHandled = true;
            }
            else if (menuController.containsPoint(xCoord, yCoord)) {
                // The first press on an inactive statistics view or tool bar only activates it;
                // later presses go to its own press handling.
                if (!menuController.isDone()) {
                    menuController.setActive(true);
                }
                else {
                    menuController.pressAt(xCoord, yCoord);
                }
                isHandled = true;
            }
            else if (overlay.containsPoint(xCoord, yCoord)) {

                // Opening the menu pushes an active statistics view aside; restoreLocation lets a
                // later release bring it back.
                ViewTransform.quit();

                if (menuController.isDone()) {
                    menuController.setActive(false);
                    restoreLocation = true;
                    statisticIcon.clearFlag(2);
                }
                menuBar.resetSelection();
                toolbarPanel.setActive(true);
                menuBar.setOpen(true);
                // The release belonging to this press must not act on the menu it just opened.
                // pointerReleased skips it once.
                ignoreNextRelease = true;
                isHandled = true;
            }
            else if (toolbarPanel.containsPoint(xCoord, yCoord)) {
                if (!toolbarPanel.isDone()) {
                    ViewTransform.quit();
                    toolbarPanel.setActive(true);
                    ignoreNextRelease = true;
                }
                else {
                    toolbarPanel.handlePointerPress(xCoord, yCoord);
                }
                isHandled = true;
            }
            else if (infoBar.isInside(xCoord, yCoord)) {

                // Position-area taps act only while the tool bar is inactive but are reported
                // handled either way.
                if (!toolbarPanel.isDone()) {
                    long stamp = System.currentTimeMillis();

                    // a second tap within the delay centres the map on the position
                    if (stamp - lastPositionClickMillis < CLEAR_DELAY) {
                        setMapActive(true);
                        // Resetting to 0 makes the next tap a first tap again. Example: taps at
                        // 10000 and 11200 ms are 1200 apart, below 1500, so the second centres the
                        // map.
                        lastPositionClickMillis = 0;
                    }
                    else {
                        ViewTransform.quit();
                        lastPositionClickMillis = stamp;

                        String extras = null;
                        LocationFix loc = infoBar.getSatSelection();

                        // extras is set whenever loc is non-null, and the toast below needs loc,
                        // so its text always carries the satellite count.
                        if (loc != null) {
                            extras = "\nSatelliten " + loc.getSatellites();
                        }
                        GeoPoint2 point = null;

                        if (loc != null && (mapModel == null || mapModel.isTracking())) {
                            point = loc.getPosition();

                            if (point != null) {
                                Dialogs.showToast("Positionsinfos:", point.toDisplayString() + extras);
                            }
                        }

                        // Without a GPS point, the map centre is looked up on a PositionInfoTask,
                        // with an empty suffix when there is no satellite text.
                        if (mapModel != null && point == null) {
                            GeoPoint2 point2 = mapModel.getCenter();
                            extras = (extras == null) ? "" : extras;

                            if (point2 != null) {
                                TaskExecutor.execute(new PositionInfoTask(this, point2, extras));
                            }
                        }

                        // This press timer is stopped again by pointerReleased.
                        startTimerAt(1000, 750);
                    }
                }
                isHandled = true;
            }
            else {

                // A nonzero scale bar symbol becomes the direction of a ZoomKeyTask, used only
                // with a ready map.
                int symbol = viewport.hitTest(xCoord, yCoord);

                if (symbol != 0 && mapModel != null && mapModel.isReady()) {
                    isHandled = true;
                    ViewTransform.quit();
                    new ZoomKeyTask(this, "Befehle/Tasten", symbol).start();
                }
                else if (toolbarPanel.isDone()) {
                    toolbarPanel.setActive(false);
                }
            }
        }
        else {


            if (toolbarPanel.containsPoint(xCoord, yCoord)) {

                ViewTransform.quit();

                if (toolbarPanel.isDone()) {

                    toolbarPanel.handlePointerPress(xCoord, yCoord);
                    menuBar.setOpen(false);
                }
                else {
                    toolbarPanel.setActive(true);
                    ignoreNextRelease = true;
                }
            }
            else if (menuController.containsPoint(xCoord, yCoord)) {

                if (!menuController.isDone()) {
                    menuController.setActive(true);
                }
                else {
                    menuController.pressAt(xCoord, yCoord);
                }
            }
            else {

                toolbarPanel.setActive(false);


                // A hit on the menu bar closes the menu when an item is still active; otherwise
                // pendingTap lets pointerReleased decide.
                if (menuBar.selectAt(xCoord, yCoord)) {

                    if (menuBar.hasActiveItem()) {
                        menuBar.setOpen(false);
                    }
                    else {
                        pendingTap = true;
                    }
                }
            }
            isHandled = true;
        }

        if (!isHandled) {
            menuBar.setOpen(false);
            toolbarPanel.setActive(false);

            if (infoBar.hasLine(1)) {
                infoBar.publish((String)null, 1);
            }
        }
        requestRepaint();
        return isHandled;
    }

    private boolean ignoreNextRelease;

    protected boolean pendingTap;


    /**
     * Stops any press timer and puts the map centre on the info bar first. A release marked by the
     * press is swallowed and the mark cleared. Otherwise the active statistics view, the active
     * tool bar and the active menu bar get it in that order; a false handlePointerRelease
     * deactivates the tool bar.
     */
    @Override
    public boolean pointerReleased(int xCoord, int yCoord) {
        stopTimer();
        boolean isHandled = false;

        infoBar.setPoint(mapModel.getCenter());

        if (!ignoreNextRelease) {
            if (menuController.isDone() && menuController.releaseAt(xCoord, yCoord)) {
                isHandled = true;
            }
            else if (toolbarPanel.isDone()) {

                if (!toolbarPanel.handlePointerRelease(xCoord, yCoord)) {
                    toolbarPanel.setActive(false);
                }
                else {
                    toolbarPanel.setActive(true);
                }
                isHandled = true;
            }
            else if (menuBar.hasActiveItem()) {

                if (pendingTap) {

                    pendingTap = false;

                    // releasing close to the press point closes the menu
                    if (36 > MathUtil.squaredDistance(xCoord, yCoord, canvas.lastX, canvas.lastY)) {
                        menuBar.setOpen(false);
                    }
                    else {
                        menuBar.releaseAt(xCoord, yCoord);
                    }
                }
                else if (menuBar.releaseAt(xCoord, yCoord)) {
                    menuBar.setOpen(false);
                }
                isHandled = true;
            }

            // Brings back a statistics view that a menu pushed aside, once no menu item is active.
            if (restoreLocation && !menuBar.hasActiveItem()) {
                menuController.setActive(true);
                restoreLocation = false;
                statisticIcon.setFlag(2);
            }
            requestRepaint();
        }
        else {
            ignoreNextRelease = false;
        }
        return isHandled;
    }


    /**
     * menuBar.dragAt runs only when the drag exceeds 2500 from the last canvas point and the
     * statistics view is inactive, because the earlier tests short-circuit it. When all three
     * fail, the menu closes unless scrolled and pendingTap is cleared. Only drags inside the
     * active statistics view or the active tool bar count as handled.
     */
    @Override
    public boolean pointerDragged(int xCoord, int yCoord) {

        boolean isHandled = false;
        boolean behindThreshold = (2500 >= MathUtil.squaredDistance(canvas.lastX, canvas.lastY,
                    xCoord, yCoord));

        boolean bar = menuController.isDone();

        if (behindThreshold || bar || menuBar.dragAt(xCoord, yCoord)) {

            if (bar) {
                if (menuController.containsPoint(xCoord, yCoord)) {
                    menuController.dragAt(xCoord, yCoord);
                    isHandled = true;
                }
            }
            else if (toolbarPanel.isDone()) {

                if (toolbarPanel.containsPoint(xCoord, yCoord)) {
                    isHandled = true;
                }
            }
        }
        else {

            if (!menuBar.scrolled) {
                menuBar.setOpen(false);
            }
            pendingTap = false;
        }
        return isHandled;
    }


    @Override
    public void paintContent(Graphics g) {
        paint(g);
    }


    /**
     * Scale bar and menu button are drawn first only with no active item, no scroll and an
     * inactive statistics view; then the tool bar, or the info bar when the tool bar's prepare
     * returns false; then the active menu; last the statistics view with menu button and scale bar
     * over it. A Throwable is printed and logged, not rethrown.
     */
    @Override
    public void paint(Graphics g) {

        try {
            boolean bar = menuBar.hasActiveItem();

            boolean binded = false;




            if (!bar && !menuBar.scrolled && !menuController.isDone()) {
                binded = true;
            }
            // The scale bar also needs a map panel that has a layer.
            if (mapModel != null && mapModel.getLayer() != null && binded) {
                viewport.prepare(g);
            }
            if (binded) {
                overlay.prepare(g);
            }

            if (!toolbarPanel.prepare(g)) {
                infoBar.prepare(g);
            }

            if (bar) {
                menuBar.prepare(g);
            }

            if (menuController.isDone()) {
                menuController.prepare(g);

                overlay.prepare(g);
                viewport.prepare(g);
            }
        }
        catch (Throwable e) {
            e.printStackTrace();
            AppLog.logErrorWithCause("0061 Map paint failed!", e);
        }
    }

    /**
     * Keys that keyAssign maps to a task run that task and are consumed here. Colour
     * code 8 toggles the centre-coordinate line, and soft keys -6 and -7 open the menu bar.
     */
    @Override
    public boolean keyPressed(int key) {
        boolean isHandled = false;
        boolean consume = true;

        touchHandler.start();

        // A key that keyAssign maps to a nonzero index skips all handling below and is reported
        // consumed.
        if (keyAssign == null || keyAssign.mapIndex(key) == 0) {

            int colorCode = getColorAt(key);

            if (menuBar.hasActiveItem()) {

                if (menuBar.handleKey(colorCode, key) >= 0) {
                    menuBar.setOpen(false);
                }
                infoBar.publish((String)null, 1);
                isHandled = true;
            }
            else {


                if (colorCode == 8) {

                    // Colour code 8 is ignored while isTracking2 or locked; on vendor 5 it opens
                    // the menu instead of switching the line.
                    if (!mapModel.isTracking2() && !mapModel.isLocked()) {

                        if (DeviceInfo.isVendor(5)) {
                            menuBar.setOpen(true);
                            menuBar.setActive(true);
                        }
                        else {

                            if (infoBar.hasLine(1)) {
                                infoBar.publish((String)null, 1);
                            }
                            else {
                                infoBar.publish(mapModel.getCenter().toShortString(), 1);
                            }
                        }
                        lastTapMillis = 0;

                        // keyReleased stops this timer.
                        startTimerAt(TIMEOUT_PERIOD, SWIM_DELAY);
                        isHandled = true;
                    }
                }
                else if (key == -6 || key == -7) {

                    // The soft keys push an active statistics view aside just as the menu button
                    // does.
                    if (menuController.isDone()) {
                        menuController.setActive(false);
                        restoreLocation = true;
                        statisticIcon.clearFlag(2);
                    }
                    menuBar.setOpen(true);

                    if (DeviceInfo.isVendor(5)) {
                        menuBar.selectFirst();
                    }
                    else {
                        menuBar.setActive(true);
                    }
                    infoBar.publish((String)null, 1);
                    isHandled = true;
                }
            }


            if (!isHandled) {
                infoBar.publish((String)null, 1);
            }
            else {
                requestRepaint();
            }
            consume = isHandled;
        }
        return consume;
    }

    /**
     * Stops the key timer, shows the centre, and consumes the key only while a menu item is
     * active.
     */
    @Override
    public boolean keyReleased(int arg0) {

        stopTimer();
        infoBar.setPoint(mapModel.getCenter());

        return menuBar.hasActiveItem();
    }

    public int getZoomLevel() {

        // 1 is returned while no map panel is set.
        if (mapModel != null) {
            return mapModel.getMode();
        }
        else {
            return 1;
        }
    }


    @Override
    public void setScale(float scale) {

        // A failing scale update is logged and the layer still repaints.
        try {
            viewport.updateScale(mapModel.getTarget(), scale, mapModel.getCenter());
        }
        catch (Exception e) {
            AppLog.logErrorWithCause("setScale", e);
        }
        requestRepaint();
    }


    /**
     * Cancels the whole Timer instead of only the task and drops the task reference; the timer
     * field stays set.
     */
    public void cancelTimer() {

        if (timer != null) {
            timer.cancel();
            timerTask = null;
        }
    }


    /**
     * Cancels the timer when the object is finalized.
     */
    @Override
    public void finalize() throws Throwable {
        super.finalize();
        cancelTimer();
    }


    @Override
    public int getRank() {
        return 2;
    }
}
