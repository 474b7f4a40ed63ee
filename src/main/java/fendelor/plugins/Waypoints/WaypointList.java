/*
 * Shows the waypoints of the animator's timeline as a list with distance hints. From it the user
 * can show a point on the map, make it the route target, delete it or add a point. waypoints holds
 * the TrackPoint for each real row in list order, so a row index is used directly as a Vector
 * index. The list is filled in the constructor and again in run(), the Runnable that the add
 * command passes to the animator's enqueue.
 */
package fendelor.plugins.Waypoints;

import java.util.Vector;

import unnamed.AppHolder;
import unnamed.App;
import unnamed.CommandListener;
import unnamed.Segment;
import unnamed.ScreenItem;
import unnamed.GeoPoint2;
import unnamed.Orientation;
import unnamed.ImageLoader;
import unnamed.AppLog;
import unnamed.MapLayer2;
import unnamed.MenuItem4;
import unnamed.NavAction;
import unnamed.Track;
import unnamed.TrackDistance;
import unnamed.GuiMaster;
import unnamed.TrackPoint;

import fendelor.gui.ImageCommand;
import javax.microedition.lcdui.List;
import onyx.microedition.lcdui.RichList;

public class WaypointList extends RichList implements CommandListener, Runnable {

	private Segment backCommand = GuiMaster.backCommand;

	private ImageCommand showCommand = new ImageCommand("Anzeigen",
			8, 1, MenuItem4.loadIcon("edit_track.png"));

	private ImageCommand addCommand = new ImageCommand("Wegpunkt hinzufügen",
			8, 2, MenuItem4.loadIcon("add.png"));

	private ImageCommand targetCommand = new ImageCommand("Als Zielpunkt",
			8, 3, MenuItem4.loadIcon("zielpunkt_set.png"));

	private ImageCommand deleteCommand = new ImageCommand("Löschen",
			8, 4, MenuItem4.loadIcon("close_wp.png"));

	/**
	 * Parallel to the list rows. The "Keine Wegpunkte" placeholder row has no entry here, so the
	 * bounds checks below ignore it.
	 */
	private Vector waypoints = new Vector();

	/**
	 * Index of the last row shown, used to spot a second selection of the same row.
	 */
	private int selectedIndex = -1;

	public WaypointList(App app) {
		super("Wegpunkte", List.IMPLICIT);
		addCommand(backCommand);
		addCommand(deleteCommand);
		addCommand(showCommand);
		addCommand(targetCommand);
		addCommand(addCommand);

		setSelectCommand(showCommand);
		setCommandListener(this);

		loadWaypoints();
	}

	@Override
	public void hide() {
		super.hide();
		if (!GuiMaster.keepLightOn) {
			MapLayer2.scrollStep = 0;
		}
	}

	@Override
	public void commandAction(Segment c, ScreenItem d) {

		if (c == backCommand) {
			hide();

		} else if (c == showCommand) {

			TrackPoint w;

			int index = getSelectedIndex();

			if (index >= 0 && index < waypoints.size()) {
				w = (TrackPoint) waypoints.elementAt(index);

				if (AppHolder.getApp().getMapView() != null) {
					if (AppHolder.getApp().getMapView().isTracking()) {
						AppHolder.getApp().getMapView().setTracking(false);
					}

					// super.hide() is used here, so the scrollStep reset in hide() is skipped when
					// jumping to the map.
					super.hide();

					AppHolder.getApp().getMapView().addMarker(NavAction.SHOW_POINT, w);

				}

				// second click
				if (index == selectedIndex) {
					AppHolder.getApp().getAnimator().isAnimating(w);
				}

				selectedIndex = index;

			}

		} else if (c == deleteCommand) {
			int index = getSelectedIndex();

			// Only the upper bound is checked. For -1, elementAt throws and the catch below logs
			// it before any row is removed.
			if (index < waypoints.size()) {
				try {
					TrackPoint p = (TrackPoint) waypoints.elementAt(index);
					AppHolder.getApp().getAnimator().animateReverse(p, null);
					// The list row is removed only when animateReverse did not throw.
					removeEntry(index);
					waypoints.removeElementAt(index);
				} catch (Exception e) {
					AppLog.logError("ERROR: removePoi failed! " + e);
				}

			}

		} else if (c == addCommand) {
			// The animator receives this Runnable; when run() is called, it reloads the list.
			AppHolder.getApp().getAnimator().enqueue(this);
		} else if (c == targetCommand) {
			int index = getSelectedIndex();

			if (index >= 0 && index < waypoints.size()) {
				AppHolder.getApp().getRouteManager().setTarget((GeoPoint2) waypoints
						.elementAt(index));
				AppLog.writeLine("set " + waypoints.elementAt(index));
			}

		}
	}

	/**
	 * Clears both the rows and waypoints first so they stay index-aligned. If the timeline is
	 * null, the list is left empty with no placeholder.
	 */
	private void loadWaypoints() {
		try {
			clear();
			waypoints.removeAllElements();

			Track t = AppHolder.getApp().getAnimator().getTimeline();
			if (t != null) {

				TrackDistance[] distances = TrackDistance.withDistances(t
						.getSegments(), true);
				TrackPoint waypoint;
				double distance;
				String hint;

				for (int i = 0, length = distances.length; i < length; i++) {
					waypoint = distances[i].point;
					distance = distances[i].distance;

					hint = "";

					if (distance > 0) {
						// Rounds down to 10 m: 1234.7 gives 1230 and shows " (1.23km)", 950.0
						// shows " (950m)", and exactly 1000 stays in metres.
						int dist = (int) (distance / 10) * 10;

						if (dist > 1000)
							hint = " (" + (dist / 1000d) + "km)";
						else
							hint = " (" + dist + "m)";
					}

					waypoints.addElement(waypoint);
					appendEntry(waypoint.getDescription() + hint, ImageLoader
							.getIcon("poi.png"));
				}

				if (size() == 0) {
					appendEntry("Keine Wegpunkte", ImageLoader.getIcon("poi.png"));
				}

			}

			// Recenters the map view after each reload, even when there is no timeline.
			if (AppHolder.getApp().getMapView() != null) {
				AppHolder.getApp().getMapView().recenter();
			}

		} catch (Exception e) {
			AppLog.logErrorWithCause("Error fill:", e);
		}
	}

	@Override
	public void run() {
		loadWaypoints();
	}
}
