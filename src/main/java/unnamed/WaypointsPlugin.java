/*
 * Plugin that registers the waypoint search radius setting and two session menu entries.
 * "Wegpunkte" opens a WaypointList, and "Wegpunkt hinzufügen" passes this object as the Runnable
 * argument to the app animator's enqueue. run then recenters the map view when one exists. Static
 * host and instance are set by initPlugin and cleared by shutdown.
 */
package unnamed;

import fendelor.plugins.Waypoints.WaypointList;

/**
 * Waypoints plugin.<br>
 */
public class WaypointsPlugin implements Notifiable, Callback, Runnable {
	/**
	 * Beziehung zur host Klasse.
	 */
	static App host;
	/**
	 * Singleton.
	 */
	private static WaypointsPlugin instance;
	
	public static String getName() {
		return "Wegpunkte";
	}
	
	/**
	 * Initialisierung des Plugins.
	 * @param host
	 * @throws LocalizedException
	 */
	public static void initPlugin(App host) throws LocalizedException {
		WaypointsPlugin.host = host;
		instance = new WaypointsPlugin();
		// The default is stored as the string "2", one of the distance options offered by
		// SettingOptions.
		Settings2.getInstance().register("waypoints.searchmode", String.valueOf(2), 
				new SettingDefinition(4, 3, 2, "Suchumkreis", "Suchumkreis für Wegpunkte (aus dem globalen Wegpunkt Speicher). Bei \"nur vom Track\" werden keine Punkte des globalen Wegpunktspeichers abgefragt. Bei großen Umkreisen kann dieser Wert die Performance negativ beeinflussen.", new SettingOptions(SettingOptions.distanceOptions)));
		// Erzeugen des Menüeintrages:
		host.getSessionStore().register("Wegpunkt hinzufügen", "add.png", instance, "Wegpunkt hinzufügen");
		// Both entries are registered with this instance as the callback, and a single flush
		// afterwards applies them.
		host.getSessionStore().register("Wegpunkte", "wp_list.png", instance, "Wegpunkte");
		host.getSessionStore().flush();
		AppHolder.registerComponent(instance);
	}
	
	public static void shutdown(App host) {
		WaypointsPlugin.host = null;
		WaypointsPlugin.instance = null;
	}
	
	private WaypointsPlugin() {
	}
	
	public void onNotify(int purpose, Object payload) {
	}
	
	/**
	 * Zentriert die Kartenansicht neu, sofern vorhanden.
	 */
	public void run() {
		// The map view is null-checked because run may be called when no map is shown.
		if (AppHolder.getApp().getMapView() != null) {
         AppHolder.getApp().getMapView().recenter();
		}
	}
	
	public void onAction(Object selected) {
		// Selections are matched by reference against the same literals that were registered.
		if (selected == "Wegpunkte") {
			try {
				new WaypointList(host).show();
			} catch (Exception x) {
				AppLog.logErrorWithCause("Waypoints.onMenuItemSelected", x);
			}
		} else if (selected == "Wegpunkt hinzufügen") {
         AppHolder.getApp().getAnimator().enqueue(this);
		}
	}

	public String toString() {
		return getName();
	}

	/**
	 * Equality is by name, through toString.
	 */
	public boolean equals(Object obj) {
		return obj == null ? false : toString().equals(obj.toString());
	}
}
