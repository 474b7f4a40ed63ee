/*
 * A form that shows statistics for the active and recording tracks as stacked text labels, plus an
 * optional elevation profile and a navigate-to-start item. onShow and onAction call updateStats
 * with true, which rebuilds the labels through createLabels and then fills their texts. Location
 * updates call it with false and a fix, which only refreshes the texts, the speed and the graph
 * progress. Items are stacked from the bottom upward by lowering freeHeight, which
 * recalculateLayout resets before each rebuild. Hiding removes the frame listener that onShow may
 * have added.
 */
package unnamed;

class TrackStatisticLayer extends Form implements CommandListener, Callback, FrameListener {
   /**
    * Height still free above the stacked items. recalculateLayout resets it to the form height
    * minus the bottom inset, and each added item lowers it by its own height plus 2.
    */
   private int freeHeight;
   /**
    * Form height minus freeHeight after the most recent addition, returned by getUsedHeight.
    */
   private int usedHeight;
   private TextItem lengthLabel;
   private TextItem heightLabel;
   private TextItem recordingLabel;
   private TextItem durationLabel;
   private TextItem speedLabel;
   private TextItem timeLabel;
   private ElevationProfile profileGraph;
   /**
    * Previous fix, used together with lastLocationTime to derive a speed when a fix reports none.
    * It also positions the profile and cursor instead of the map center.
    */
   private LocationFix lastLocation;
   private long lastLocationTime;
   
   private Segment closeTrigger = GuiMaster.backCommand;
   /**
    * Only added in the constructor when the active track has points, altitude and min/max values.
    */
   private Segment altitudeTrigger = new Segment("Höhenver.", 4, 2);

   /**
    * Hiemit kann das Layout der Labels geregelt werden.
    */
   private OverlayList overlays = new OverlayList();
   private TrackStatisticPlugin plugin;
   /**
    * Kompakte Ansicht, ohne Recording.
    */
   private boolean compact;

   /**
    * The altitude command is offered under the same conditions that commandAction checks again,
    * because commandAction reads the active track anew when the command fires.
    */
   public TrackStatisticLayer(TrackStatisticPlugin plugin, boolean x) {
      addCommand(closeTrigger);
      Track activeTrack = TrackStatisticPlugin.host.getRouteManager().getActiveTrack();
      if (activeTrack != null && activeTrack.getPointCount() > 0 && activeTrack.hasAltitude()
            && activeTrack.hasMinMax())
      {
         addCommand(altitudeTrigger);
      }
      this.plugin = plugin;
      this.compact = x;
      setCommandListener(this);
   }

   /**
    * createLabels calls this before adding items, so stacking restarts from the bottom and old
    * heights are not subtracted twice.
    */
   public void recalculateLayout() {
      freeHeight = getHeight() - getBottomInset();
      overlays.layout();
   }

   /**
    * A tap inside the graph wins over the labels. Otherwise the first text item that accepts the
    * press consumes the tap, and unhandled taps go to the superclass.
    */
   public boolean onTap(int x, int y) {
      // A tap on the elevation graph shows the profile full screen.
      if (profileGraph != null && profileGraph.contains(x, y)) {
         // Hidden before the display is switched, so the frame listener is removed and the
         // statistic icon state is reset.
         this.onHide();
         GuiMaster.getDisplay().setCurrent(new ElevationScreen(TrackStatisticPlugin.host.getRouteManager().getActiveTrack()));
         return true;
      }
      int n = overlays.size();
      for (int i = 0; i < n; i++) {
         Widget d = overlays.get(i);
         if (d instanceof TextItem && ((TextItem) d).press(x, y)) {
            requestRepaint();
            return true;
         }
      }
      return super.onTap(x, y);
   }

   /**
    * Text items get the release here. A repaint is requested whether or not one accepts it.
    */
   public boolean onMouseMove(int x, int y) {
      int n = overlays.size();
      for (int i = 0; i < n; i++) {
         Widget d = overlays.get(i);
         if (d instanceof TextItem && ((TextItem) d).release(x, y)) {
            requestRepaint();
            return true;
         }
      }
      requestRepaint();
      return super.onMouseMove(x, y);
   }

