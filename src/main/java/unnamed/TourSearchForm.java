/*
 * Builds a tour search screen from choice groups and a text field, then pages through the results.
 * On Search, collectSearchParams replaces the shared TrackSearchRequest.instance. TourSearchTask
 * then runs the search, either at once or after LocationPickerDialog has picked a place. Results
 * appear in a RichList a page at a time: the request's trackCount and resultCount mark the shown
 * window, and pageOffset records whether a back row comes first. Choosing a tour starts
 * TourLoadTask, whose loading flag blocks further picks. While the GPS search term is selected,
 * the form listens for position fixes to fill currentLocation.
 */
package unnamed;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import onyx.microedition.lcdui.RichList;

import fendelor.location.LocationSearchDialog;

class TourSearchForm extends Form implements CommandListener, ItemStateListener, Runnable, FrameListener {
   private static final Segment cancelCommand = GuiMaster.backCommand;
   private static final Segment newSearchCommand = new Segment("Neue Suche", 1, 3);
   private static final Segment searchCommand = new Segment("Suche", 4, 2);
   /**
    * Static, so the cache-store entry registered for the last result is shared by all instances of
    * the form.
    */
   private static Object searchResultKey;
   private static final Segment forwardCommand = new Segment("Vorblättern", 1, 1);
   private static final Segment backwardCommand = new Segment("Zurückblättern", 1, 1);
   private static final Segment actionCommand = new Segment("Button", 8, 1);
   private TextField searchTextField;
   private ChoiceGroup searchTermGroup;
   private ChoiceGroup radiusGroup;
   private ChoiceGroup durationGroup;
   private ChoiceGroup sortGroup;
   private ChoiceGroup sportGroup;
   private ChoiceGroup difficultyGroup;
   private ChoiceGroup optionsGroup;
   private ChoiceGroup offlineGroup;
   /**
    * Reference to this form that LocationPickerDialog and the background tasks use to reach it.
    */
   TourSearchForm selfForm = this;
   /**
    * Set and cleared by TourLoadTask; while true, tapping a tour in the result list does nothing.
    */
   boolean loading = false;
   private Label ticker = new Label("...");
   public RichList resultList;
   /**
    * 1 makes TourSearchTask send an online request and picks the online result title; startSearch
    * sets 2 when the offline box is ticked.
    */
   int searchMode;
   /**
    * Mode restored by startSearch when the offline box is unticked.
    */
   private final int initialSearchMode;
   /**
    * When false, the result list gets the new-search command, and Cancel on it hides the whole
    * form instead of going back.
    */
   public boolean searchDone = true;
   /**
    * Taken from the map centre at construction, or later from a GPS fix. Search terms 0 and 1 can
    * only start when it is set.
    */
   private GeoPoint2 currentLocation;

   // 1 when the result list starts with a "back" entry
   private int pageOffset = 0;

   public TourSearchForm(int type) {
      super("Tourensuche");
      setTicker(null);
      // searchMode must be set before buildForm, which picks term labels and the offline default
      // from it.
      searchMode = type;
      initialSearchMode = type;
      if (AppHolder.app != null && AppHolder.app.getMapView() != null) {
         currentLocation = AppHolder.app.getMapView().getCenter();
      }

      a(searchCommand);
      a(cancelCommand);
      setCommandListener(this);
      a((ItemStateListener) this);

      buildForm(false);
   }

   final void updateSearchIcon() {
      Store store = AppHolder.app.getCacheStore();
      // Registers the result entry only when a non-empty result exists and the stored key is
      // missing or no longer in the store, so repeated searches do not add duplicates.
      if (hasPreviousResult() && (searchResultKey == null || !store.contains(searchResultKey))) {
         searchResultKey = store.register("Suchergebnis", "search_res.png", TrackSearch.instance, new Integer(2));
         store.flush();
      }

   }

