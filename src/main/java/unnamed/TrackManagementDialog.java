/*
 * Drives the track menu through a pending action code. open, reopen and requestStartTrack each
 * store a code and then pass the menu command to onCommand, which takes the code and either lets
 * the ObjectStore handle it or opens the matching dialog or task. Concrete subclasses supply the
 * track operations such as opening, saving and clearing. A static init registers the track
 * recording settings once until the flag is reset.
 */
package unnamed;

import java.io.IOException;

import fendelor.location.CoordinateDialog;

public abstract class TrackManagementDialog {
   /**
    * Action codes compared in onCommand; OpenTrackDialog compares its own action with
    * actionOpenTrack.
    */
   int actionOpenTrack = 5;
   private static int instanceCount;
   private static boolean propertiesRegistered;
   private ObjectStore actionHandler;
   int actionSaveTrack = 3;
   private static Segment closeCommand;
   private int actionClear = 4;
   /**
    * Always this instance; the helper dialogs call back through it.
    */
   final TrackManagementDialog self;
   private boolean busy;
   private int actionBack = 6;
   private boolean ignoreCommands = false;
   private int pendingAction = -1;
   private static Segment menuCommand;
   private int actionStartTrack = 8;
   private App parentDialog;
   private boolean loaded;
   private int actionPoint = 9;
   private int actionAppendTrack = 2;
   private int actionSettings = 7;
   private int actionNewTrack = 1;

   static {
      // The close command is the global back command, so back from the menu returns to the canvas.
      closeCommand = GuiMaster.backCommand;
      menuCommand = new Segment("Auswahl", 4, 2);
      instanceCount = 0;
      propertiesRegistered = false;
   }

   public TrackManagementDialog(ObjectStore actionHandler, App parentDialog) {
      this.actionHandler = actionHandler;
      this.self = this;
      this.parentDialog = parentDialog;
   }

   public void refresh() {
      GuiMaster.showCanvas();
   }

   public static String getTracksDir() throws IOException, LocalizedException {
      return AppHolder.getApp().loadText("tracks");
   }

   public static void resetPropertiesFlag() {
      propertiesRegistered = false;
   }

   public void onShow() {
   }

   public void open() {
      this.busy = true;
      this.ignoreCommands = false;
      if(!this.loaded) {
         this.onPrepare();
      }

      // open leads to the save flow and reopen to the open flow; both show the tracks folder
      // chooser unless the action handler claims the code first. The code is consumed before the
      // call returns.
      this.pendingAction = this.actionSaveTrack;
      this.onCommand(menuCommand, this);
   }

   public void reopen() {
      this.busy = true;
      this.ignoreCommands = false;
      if(!this.loaded) {
         this.onPrepare();
      }

      this.pendingAction = this.actionOpenTrack;
      this.onCommand(menuCommand, this);
   }

   public void requestStartTrack() {
      this.ignoreCommands = false;
      if(!this.loaded) {
         this.onPrepare();
      }

      this.pendingAction = this.actionStartTrack;
      this.onCommand(menuCommand, this);
   }

   /**
    * Returns the stored action and clears it, so each code is handled once; -1 means none is
    * pending.
    */
   public int takePendingAction() {
      int action;
      if(this.pendingAction >= 0) {
         action = this.pendingAction;
         this.pendingAction = -1;
      } else {
         action = -1;
      }

      return action;
   }

   public void onCommand(Segment command, Object source) {
      if(command == menuCommand) {
         if(!this.ignoreCommands) {
            int action = this.takePendingAction();
            // The ObjectStore gets the first chance at every code, even -1; the built-in mapping
            // below runs only when it returns false.
            if(this.actionHandler != null && this.actionHandler.invokeById(action)) {
               ;
            } else if(action == this.actionStartTrack) {
               NewTrackDialog dialog = new NewTrackDialog(this, "Start Track", "Name", Track.timestampName());
               dialog.show();
            } else if(action != this.actionNewTrack && action != this.actionAppendTrack) {
               if(action != this.actionSaveTrack && action != this.actionOpenTrack) {
                  // The clear code calls onClose, the back code opens the add-point dialog, the
                  // settings code runs PropertiesTask in the background, and the point code calls
                  // clearTrack. Clear and point then refresh the view.
                  if(action == this.actionClear) {
                     this.onClose();
                     this.self.refresh();
                  } else if(action == this.actionBack) {
                     showAddPointDialog(this.self, (Runnable)null);
                  } else if(action == this.actionSettings) {
                     TaskExecutor.execute(new PropertiesTask(this));
                  } else if(action == this.actionPoint) {
                     this.clearTrack();
                     this.self.refresh();
                  }
               } else {
                  String tracksDir;
                  try {
                     // If the tracks folder cannot be read, the error is logged and no chooser is
                     // shown.
                     tracksDir = getTracksDir();
                  } catch (Exception e) {
                     AppLog.logDeviceError("getTracksDir failed! " + e);
                     return;
                  }

                  OpenTrackDialog dialog = new OpenTrackDialog(this, tracksDir, action);
                  dialog.show();
               }
            }
         }
      } else if(command == closeCommand) {
         this.refresh();
      }

   }

   public abstract ItemRenderer getTrack();