   /**
    * Labels and texts are built first. Frame updates are registered only when GuiMaster has no
    * perspective.
    */
   public void onShow() {
      updateStats(true, null);
      if (!GuiMaster.hasPerspective) {
         TrackStatisticPlugin.host.getListeners().addFrameListener(this);
      }
      super.onShow();
   }

   /**
    * The flag on the statistic icon is cleared and the transform quit only while the icon is
    * checked.
    */
   public void onHide() {
      TrackStatisticPlugin.host.getListeners().removeFrameListener(this);
      if (MapLayer.statisticIcon.isChecked()) {
         MapLayer.statisticIcon.clearFlag(2);
         ViewTransform.quit();
      }
      super.onHide();
   }

   public void dispose() {
      onHide();
   }

   /**
    * Only fixes from a provider in state 1 are used, and labels are not rebuilt, only their texts.
    */
   public void onLocationUpdate(LocationProvider provider, LocationFix data) {
      if (provider != null && provider.getCurrentState() == 1) {
         if (data != null) {
            updateStats(false, data);
         }
      }
   }

   public int getPriority() {
      return 1;
   }

   /**
    * Every label field is nulled first, so a label switched off in the settings stays null and
    * updateStats skips it. Each later addLabel gets a smaller top value, so the first label added
    * sits lowest.
    */
   private void createLabels(Track activeTrack, Track recordTrack) {
      lengthLabel = null;
      heightLabel = null;
      recordingLabel = null;
      durationLabel = null;
      speedLabel = null;
      timeLabel = null;
      profileGraph = null;
      this.recalculateLayout();
      if (activeTrack != null) {
         if (Settings2.getInstance().getBoolean("trackstatistic.show.tracklength")) {
            lengthLabel = addLabel("Länge", "0.00 / 0.00 km");
         }
         if (Settings2.getInstance().getBoolean("trackstatistic.show.trackheight") && activeTrack.hasAltitude()) {
            heightLabel = addLabel("Höhenm.", "0 / 0 m");
         }
         if (Settings2.getInstance().getBoolean("trackstatistic.show.duration") && activeTrack.hasTime()) {
            durationLabel = addLabel("Dauer", "00:00:00");
         }
      }
      // Recording, time and speed labels appear only outside compact mode. A duration label is
      // added here only when the active track did not already add one.
      if (!compact) {
         if (recordTrack != null) {
            if (Settings2.getInstance().getBoolean("trackstatistic.show.recording.track")) {
               recordingLabel = addLabel("Höhenm.", "0.00 km / 0 m");
            }
            if (durationLabel == null) {
               if (Settings2.getInstance().getBoolean("trackstatistic.show.duration")) {
                  durationLabel = addLabel("Dauer", "00:00:00");
               }
            }
         }
         if (Settings2.getInstance().getBoolean("trackstatistic.show.time")) {
            timeLabel = addLabel("Zeit", "00:00:00");
         }
         if (Settings2.getInstance().getBoolean("trackstatistic.show.speed")) {
            speedLabel = addLabel("Geschw.", "0.00 km/h");
         }
      }
      if (activeTrack != null) {
         // The graph is created after the labels, so its height comes from whatever freeHeight
         // remains.
         profileGraph = createGraph(activeTrack);
      }
      // The navigate-to-start item is offered only when the app manager has a router.
      if (AppManager.getInstance().getRouter() != null) {
         addLabel(new NavigateToStartAction(this), null, "Zum Startpunkt navigieren");
      }
      layoutLabels();
   }