   /**
    * Choice groups are created once and reused, so their selections survive a rebuild. sportGroup
    * is recreated each time from the full or basic category list, and searchTextField is recreated
    * whenever a location is known.
    */
   private void buildForm(boolean extended) {
      e();
      if (searchMode == 1) {
         if (searchTermGroup == null) {
            searchTermGroup = FormItems.createChoiceGroup("Suchbegriff", 4, TourFilterOptions.startPointLabels, null);
         }
      } else if (searchTermGroup == null) {
         searchTermGroup = FormItems.createChoiceGroup("Suchbegriff", 4, TourFilterOptions.defaultStartLabels, null);
      }

      a((Item) searchTermGroup);
      // Without a known location, a text-based term is chosen (index 3 online, 2 otherwise) and
      // the field stays empty.
      if (currentLocation == null) {
         if (searchTextField == null) {
            searchTextField = FormItems.createTextField(null, "", 32, 1);
         }

         if (searchMode == 1) {
            searchTermGroup.setSelectedIndex(3, true);
         } else {
            searchTermGroup.setSelectedIndex(2, true);
         }
      } else {
         // With a location, the field is pre-filled with it and the location-based term 0 is
         // selected.
         searchTextField = FormItems.createTextField(null, currentLocation.toString(), 32, 1);
         searchTermGroup.setSelectedIndex(0, true);
      }

      a((Item) searchTextField);
      a(new IntPair(10, 10));
      if (difficultyGroup == null) {
         difficultyGroup = FormItems.createChoiceGroup("Schwierigkeit", 4, TourFilterOptions.difficultyLabels, null);
      }

      if (radiusGroup == null) {
         radiusGroup = FormItems.createChoiceGroup("Umkreis", 4, TourFilterOptions.distanceLabels, null);
      }

      // The radius resets to entry 3 on every rebuild, unlike the other groups.
      radiusGroup.setSelectedIndex(3, true);
      if (durationGroup == null) {
         durationGroup = FormItems.createChoiceGroup("Dauer", 4, TourFilterOptions.durationLabels, null);
      }

      if (sortGroup == null) {
         sortGroup = FormItems.createChoiceGroup("Sortieren nach", 4, TourFilterOptions.sortLabels, null);
      }

      if (optionsGroup == null) {
         optionsGroup = FormItems.createChoiceGroup("Optionen", 2, new String[]{"Erweiterte Suche"}, null);
      }

      if (offlineGroup == null) {
         offlineGroup = FormItems.createChoiceGroup("Offline", 2, new String[]{"Lokal suchen (ohne Netz)"}, null);
         // The offline box starts ticked only for forms built in mode 2, and only when it is first
         // created.
         offlineGroup.setSelectedIndex(0, searchMode == 2);
      }

      FormItems.appendItem(this, offlineGroup);
      if (extended) {
         sportGroup = FormItems.createChoiceGroup("Sportart", 2, TourFilterOptions.allCategories[0], null);
         FormItems.appendItem(this, difficultyGroup);
         FormItems.appendItem(this, radiusGroup);
         FormItems.appendItem(this, durationGroup);
         FormItems.appendItem(this, sortGroup);
         FormItems.appendItem(this, sportGroup);
         FormItems.appendItem(this, optionsGroup);
      } else {
         sportGroup = FormItems.createChoiceGroup("Sportart", 2, TourFilterOptions.basicCategories[0], null);
         FormItems.appendItem(this, sportGroup);
         FormItems.appendItem(this, optionsGroup);
      }

   }

   /**
    * True when a previous search left a non-empty result.
    */
   public static boolean hasPreviousResult() {
      return TrackSearchRequest.instance != null && !TrackSearchRequest.instance.isEmpty();
   }

   public boolean startLocalSearch() {
      boolean started = false;
      // Without a previous non-empty result nothing is shown and false is returned. Otherwise
      // showResultPage(2) redraws the stored window unchanged.
      if (hasPreviousResult()) {
         searchDone = false;
         showResultPage(2);
         started = true;
      }

      return started;
   }

