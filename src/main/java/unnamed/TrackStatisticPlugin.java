/*
 * Plugin that adds a "Track Info" menu entry and registers its display settings. Selecting the
 * entry opens a TrackStatisticLayer. initPlugin stores the host in a static field that the layer
 * and NavigateToStartAction read, so it must run before the entry is used. The three
 * TrackInformation objects are created lazily and filled by the layer through addTrackStats and
 * addLiveStats before it reads them. Notifications 1 and 2 enable and disable the menu entry when
 * GuiMaster has a perspective.
 */
package unnamed;

/**
 * TrackStatistic Plugin.
 * Zeigt ein Info-Fenster mit einige Daten über den aktuellen Track.
 */
public class TrackStatisticPlugin implements Notifiable, Callback {
	/**
	 * Identifier returned by the secondary store registration and used as owner of every setting
	 * definition below.
	 */
	static int pluginId;
	
	/**
	 * Beziehung zur host Klasse.
	 */
	static App host;
	/**
	 * Singleton.
	 */
	private static TrackStatisticPlugin instance;
	
	// Variablen für die Anzeige:
	
	TrackInformation statsAll;
	/**
	 * Statistics of the active track up to the highlighted point index, beside statsAll for the
	 * whole track.
	 */
	TrackInformation statsRecording;
	/**
	 * Statistics of the recording track, filled by addLiveStats.
	 */
	TrackInformation statsLive;
	
	MenuItem4 menuItem;
	
	public static String getName() {
		return "TrackStatistic";
	}
	
	/**
	 * Fügt da Track und den Index des Highlight-Punktes hinzu.
	 */
	public void addTrackStats(Track track, int pos) {
		// statsAll and statsRecording are created together on the first call, so both are null
		// until a track has been added.
		if (this.statsAll == null) {
			this.statsAll = new TrackInformation();
			this.statsAll.loaded = true;
			this.statsRecording = new TrackInformation();
		}
		this.statsAll.update(track);
		this.statsRecording.updateUpTo(track, pos);
	}
	
	public void addLiveStats(Track track) {
		if (this.statsLive == null) {
			this.statsLive = new TrackInformation();
		}
		this.statsLive.update(track);
	}
	
	
	/**
	 * Initialisierung des Plugins.
	 * @param host
	 * @throws LocalizedException
	 */
	public static void initPlugin(App host) throws LocalizedException {
		// Set first, because the later registrations and every TrackStatisticLayer reach the app
		// through this field.
		TrackStatisticPlugin.host = host;
		instance = new TrackStatisticPlugin();
		// The plugin id must exist before the setting definitions below are built with it.
		pluginId = ((Integer)host.getSecondaryStore().register(
			getName(), null, 
			null, null)).intValue();
		// Einstellungen:
		Settings2.getInstance().register("trackstatistic.show.tracklength", "true", 
			new SettingDefinition(TrackStatisticPlugin.pluginId, 2, 2,
				"Track-Länge", "Track-Länge"));
      Settings2.getInstance().register("trackstatistic.show.trackheight", "true", 
         new SettingDefinition(TrackStatisticPlugin.pluginId, 2, 2,
            "Track-Höhenmeter", "Track-Höhenmeter"));
      Settings2.getInstance().register("trackstatistic.show.recording.track", "true", 
         new SettingDefinition(TrackStatisticPlugin.pluginId, 2, 2,
            "Weg/Höhenmeter", "Weg/Höhenmeter"));
      Settings2.getInstance().register("trackstatistic.show.duration", "true", 
         new SettingDefinition(TrackStatisticPlugin.pluginId, 2, 2,
            "Dauer", "Dauer"));
		// Erzeugen des Menüeintrages:
		instance.menuItem = (MenuItem4)host.getTempStore().register("Track Info", "info_track.png",
			instance, "Track Info");
		// With a perspective, the entry starts disabled when no track is active, and onNotify
		// toggles it later.
		if (GuiMaster.hasPerspective) {
         if (host.getRouteManager().getActiveTrack() == null) {
            instance.menuItem.setEnabled(false);
         }
      }
      host.getTempStore().flush();
      AppHolder.registerComponent(instance);
	}
	
	/**
	 * Clears both static references, so host is null after shutdown.
	 */
	public static void shutdown(App host) {
		TrackStatisticPlugin.host = null;
		TrackStatisticPlugin.instance = null;
	}
	
	private TrackStatisticPlugin() {
	}
	
	/**
	 * Purpose 1 enables the menu entry and purpose 2 disables it, each followed by a store flush.
	 * Other purposes are ignored.
	 */
	public void onNotify(int purpose, Object payload) {
		switch (purpose) {
		case 1: {
			// Track geöffnet
			if (payload instanceof Track) {
				Track t = (Track) payload;
				String doc = t.getMeta().getOrEmpty("doc");
				if (doc != null && doc.length() > 0) {
				}
				if (t.getPointCount() > 1) {
				}
			}
			if (GuiMaster.hasPerspective) {
			   menuItem.setEnabled(true);
			   AppHolder.getApp().getTempStore().flush();
			}
		}
			break;
		case 2: {
			// Track geschlossen
			if (GuiMaster.hasPerspective) {
			   menuItem.setEnabled(false);
	         AppHolder.getApp().getTempStore().flush();
			}
		}
			break;
		}
	}
	
	public void onAction(Object selected) {
		// The comparison is by reference, so it matches only the identical string instance, such
		// as the interned literal used at registration.
		if (selected == "Track Info") {
			try {
				host.getPanel().refresh();
				new TrackStatisticLayer(this, false).onShow();
			} catch (Exception x) {
				AppLog.logErrorWithCause("TrackStatistic.onMenuItemSelected", x);
			}
		}
	}

	public String toString() {
		return getName();
	}

	/**
	 * Plugins compare equal by name, since toString returns getName.
	 */
	public boolean equals(Object obj) {
		return obj == null ? false : toString().equals(obj.toString());
	}
}