   public abstract void finishTrack(String name, Track track);

   public abstract void openTrack(String path);

   public abstract boolean onPointAdded(ItemRenderer renderer, GeoPoint2 point);

   public abstract void onClose();

   public abstract void clearTrack();

   /**
    * Shows the add-point dialog with no owner and no completion callback.
    */
   public static void addWaypoint() {
      showAddPointDialog((TrackManagementDialog)null, (Runnable)null);
   }

   /**
    * The dialog starts at the map view's current center, keeps the current screen to return to,
    * and gets one extra description field.
    */
   public static void showAddPointDialog(TrackManagementDialog owner, Runnable onDone) {
      GeoPoint2 center = AppHolder.getApp().getMapView().getCenter();
      ScreenItem screen = GuiMaster.getDisplay().getCurrent();
      CoordinateDialog dialog = new TrackPositionDialog("Punkt hinzuf\u00fcgen", center, 1, owner, screen, onDone);
      dialog.addField("Beschreibung", null, 99, 1);
      dialog.dismiss();
   }

   public void onPrepare() {
   }

   public abstract void saveTrack(Track track);

   @Override
   public String toString() {
      return "TrackManagementDialog(" + super.toString() + ")";
   }

   public void startRecording() {
      ScreenItem screen = GuiMaster.getDisplay().getCurrent();
      // Proposes a name built from a timestamp and keeps the current screen to return to.
      TrackNameDialog dialog = new TrackNameDialog(this, "Start Track", "Name", Track.timestampName(), screen);
      dialog.show();
   }

   /**
    * Track Verwaltung: the tracks folder with its file commands, where a chosen track opens.
    */
   private void setRefreshing(boolean refreshing) {
      if(refreshing) {
         this.reopen();
      }
   }

   /**
    * Refreshing goes through reopen, so the open-track chooser appears again.
    */
   public void requestRefresh() {
      this.setRefreshing(true);
   }

   public static void init() {
      // Registration runs once. After a failure the flag stays false, so the next init retries
      // every registration; resetPropertiesFlag forces a new round.
      if(!propertiesRegistered) {
         try {
            // One filter instance is shared by the interval, auto save and trail length settings.
            TrackFilter intervalFilter = new TrackFilter(10, 100000, false);
            Settings2.getInstance().register("use filter", "true", new SettingDefinition(2, 2, 10, "Track filtern", "Der Filter eliminiert fehlerhafte Punkte beim Aufzeichnen eines Tracks. Bei Ger\u00e4ten mit schlechtem GPS kann das auch dazu f\u00fchren, dass zu viele Punkt verworfen werden, so dass es sinnvoll sein kann den Filter zu deaktivieren."));
            // By their descriptions, a point is recorded when either the seconds threshold or the
            // metres threshold is passed first; the defaults are 600 s and 30 m.
            Settings2.getInstance().register("record intervall seconds", "600", new SettingDefinition(2, 3, 2, "Trackpunkt alle XX Sekunden", "Der n\u00e4chste Track-Punkt wird mindestens in diesem Zeitintervall aufgezeichnet, wenn nicht bereits vorher der bei \"Trackpunkt alle XX Meter\" eingestellt Distanzwert \u00fcbeschritten wurde.", intervalFilter));
            Settings2.getInstance().register("record intervall meters", "30", new SettingDefinition(2, 3, 2, "Trackpunkt alle XX Meter", "Der n\u00e4chste Track-Punkt wird sp\u00e4testens aufgezeichnet, wenn dieser Distanzunterschied erreicht wird, wenn nicht bereits vorher der bei \"Trackpunkt alle XX Sekunden\" eingestellte Zeitwert \u00fcberschritten wurde.", intervalFilter));
            // By default, every 20 new points trigger an automatic save.
            Settings2.getInstance().register("auto save points", "20", new SettingDefinition(2, 3, 2, "Auto Speicher Intervall", "Der Track wird automatisch gespeichert sobald wieder die hier eingestellte Zahl von neuen Trackpunkten erreicht wurde.", intervalFilter));
            // The trail kept while not recording holds at most 50 points by default and follows
            // the same recording criteria.
            Settings2.getInstance().register("auto track length", "50", new SettingDefinition(2, 3, 10, "Spurl\u00e4nge in Punkten", "Zur besseren Orientierung wird auch, wenn du keinen Track aufzeichnest das letzte St\u00fcck deiner Bewegung aufgezeichent. In apemap wird das als Spurz bezeichnet. Die Spur enth\u00e4lt maximal diese Anzahl von aufgezeichneten Punkten. Bei der Aufzeuchnung der Punkte f\u00fcr die Spur gelten die selben Kriterien/Parameter, wie bei der Trackaufzeichnung.", intervalFilter));
            SettingOptions showTrackOption = new SettingOptions(SettingOptions.alertModeOptions);
            Settings2.getInstance().register("auto track mode", "1", new SettingDefinition(2, 3, 10, "Spur anzeigen", "Legt fest, unter welchen Bedingungen die \"Spur\" angezeigt werden soll.", showTrackOption));
            propertiesRegistered = true;
         } catch (Exception e) {
            AppLog.logDeviceError("0100 Track - Creating properties failed! " + e);
         }
      }

   }
}
