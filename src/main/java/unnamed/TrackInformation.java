/*
 * Holds summary figures for a track (distance, altitude, highest and lowest point altitude,
 * elapsed time) and formats them for display. updateUpTo recomputes them under the track's lock,
 * either for the whole track or up to a point index, and remembers the track, its projection and
 * the last point covered so a repeat call with no new points returns early.
 */
package unnamed;

import java.util.Calendar;
import java.util.Date;

class TrackInformation {

	public float distance;

	public int altitude;

	public int ascent;

	public int descent;

	public int elapsedSeconds;

	private Track track;

	private MapDescriptor projection;

	private int lastPoint;

	public boolean loaded = false;

	public String formatDistance() {
		// The cast binds to distance before the divisions: 12345 becomes 1234 and then 12.34,
		// truncating rather than rounding.
		return String.valueOf((int) distance / 10 / 100.0);
	}

	public static String currentTime() {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date());
		int hours = calendar.get(Calendar.HOUR_OF_DAY);
		int minutes = calendar.get(Calendar.MINUTE);
		int seconds = calendar.get(Calendar.SECOND);
		StringBuffer timeString = new StringBuffer();
		if (hours < 10) timeString.append('0');
		timeString.append(String.valueOf(hours));
		timeString.append(':');
		if (minutes < 10) timeString.append('0');
		timeString.append(String.valueOf(minutes));
		timeString.append(':');
		if (seconds < 10) timeString.append('0');
		timeString.append(String.valueOf(seconds));
		
		return timeString.toString();
	}

	/**
	 * Under an hour gives minutes and seconds, 125 as 02:05; from an hour on seconds are dropped,
	 * 3725 as 01:02h.
	 */
	public String formatElapsed() {
		int hours, minutes, seconds;
		String unit = "";
		int i = this.elapsedSeconds;
		hours = i / 3600;
		i -= hours * 3600;
		minutes = i / 60;
		i -= minutes * 60;
		seconds = i;
		
		StringBuffer timeString = new StringBuffer();
		if (hours > 0) {
			if (hours < 10) timeString.append('0');
			timeString.append(String.valueOf(hours));
			timeString.append(':');
			unit = "h";
		}
		if (minutes < 10) timeString.append('0');
		timeString.append(String.valueOf(minutes));
		if (hours == 0) {
			timeString.append(':');
			if (seconds < 10) timeString.append('0');
			timeString.append(String.valueOf(seconds));
		}
		timeString.append(unit);
		
		return timeString.toString();
	}

	/**
	 * Updates information with points that are later than last visited point
	 */
	public void update(Track track) {
		updateUpTo(track, -1);
	}
	
	/**
	 * Updates information with points that are later than last visited point up to specified index
	 */
	public void updateUpTo(Track track, int index) {
		boolean need2reset = false;

		if (this.track != track) {
			reset();
			need2reset = true;
		}
		if ((!loaded) && (track != null) && (this.projection != track.getProjection())) {
			reset();
			need2reset = true;
		}

		// Same track and already loaded: return if no point was added since the last run,
		// otherwise reset and recompute.
		if (!need2reset) {
			if (loaded) { // something was computed
				if (this.lastPoint >= track.getPointCount() - 1) {
					return;
				}
				reset();
			}
		}

		try {
			track.lock();
		
		  computeStats(track, this.lastPoint, index);
		  this.lastPoint = track.getPointCount() - 1;
		  // With an index given, the remembered last point is clamped to it, so lastPoint does not
		  // run past the requested index.
		  if ((this.lastPoint > index) && (index >= 0)) this.lastPoint = index;
		  this.track = track;
		  this.projection = track.getProjection();
		  
		} catch (Exception e) {
    	AppLog.logFailure("TrackInformation.update ", e);
		} finally {
			track.unlock();
		}
	}

	/**
	 * Leaves ascent, descent, elapsedSeconds and loaded untouched; they keep their values until
	 * computeStats overwrites them.
	 */
	public void reset() {
		this.track = null;
		this.projection = null;
		this.lastPoint = 0;
		this.distance = 0;
		this.altitude = 0;
	}

	private void computeStats(Track track, int fromIndex, int toIndex) {
		PointList points = track.getPoints();
		if (track.getPointCount() > 0) {
			elapsedSeconds = (int) ((track.getPoint(track.getPointCount() - 1).getTimeMillis() - track.getPoint(0).getTimeMillis()) / 1000);
		}
		// A negative index means the whole track: getProfile runs before totalDistance and
		// totalAscent are read; otherwise distance is taken at the indexed point and altitude from
		// the profile height there.
		if (toIndex < 0) {
			track.getProfile(track.live);
			this.distance = track.totalDistance;
			this.altitude = (int) track.totalAscent;
		} else {
			PointList profile = track.getProfile(false);
			this.distance = track.getDistanceAt((GeoPoint2) points.get(toIndex));
			this.altitude = track.profileHeightAt(profile, this.distance);
		}
		if (track.maxPoint != null && track.minPoint != null) {
			ascent = (int) track.maxPoint.getAltitude();
			descent = (int) track.minPoint.getAltitude();
		}
	}

}