   public void onItemStateChanged(Item item) {
      // Any change of search term first stops listening for GPS fixes and clears the ticker. Case
      // 1 then starts listening again.
      if (item == searchTermGroup) {
         ChoiceGroup group = (ChoiceGroup)item;
         ListenerRegistry listeners = AppHolder.app.getListeners();
         if (listeners != null) {
            listeners.removeFrameListener(this);
         }

         setTicker(null);
         switch (group.c()) {
            case 0:
               // Term 0 fills the field from currentLocation, or falls back to a text term when
               // none is known.
               run();
               break;
            case 1:
               if (listeners != null) {
                  try {
                     AppHolder.app.connectGps();
                     // The form is registered only after connectGps returned; on failure the
                     // listener and ticker are removed and the error is logged.
                     listeners.addFrameListener(this);
                     setTicker(new Label("Suche Satelliten..."));
                  } catch (Exception e) {
                     if (listeners != null) {
                        listeners.removeFrameListener(this);
                        setTicker(null);
                     }

                     AppLog.logErrorWithCause("GPS Connect", e);
                  }
               }
               break;
            case 2:
               searchTextField.setConstraints(1);
               searchTextField.setString("");
               break;
            case 3:
               searchTextField.setConstraints(1);
               searchTextField.setString("");
         }
      } else if (item == optionsGroup) {
         // Rebuilds with or without the extended groups depending on the options checkbox, then
         // shows the form again.
         buildForm(optionsGroup.b(0));
         GuiMaster.getDisplay().show(this);
      }

   }

   public int getPriority() {
      return 1;
   }

   public void run() {
      // Mirrors buildForm: a text-based term and an empty field without a location, otherwise the
      // location's text.
      if (currentLocation == null) {
         if (searchMode == 1) {
            searchTermGroup.setSelectedIndex(3, true);
         } else {
            searchTermGroup.setSelectedIndex(2, true);
         }

         searchTextField.setConstraints(1);
         searchTextField.setString("");
      } else {
         searchTextField.setString(currentLocation.toString());
         searchTextField.setConstraints(1);
      }

      setTicker(null);
   }

   public void onLocationUpdate(LocationProvider provider, LocationFix location) {
      if (provider != null && location != null) {
         // Only provider state 1 is used; the fix is taken, the form is shown and listening stops
         // only when the fix has a position.
         switch (provider.getCurrentState()) {
            case 1:
               currentLocation = location.getPosition();
               if (currentLocation != null) {
                  GuiMaster.getDisplay().setDisplay(this);
                  provider.removeFrameListener(this);
               }
            default:
         }
      }

   }

   public void hide() {
      ListenerRegistry listeners = AppHolder.app.getListeners();
      if (listeners != null) {
         listeners.removeFrameListener(this);
      }

      setTicker(null);
      // Stops GPS listening and returns to the main canvas.
      GuiMaster.getDisplay().show(GuiMaster.getInstance().canvas);

   }

   final void buildResultList() {
      // The title depends on searchMode, but it is used only when the list is first created; a
      // reused list keeps its old title.
      String title = searchMode == 1?"Suchergebnis (mit Netz)":"Suchergebnis (ohne Netz)";
      if (resultList != null) {
         resultList.d();
      } else {
         resultList = new RichList(title, 1);
      }

      resultList.setCommandListener(this);
      resultList.setFitPolicy(1);

      resultList.b(backwardCommand);


      resultList.b(forwardCommand);


      resultList.a(cancelCommand);
      // The new-search command is offered only while searchDone is false.
      if (!searchDone) {
         resultList.a(newSearchCommand);
      }

   }