   /**
    * A failure while building the labels is printed, but the texts are still updated for the
    * labels that exist.
    */
   private void updateStats(boolean createLabels, LocationFix location) {
      try {
         Track activeTrack = TrackStatisticPlugin.host.getRouteManager().getActiveTrack();
         Track recordTrack = TrackStatisticPlugin.host.getRouteManager().getRecordingTrack();
         if (createLabels) {
            try {
               createLabels(activeTrack, recordTrack);
            } catch (Exception e) {
               e.printStackTrace();
            }
         }
         String s1 = null;
         String s3 = null;
         if (activeTrack != null) {
            // statsRecording is computed up to the track point nearest the map center, so the
            // non-compact length reads progress / total, for example "3.20 / 10.00km".
            int currentIndex = activeTrack.findNearestIndex(TrackStatisticPlugin.host.getMapView().getCenter());
            plugin.addTrackStats(activeTrack, currentIndex);
            if (lengthLabel != null) {
               if (!this.compact) {
                  lengthLabel.setText(plugin.statsRecording.formatDistance() + " / "
                        + plugin.statsAll.formatDistance() + "km");
               } else {
                  lengthLabel.setText(plugin.statsAll.formatDistance() + "km");
               }
            }
            if (heightLabel != null) {
               if (!this.compact) {
                  heightLabel.setText(plugin.statsRecording.altitude + " / " + (int) activeTrack.totalAscent
                        + "m");
               } else {
                  heightLabel.setText(plugin.statsAll.altitude + "m");
               }
            }
            // s3 holds the elapsed time of the whole active track, and s1 below holds that of the
            // recording track.
            if (durationLabel != null && activeTrack.hasTime()) {
               s3 = plugin.statsAll.formatElapsed();
            }
         }
         if (!compact) {
            if (recordTrack != null) {
               plugin.addLiveStats(recordTrack);
               if (recordingLabel != null) {
                  recordingLabel.setText(plugin.statsLive.formatDistance() + "km/"
                        + plugin.statsLive.altitude + "m");
               }
               if (durationLabel != null) {
                  s1 = plugin.statsLive.formatElapsed();
               }
            }
         }
         // Both times give "s1 / s3", for example "00:10:00 / 01:30:00". One alone is shown by
         // itself, and neither gives an empty text.
         if (durationLabel != null) {
            StringBuffer sb = new StringBuffer();
            if (s1 != null) {
               sb.append(s1);
            }
            if (s3 != null) {
               if (s1 != null) {
                  sb.append(" / ");
               }
               sb.append(s3);
            }
            durationLabel.setText(sb.toString());
         }
         if (timeLabel != null) {
            timeLabel.setText(TrackInformation.currentTime());
         }
         if (this.speedLabel != null) {
            // Speed changes only when a fix is given. A negative speed from the fix is replaced by
            // one derived from the distance to the previous fix and the elapsed milliseconds.
            if (location != null) {
               double speed = location.getSpeed();
               long now = System.currentTimeMillis();
               // Ohne gelieferte Geschwindigkeit aus der Strecke seit der letzten Position berechnen:
               if (speed < 0 && this.lastLocation != null) {
                  int deltaTime = (int) (now - this.lastLocationTime);
                  double deltaDist = this.lastLocation.getPosition().distanceTo(location.getPosition()) * 1000;
                  speed = deltaDist / deltaTime;
               }
               // The fix is stored on every update, so the next derivation measures from this one.
               this.lastLocation = location;
               this.lastLocationTime = now;
               // The speed is multiplied by 3.6 and truncated, so 5.0 gives "18 km/h".
               int speedKmh = (int) (speed * 3.6);
               speedLabel.setText("" + speedKmh + " km/h");
            }
         }
         // Progress on the graph moves only when the track's total ascent exceeds 6, using the
         // distance along the track at the fix.
         if (this.profileGraph != null && activeTrack != null && location != null) {
            if (activeTrack.totalAscent > 6) {
               float km = (float) activeTrack.getDistanceAt(location.getPosition());
               this.profileGraph.setProgress(km);
            }
         }
         requestRepaint();
      } catch (Exception x) {
         AppLog.logErrorWithCause("TrackStatistic.onLocationChanged", x);
      }
   }

