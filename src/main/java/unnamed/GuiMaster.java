/*
 * Static hub for the UI: it holds the single instance with its DisplayManager, Backlight and
 * LayerCanvas, plus fonts, colours and flags read elsewhere. setDisplay must run before
 * initSettings (or getDisplay, which calls it lazily when the app is a MIDlet), because
 * initSettings and onMessage use backLight. initSettings creates the canvas that the size getters
 * and the wait dialog need. Settings are registered with this object as listener, and onMessage
 * maps stored values onto the static flags and the backlight. Runnables reach the UI thread
 * through postRunnable, postDelayed or runAsync, and all three drop the work when no display
 * manager exists.
 */
package unnamed;

import javax.microedition.midlet.MIDlet;

import fendelor.gui.LayerCanvas;

public class GuiMaster
  implements TextListener
{
  /**
   * Zoom that clearScreen passes to ViewTransform.setScreenSize, unless fullDisplay is on.
   */
  public static int zoomFactor;

  /**
   * 1, 2 or 3, chosen from the canvas size at the end of initSettings.
   */
  public static int sizeClass;
  private static ProgressBar waitDialog;
  /**
   * Set from the wait dialog's cancelled flag when the dialog closes, and cleared at the start of
   * every showWaitDialog call, so isBusy reflects only the most recent close.
   */
  private static boolean busy;
  public static Segment backCommand = ScreenItem.defaultStyle;

  public static FontPaint menuFontFirst;

  public static FontPaint menuFontSecond;

  public static FontPaint menuFontThird;

  public static boolean hasBackLightControl;

  public static boolean hasPerspective;

  public static boolean hasTrackNavigation;

  public static boolean keepLightOn;

  public static final FontPaint fontPlainSmall = FontPaint.create(0, 0, FontPaint.smallSize);

  public static final FontPaint fontBoldSmall = FontPaint.create(0, 1, FontPaint.smallSize);

  public static final FontPaint fontPlainLarge = FontPaint.create(0, 4, FontPaint.smallSize);

  public static final FontPaint fontPlainMedium = FontPaint.create(0, 0, FontPaint.mediumSize);

  public static final FontPaint fontBoldMedium = FontPaint.create(0, 1, FontPaint.mediumSize);

  public static final FontPaint fontBoldLarge = FontPaint.create(0, 4, FontPaint.mediumSize);

  public static final FontPaint fontMenuPlain = FontPaint.create(0, 0, FontPaint.largeSize);

  public static final FontPaint fontMenuBold = FontPaint.create(0, 1, FontPaint.largeSize);

  public static final FontPaint fontMenuLarge = FontPaint.create(0, 4, FontPaint.largeSize);

  public static int borderWidth = 3;

  public static int[] primaryColors = { -1594875664 };

  public static int[] secondaryColors = { -1594875664 };

  public static int primaryColor = 342120;

  public static int secondaryColor = 427714;

  public static boolean fullDisplay = false;

  public static boolean signalEnabled = true;
  /**
   * shutdown sets this to null and getInstance builds a new one. Methods that read instance
   * directly, such as showWaitDialog and showScreen, need it to be non-null.
   */
  public static GuiMaster instance = new GuiMaster();
  // counts nested show requests made while the wait dialog is already visible
  static int dialogDepth = 0;
  private static long unusedTimestamp = 0L;

  public DisplayManager display;

  public Backlight backLight;
  public LayerCanvas canvas = null;

  public static boolean isBusy()
  {
    return busy;
  }

  /**
   * Calls nest. A show while a dialog is up only raises dialogDepth, and a hide while the depth is
   * above 0 only lowers it, so show, show, hide, hide removes the dialog at the last hide. Without
   * a canvas or a top layer, the call does nothing.
   */
  public static void showWaitDialog(boolean show)
  {
    GameScreen layer = null;
    busy = false;
    if ((show) && (waitDialog != null))
    {
      dialogDepth += 1;
    }
    else if ((!show) && (dialogDepth > 0))
      dialogDepth -= 1;
    else
    {
      if (instance.canvas != null) {
        layer = instance.canvas.topLayer();
      }
      if (layer != null)
        if (show)
        {
          instance.display.setCurrent(instance.canvas);

          // The bar is a third of the canvas width, capped at 200, and centred on the canvas: a
          // 480-pixel canvas gives 160, a 720-pixel one gives 200.
          int barWidth = instance.getCanvasWidth() / 3;
          barWidth = barWidth > 200 ? 200 : barWidth;
          waitDialog = new ProgressBar(instance.getCanvasWidth() / 2, instance.getCanvasHeight() / 2, barWidth, true);

          layer.setAnimation(waitDialog);
        }
        else if (waitDialog != null)
        {
          // The layer's animation is reset only if the wait dialog is still the canvas's pending
          // animation, so an animation set over it afterwards is left in place.
          if (instance.canvas.getPendingAnimation() == waitDialog) {
            layer.resetAnimation();
          }
          busy = waitDialog.cancelled;
          waitDialog = null;
        }
    }
  }
  public static void updateWaitDialog(String text) {
    // Ignored when no wait dialog is showing.
    if (waitDialog != null)
      waitDialog.setLabel(text);
  }

  public final int getLargerDimension() {
    int res = 0;
    // Returns 0 until initSettings has created the canvas.
    if (instance.canvas != null) {
      res = instance.canvas.canvasHeight > instance.canvas.canvasWidth ? instance.canvas.canvasHeight : instance.canvas.canvasWidth;
    }
    return res;
  }

  public final int getCanvasHeight() {
    return instance.canvas != null ? instance.canvas.canvasHeight : 0;
  }

  public final int getCanvasWidth() {
    return instance.canvas != null ? instance.canvas.canvasWidth : 0;
  }

  public static boolean isBacklightRequired()
  {
    // The light is needed while a track is recorded, while GPS fixes arrive (standing or moving),
    // or when the user asked for it.
    return ((AppHolder.getApp() != null) && (AppHolder.getApp().getRouteManager().getRecordingTrack() != null)) || (Orientation.state != 0) || (keepLightOn);
  }

  private static FontPaint createMenuFont(int size) {
    // bold unless the setting is switched off; bold also if it cannot be read
    int style = 1;
    try {
      if (!Settings2.getInstance().getBoolean("men.cur.item.bold"))
        style = 0;
    }
    catch (Exception e)
    {
    }
    return FontPaint.create(0, style, size);
  }

  /**
   * Each setting is registered with a default and then applied at once through onMessage, so the
   * static flags match the stored values from the start.
   */
  public void initSettings()
  {
    keepLightOn = false;
    int platform = this.backLight.getBrightness();
    SettingDefinition setting;
    // A brightness of -1 gets an on/off setting with the device's default. Otherwise the setting
    // offers percentage options and defaults to "0", which onMessage treats as off.
    if (platform == -1)
    {
      setting = new SettingDefinition(320, 2, 2, "Dauer-Beleuchtung", "Wenn \"ein\" bleibt die Bildschirmbeleuchtung aktiv so lange apemap im Vordergrund ist. Das erhöht jedoch den Akku-Verbrauch erheblich.", SettingDefinition.defaultOptions, this);

      Settings2.getInstance().register("display light", DeviceInfo.getInstance().defaultBacklight, setting);
    }
    else
    {
      setting = new SettingDefinition(320, 3, 2, "Dauer-Beleuchtung", "Wenn \"ein\" bleibt die Bildschirmbeleuchtung aktiv so lange apemap im Vordergrund ist. Das erhöht jedoch den Akku-Verbrauch erheblich.", new SettingOptions(SettingOptions.percentOptions), this);

      Settings2.getInstance().register("display light", "0", setting);
    }
    onMessage("display light");
    setting = new SettingDefinition(256, 2, 10, "Akt.Menu-Element Fett", "Wenn \"ein\" wird der Text des aktuellen Menü-Elements mit Fetter Schrift dargestellt.");

    // Registered before the menu fonts are built, so createMenuFont finds a value, with bold as
    // the default.
    Settings2.getInstance().register("men.cur.item.bold", "true", setting);

    menuFontFirst = createMenuFont(FontPaint.smallSize);
    menuFontSecond = createMenuFont(FontPaint.mediumSize);
    menuFontThird = createMenuFont(FontPaint.largeSize);

    setting = new SettingDefinition(256, 2, 2, "Transparenz", "Wenn eingeschaltet werden Menüeinträge mit halb-transparentem Hintergrund gezeichnet.\nDas ist jedoch bei geringfügig langsamer und benötigt etwas mehr Speicher.", null, this);

    Settings2.getInstance().register("transparency", "true", setting);
    onMessage("transparency");

    setting = new SettingDefinition(256, 2, 2, "Ganzer Display", "Ganzer Display", null, Settings2.defaultListener);
    Settings2.getInstance().register("FullDisplay", "false", setting);
    onMessage("FullDisplay");

    setting = new SettingDefinition(8, 2, 2, "GPS signalisieren", "GPS signalisieren", null, this);
    Settings2.getInstance().register("signal", "true", setting);

    setting = new SettingDefinition(2, 3, 2, "Track Navigationspfeil", "Track Navigationspfeil", new SettingOptions(new String[] { "Ein", "Ein(mit Fadenkreuz)", "Aus" }), Settings2.defaultListener);

    Settings2.getInstance().register("trk.navigation", "0", setting);

    onMessage("signal");

    // The canvas is created here, so getCanvasWidth and getCanvasHeight return 0 before this
    // point.
    canvas = new LayerCanvas();

    hasPerspective = canvas.supportsPerspective();
    if (hasPerspective) {
      setting = new SettingDefinition(80, 3, 2, "Perspektivische Darstellung", "Perspektivische Darstellung", new SettingOptions(new String[] { "3D", "2.5D" }), this);

      Settings2.getInstance().register("perspective", "0", setting);
      onMessage("perspective");
    }

    // Any side over 400 gives 3, over 220 gives 2, otherwise 1. For example, 480x320 gives 3,
    // 240x320 gives 2 (because 320 > 220), and 176x208 gives 1.
    if ((getCanvasHeight() > 400) || (getCanvasWidth() > 400))
      sizeClass = 3;
    else if ((getCanvasHeight() > 220) || (getCanvasWidth() > 220))
      sizeClass = 2;
    else
      sizeClass = 1;
  }

  /**
   * Disposes the canvas and drops the instance. A later getInstance builds a fresh instance with
   * no display and no canvas.
   */
  public static void shutdown() {
    if ((instance != null) && (instance.canvas != null)) {
      instance.canvas.dispose();
    }
    instance = null;
  }

  public static GuiMaster getInstance()
  {
    if (instance == null) {
      instance = new GuiMaster();
    }
    return instance;
  }

  /**
   * Runs the runnable through the display manager's runOnUiThread. Without an instance, display or
   * manager, the runnable is silently dropped.
   */
  public static void postRunnable(Runnable runnable) {
    if ((instance != null) && (instance.display != null) && (instance.display.manager != null))
      instance.display.manager.runOnUiThread(runnable);
  }

  public static void postDelayed(Runnable runnable, int milli_seconds)
  {
    if ((instance != null) && (instance.display != null) && (instance.display.manager != null))
      instance.scheduleRunnable(runnable, milli_seconds);
  }

  /**
   * A delay of 0 or less posts the runnable right away. A longer delay schedules a DelayedRunTask,
   * which posts the runnable to the UI thread when it fires.
   */
  private void scheduleRunnable(Runnable runnable, int milli_seconds)
  {
    if (milli_seconds <= 0)
      this.display.manager.runOnUiThread(runnable);
    else
      TaskExecutor.execute(new DelayedRunTask(this, runnable), 0, milli_seconds);
  }

  /**
   * The runnable still ends up on the UI thread: the executor only runs a PostedRunnable, which
   * forwards the runnable through postRunnable.
   */
  public static void runAsync(Runnable runnable)
  {
    TaskExecutor.execute(new PostedRunnable(runnable));
  }

  /**
   * Creates a new DisplayManager on every call. If Backlight.create fails, the error is logged and
   * backLight keeps its earlier value, which onMessage and initSettings then use.
   */
  public static void setDisplay(ScreenManager manager)
  {
    getInstance().display = new DisplayManager(manager);
    try {
      instance.backLight = Backlight.create(instance.display.getManager());
    } catch (Exception e) {
      AppLog.logErrorWithCause(" BackLight:", e);
    }

    hasBackLightControl = (Backlight.platform == 1) || (Backlight.platform == 3);

    // hasTrackNavigation is only ever set to true here and is never cleared.
    if (DeviceInfo.getInstance().hasFlag(16)) {
      hasTrackNavigation = true;
    }
  }

  public static DisplayManager getDisplay() {
    DisplayManager res = null;
    GuiMaster app = getInstance();
    res = app.display;

    // Wires up the display lazily when the app is a MIDlet. Otherwise null is returned until
    // setDisplay runs.
    if ((res == null) && ((AppHolder.getApp() instanceof MIDlet))) {
      setDisplay(ScreenManager.getInstance((MIDlet)AppHolder.getApp()));
      res = app.display;
    }

    return res;
  }

  public static void showCanvas()
  {
    GuiMaster.getDisplay().setCurrent(GuiMaster.getInstance().canvas);
  }

  public static ScreenItem getCanvas()
  {
    return GuiMaster.getInstance().canvas;
  }

  public void backLightOn()
  {
    instance.backLight.startKeepAlive();
  }

  /**
   * Re-applies the stored "display light" value, logging any failure instead of throwing.
   */
  public void restoreBackLight()
  {
    try
    {
      onMessage("display light");
    } catch (Exception e) {
      AppLog.logError("backLightDefault() " + e);
    }
  }

  @Override
  public void onMessage(String key) {
    // "false" or "0" stops the keep-alive. "1" sets brightness 50, and any other value sets 100;
    // both of these cases then start the keep-alive. Keys not handled here are ignored.
    if (key.equals("display light")) {
      String setting = Settings2.getInstance().get(key);
      if (("false".equals(setting)) || ("0".equals(setting)))
        instance.backLight.stopKeepAlive();
      else {
        if ("1".equals(setting))
          instance.backLight.setBrightness(50);
        else {
          instance.backLight.setBrightness(100);
        }
        instance.backLight.startKeepAlive();
      }
    }
    else if (key.equals("transparency")) {
      TiledFill.setEnabled(Settings2.getInstance().getBoolean(key));
    }
    else if (key.equals("FullDisplay")) {
      fullDisplay = "true".equals(Settings2.getInstance().get(key));
    }
    else if (key.equals("signal"))
      signalEnabled = "true".equals(Settings2.getInstance().get(key));
  }

  public void clearScreen() {
    // Full display passes a zoom of 0 instead of zoomFactor.
    if (fullDisplay)
      ViewTransform.setScreenSize(this.canvas.getViewWidth(), this.canvas.getViewHeight(), 0);
    else
      ViewTransform.setScreenSize(this.canvas.getViewWidth(), this.canvas.getViewHeight(), zoomFactor);
  }

  public static void showStartScreen()
  {
    showScreen(ScreenId.start, true);
  }

  public static void showScreen(ScreenId screen, boolean option)
  {
    // Nothing is shown or vibrated while the "signal" setting is off. An option of true adds
    // vibrate(1000) after the screen is shown.
    if (signalEnabled) {
      screen.show(instance.display.manager);
      if (option)
        getInstance().display.manager.vibrate(1000);
    }
  }
}