   /**
    * direction 1 pages back, 3 pages forward, 2 redisplays the current window. trackCount is the
    * first shown index and resultCount the end, exclusive; TrackSearch.searchState is the page size.
    */
   void showResultPage(int direction) {
      this.buildResultList();
      int total = TrackSearchRequest.instance.getTrackCount();
      // Example with page size 10 and 25 results. Forward from window [10,20) sets trackCount 20
      // and resultCount min(30,25) = 25. Back from [20,25) sets resultCount 20 and trackCount 10,
      // never going below 0.
      switch (direction) {
         case 1:
            TrackSearchRequest.instance.resultCount = TrackSearchRequest.instance.trackCount;
            TrackSearchRequest.instance.trackCount -= TrackSearch.searchState;
            if (TrackSearchRequest.instance.trackCount < 0) {
               TrackSearchRequest.instance.trackCount = 0;
            }

            // A back row comes first only when earlier tours exist; it uses the move icon
            // transformed with 3 and sets pageOffset to 1.
            if (TrackSearchRequest.instance.trackCount > 0) {
               resultList.a(backwardCommand);
               BitmapImage baseImage = ImageLoader.getImage("move.png");
               BitmapImage transformed = BitmapImage.transform(baseImage, 0, 0, baseImage.getImageWidth(), baseImage.getImageHeight(), 3);
               resultList.b(new MenuItem(backwardCommand.getText(), transformed));
               pageOffset = 1;
            } else {
               pageOffset = 0;
            }
            break;
         case 2:
         case 3:
            if (direction == 3) {
               TrackSearchRequest.instance.trackCount = TrackSearchRequest.instance.resultCount;
            }

            // The end is clamped to the total so the last page can be shorter.
            TrackSearchRequest.instance.resultCount = TrackSearchRequest.instance.trackCount + TrackSearch.searchState;
            if (TrackSearchRequest.instance.resultCount > total) {
               TrackSearchRequest.instance.resultCount = total;
            }

            if (TrackSearchRequest.instance.trackCount > 0) {
               resultList.a(backwardCommand);
               BitmapImage baseImage = ImageLoader.getImage("move.png");
               BitmapImage transformed = BitmapImage.transform(baseImage, 0, 0, baseImage.getImageWidth(), baseImage.getImageHeight(), 3);
               resultList.b(new MenuItem(backwardCommand.getText(), transformed));
               pageOffset = 1;
            } else {
               pageOffset = 0;
            }
      }

      // For tours that are not valid, the last loadImage flag is set when level 0 is missing.
      boolean fullAccess = PlayTimer.hasLevel(0);
      int index = TrackSearchRequest.instance.trackCount;

      while (index < TrackSearchRequest.instance.resultCount) {
         TourSummary tour = TrackSearchRequest.instance.getTrack(index);
         if (tour != null) {
            BitmapImage image = null;
            int type = tour.index;
            image = ImageLoader.loadImage(TourFilterOptions.allCategories[1][type], true, true, !tour.isValid() && !fullAccess);
            // Falls back to wp.png when no category image loads.
            if (image == null) {
               image = ImageLoader.getImage("wp.png");
            }

            String distance = null;
            if (currentLocation != null && tour.startPoint != null) {
               // Distance from the current location to the tour start, cut to whole km: 12 800
               // gives " [12km]".
               distance = " [" + (int)(currentLocation.distanceTo(tour.startPoint) / 1000.0D) + "km]";
            } else {
               distance = "";
            }

            resultList.b(new MenuItem(tour.title + distance, image, tour.toString(), tour.ascent + 1, tour.length + 1));
         }

         ++index;
      }

      // A forward row is added only when tours lie beyond the shown window.
      if (TrackSearchRequest.instance.resultCount < total) {
         resultList.a(forwardCommand);
         resultList.b(new MenuItem(forwardCommand.getText(), ImageLoader.getImage("move.png")));
      }

      if (resultList.f() > 1) {
         resultList.a(0, true);
      }

      GuiMaster.getDisplay().show(resultList);
   }

   private void startSearch() {
      // Starts nothing while h() returns a value; the ticker set here and in runSearchTask is
      // cleared when the search ends.
      if (this.h() == null) {
         ticker.setText("Suche gestartet...");
         selfForm.setTicker(ticker);
         if (offlineGroup.b(0)) {
            searchMode = 2;
         } else {
            searchMode = initialSearchMode;
         }

         this.collectSearchParams();
         // Online searches whose request has searchMode 3 first let the user pick a place;
         // everything else searches at once.
         boolean jobDir = searchMode == 1 && TrackSearchRequest.instance.searchMode == 3;
         if (jobDir) {
            this.showLocationDialog();
         } else {
            this.runSearchTask();
         }
      }

   }

   /* Shows a LocationSearchDialog to pick one of several matching places to base the tour search on. */
   private void showLocationDialog() {
      LocationSearchDialog locationDialog = new LocationPickerDialog(this, LocationSearchDialog.FLAG_DIRECT | LocationSearchDialog.FLAG_SINGLE_RESULT, "Mehrere Orte gefunden, bitte einen auswählen");
      PointList pointDB = new PointList();
      pointDB.add("/net");
      locationDialog.setLocations(pointDB);
      locationDialog.search(TrackSearchRequest.instance.location);
   }