   /**
    * Returns null without altitude. Otherwise the graph height is one third of the form height; if
    * freeHeight is smaller, it is freeHeight minus 20 when freeHeight is at least 60, and 0
    * otherwise. For example, with form height 300 the height is 100, with freeHeight 80 it becomes
    * 60, and with freeHeight 50 no graph is made.
    */
   protected ElevationProfile createGraph(Track activeTrack) {
      ElevationProfile graph = null;
      if (activeTrack == null || !activeTrack.hasAltitude()) {
         return null;
      }
      // A track read without profile keys (a .gpx) gets its profile, with min and max, from its
      // points; the chart then draws the points.
      activeTrack.getProfile(false);
      int height = getHeight() / 3;
      if (freeHeight < height) {
         if ((freeHeight >= 60)) {
            height = freeHeight - 20;
         } else {
            height = 0;
         }
      }
      if (height > 0 && activeTrack.hasMinMax()) {
         graph = new ElevationProfile(getWidth() - 10, height, activeTrack);
         freeHeight -= graph.height + 2;
         graph.anchor = 5;
         graph.top = freeHeight;
         overlays.add(graph);
         usedHeight = getHeight() - freeHeight;
      }
      // The initial progress is taken at the last fix, or at the map center if no fix has arrived
      // yet.
      if (graph != null) {
         graph.setProgress((float) activeTrack.getDistanceAt(lastLocation == null ? TrackStatisticPlugin.host
               .getMapView().getCenter() : lastLocation.getPosition()));
      }
      return graph;
   }

   /**
    * The item is 10 pixels narrower than the form and placed at the lowered freeHeight. For
    * example, freeHeight 400 and item height 20 give freeHeight and top 378.
    */
   protected TextItem addLabel(TextItem item, String title, String detail) {
      item.setContent(getWidth() - 10, title, detail);
      freeHeight -= item.height + 2;
      item.anchor = 5;
      item.top = freeHeight;
      overlays.add(item);
      usedHeight = getHeight() - freeHeight;
      return item;
   }

   protected TextItem addLabel(String title, String detail) {
      TextItem item = new TextItem();
      return addLabel(item, title, detail);
   }

   protected int getUsedHeight() {
      return usedHeight;
   }

   /**
    * Two passes: the first finds the widest text, the second gives every text item that width so
    * the label columns line up.
    */
   public void layoutLabels() {
      int totalHeight = 0;
      int n = overlays.size();
      int maxWidth = 0;
      for (int i = 0; i < n; i++) {
         Widget d = overlays.get(i);
         if (d instanceof TextItem) {
            TextItem mi = (TextItem) d;
            maxWidth = maxWidth > mi.textWidth ? maxWidth : mi.textWidth;
         }
      }
      for (int i = 0; i < n; i++) {
         Widget d = overlays.get(i);
         if (d instanceof TextItem) {
            TextItem mi = (TextItem) d;
            mi.textWidth = maxWidth;
         }
         totalHeight += d.height;
      }
      overlays.setHeight(getHeight());
   }

   public void paintContent(Graphics g) {
      overlays.paint(0, bounds, g);
   }

   /**
    * For the altitude command, a cursor view is positioned at the distance of the last fix or the
    * map center, and this form is hidden before it is shown. If the track no longer qualifies, the
    * form only hides.
    */
   public void commandAction(Segment b, ScreenItem source) {
      if (b == this.closeTrigger) {
         this.onHide();
      } else if (b == altitudeTrigger) {
         Track activeTrack = TrackStatisticPlugin.host.getRouteManager().getActiveTrack();
         if (activeTrack != null && activeTrack.getPointCount() > 0 && activeTrack.hasAltitude()
               && activeTrack.hasMinMax())
         {
            CursorListener cursorListener = CursorFactory.createCursor(activeTrack);
            cursorListener.setCursorFraction(activeTrack.getDistanceAt(lastLocation == null
                  ? TrackStatisticPlugin.host.getMapView().getCenter()
                  : lastLocation.getPosition()));
            this.onHide();
            GuiMaster.getDisplay().setCurrent(cursorListener);
         } else {
            this.onHide();
         }
      }
   }

   /**
    * Callbacks rebuild all labels and texts, as onShow does.
    */
   public void onAction(Object c) {
      updateStats(true, null);
   }

   public boolean onKeyUp(int arg0) {
      return super.onKeyUp(arg0);
   }
}