   /**
    * Also called by LocationPickerDialog after a place is picked, so the ticker is set here too
    * when it is missing.
    */
   final void runSearchTask() {
      if (selfForm.h() == null) {
         ticker.setText("Suche gestartet...");
         selfForm.setTicker(ticker);
      }

      TaskExecutor.execute(new TourSearchTask(this));
   }

   private void collectSearchParams() {
      // A fresh request replaces the shared instance, which drops the old results and their page
      // window.
      TrackSearchRequest request = new TrackSearchRequest();
      request.searchMode = searchTermGroup.c();
      request.sortOrder = sortGroup.c();
      request.duration = TourFilterOptions.durationValues[durationGroup.c()];
      request.experience = TourFilterOptions.difficultyValues[difficultyGroup.c()];
      request.area = TourFilterOptions.distanceValues[radiusGroup.c()];
      // Terms 0 and 1 use currentLocation; commandAction only starts a search for them when it is
      // set.
      request.location = request.searchMode != 0 && request.searchMode != 1?searchTextField.t_():currentLocation.format(3);
      request.hasLicense = LicenseManager.getInstance().hasTourLicense();
      boolean[] selections = new boolean[sportGroup.b()];
      sportGroup.a(selections);

      // Ticked sports are combined by OR: ticking entries 0 and 2 gives categoryFlags[0] |
      // categoryFlags[2].
      for (int i = 0; i < selections.length; ++i) {
         if (selections[i]) {
            request.trackType |= TourFilterOptions.categoryFlags[i];
         }
      }

      TrackSearchRequest.instance = request;
   }

   public void commandAction(Segment command, ScreenItem item) {
      // Any exception from a command is caught and printed, so the screen stays up.
      try {
         if (command == cancelCommand) {
            // Cancel on a finished result list returns to the form. Any other cancel hides it and
            // drops the list, so the next search builds a new one.
            if (item == resultList && searchDone) {
               GuiMaster.getDisplay().show(selfForm);
            } else {
               hide();
               resultList = null;
            }

            ListenerRegistry listeners = AppHolder.app.getListeners();
            if (listeners != null) {
               listeners.removeFrameListener(this);
            }

            setTicker(null);
         } else if (command == searchCommand) {
            int searchTerm = searchTermGroup.c();
            // Location-based terms do nothing until a position is known.
            if (searchTerm == 0 || searchTerm == 1) {
               // location based search terms need a known position
               if (currentLocation != null) {
                  ListenerRegistry listeners = AppHolder.app.getListeners();
                  if (listeners != null) {
                     listeners.removeFrameListener(this);
                  }

                  setTicker(null);
                  this.startSearch();
               }
            } else {
               // not location based
               this.startSearch();
            }
         } else if (command == newSearchCommand) {
            TrackSearch.toggleSearch();
         } else if (command == forwardCommand) {
            showResultPage(3);
         } else if (command == backwardCommand) {
            showResultPage(1);
         } else if (item == resultList) {
            int index = resultList.e();
            // The forward and back rows are recognized by their text, the same text the commands
            // carry.
            if (resultList.c(index).equals(forwardCommand.getText())) {
               showResultPage(3);
            } else if (resultList.c(index).equals(backwardCommand.getText())) {
               showResultPage(1);
            } else if (!loading) {
               // Maps the row to a tour: with the window starting at 10 and a back row, row 2
               // gives 2 - 1 + 10 = 11.
               index = resultList.e() - pageOffset + TrackSearchRequest.instance.trackCount;
               TourSummary track = TrackSearchRequest.instance.getTrack(index);
               if (track != null) {
                  TourLoadTask task = new TourLoadTask(this, track);
                  // Tours that are not valid need level 0; otherwise the load task goes to the
                  // activation dialog.
                  if (track.isValid() || PlayTimer.hasLevel(0)) {
                     TaskExecutor.execute(task);
                  } else {
                     TrackSearch.showActivationDialog((BackgroundTask)task);
                  }
               }
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

   }
}
