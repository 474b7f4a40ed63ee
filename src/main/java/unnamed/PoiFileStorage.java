package unnamed;

/**
 * Speicherung für verschiedene POI's in Tiles.
 * Intelligentes Laden/Speichern der Daten erfolgt automatisch.
 */
public class PoiFileStorage implements Scrollable{
	
	/**
	 * Mittelpunkt der letzten Ansicht
	 */
	private GeoPoint2 lastCenter;
	/**
	 * Zoom der letzten Ansicht.
	 */
	private double lastZoom;
	
	/**
	 * Mindestentfernung, ab der neu geladen wird.
	 */
	private int minDistance = 2000;
	Track fileTrack = new Track(false, null);
	
	private PointList pendingPois = new PointList();
	private boolean dirty = false;
	private boolean loadFailed = false;
	
	private String basePath;

	public PoiFileStorage(String basePath) {
		this.basePath = basePath;
	}
	
	/**
	 * POI löschen.
	 * Sofern es sich um einen temporären POI handelt, wird dieser nur aus dem lokalen Merker
	 * (Tracks) gelöscht.
	 */
	public synchronized boolean removePoi(TrackPoint p) {
		// Any removal marks the storage dirty, so needsReload is true until the next loadAround.
		this.dirty = true;
		// Visible POIs are deleted from their tile file. Hidden ones live only in memory.
		if (!p.isHidden()) {
			String fb = StringUtil.normalizePath(basePath) + tileName(p.getLatitude(), p.getLongitude());
			Track file = new Track(true, fb, false);
			PointList pointList = file.getSegments();
			int n = pointList.size();
			Object[] pointArray = pointList.toArray();
			for (int i = 0; i < n; i++) {
				TrackPoint p1 = (TrackPoint) pointArray[i];
				// Points are matched by their string form plus their first info part. Points
				// without info never match.
				if (p1.toString().equals(p.toString()) && p1.getInfoCount() > 0 && 
					p.getInfoCount() > 0 && p1.getInfoPart(0).equals(p.getInfoPart(0))) 
				{
					pointList.removeAt(i);
					file.save(4);
					// Clearing lastCenter forces the next loadAround to read the tiles again.
					this.lastCenter = null;
					return true;
				}
			}
		} else {
			this.fileTrack.getSegments().remove(p);
			this.pendingPois.remove(p);
			this.lastCenter = null;
			return true;
		}
		return false;
	}
	
	/**
	 * POI hinzufügen.
	 * @param wp
	 */
	public synchronized void addPoi(TrackPoint wp) {
		this.dirty = true;
		String fb = StringUtil.normalizePath(basePath) + tileName(wp.getLatitude(), wp.getLongitude());
		this.fileTrack.getSegments().add(wp);
		// Hidden POIs are kept in pendingPois and re-added after every tile reload. Other POIs are
		// appended to their tile file.
		if (wp.isHidden()) {
			this.pendingPois.add(wp);
		} else {
			new PoiFileWriter(this, fb, 515, fb, wp).execute2();
		}
	}
	
	/**
	 * Überprüfung, ob die daten neu geladen werden müssen
	 * @param center
	 */
	public boolean needsReload(GeoPoint2 center) {
		return isFarFrom(center) || this.dirty;
	}
	
	private boolean isFarFrom(GeoPoint2 center) {
		return this.lastCenter == null || center == null || (int)center.distanceTo(this.lastCenter) >= this.minDistance; 
	}
	
	/**
	 * Lädt alle POI-Tiles um den Punkt center herum und kopiert die POIs,
	 * einschließlich der temporären, in die payload-Liste.
	 * @param center
	 * @param payload
	 * @return true, wenn neu geladen wurde.
	 */
	public synchronized boolean loadAround(GeoPoint2 center, double zoom, PointList payload) {
		// The dirty flag is cleared even when no load follows. After a failed tile load, the
		// loaded POIs are returned once and the next call loads the tiles again.
		this.dirty = false;
		if (this.loadFailed) {
			this.loadFailed = false;
			this.lastCenter = null;
			MathUtil.copyElements(this.fileTrack.getSegments(), payload);
			return false;
		}
		if (center == null || !isFarFrom(center)) {
			MathUtil.copyElements(this.fileTrack.getSegments(), payload);
			return false;
		}
		this.lastCenter = center;
		this.lastZoom = zoom;
		PointList pointList = this.fileTrack.getSegments();
		pointList.clear();
		// The bounds run a quarter degree outward from the tile-aligned centre, stepping until
		// they are farther than zoom away, for at most 5 steps.
		double minLat = findEdge(true, center, -0.25, zoom).getLatitude();
		double maxLat = findEdge(true, center, 0.25, zoom).getLatitude();
		double minLong = findEdge(false, center, -0.25, zoom).getLongitude();
		double maxLong = findEdge(false, center, 0.25, zoom).getLongitude();
		new GeoPoint2(minLat, center.getLongitude(), 0.0F);
		new GeoPoint2(maxLat, center.getLongitude(), 0.0F);
		String pathPart = StringUtil.normalizePath(basePath);
		// Visits each quarter-degree tile in the area. A missing file is skipped.
		for (; minLat < maxLat; minLat += 0.25) {
			for (double lo = minLong; lo < maxLong; lo += 0.25) {
				String path = pathPart + tileName(minLat, lo);
				try{
					if (FileTask.exists(path)) {
						new StreamTask(this, path, 1, 1, this).execute2();
					}
				} catch (Exception x) {
					this.loadFailed = true;
               AppLog.logError("Load POI File \"" + path + "\" failed! " + x);
				}
			}
		}
		int n = this.pendingPois.size();
      Object[] np = this.pendingPois.toArray();
		if (n > 0) {
         for (int i = 0; i < n; i++) {
            pointList.add(np[i]);
         }
      }
      MathUtil.copyElements(this.fileTrack.getSegments(), payload);
      return true;
	}
	
	public static double roundToTile(double coordinate) {
		// Truncates toward zero to a quarter degree, so 50.3 gives 50.25 and -0.1 gives 0.0.
		return  (int) (coordinate * 4) * 25 / 100.0;		
	}

	/**
	 * Kachel-Dateiname für die Viertelgrad-Kachel, z.B. N5025E00800.trk.
	 */
	public static String tileName(double latX, double longY) {
		StringBuffer fb = new StringBuffer();
		int latX25 = (int) (latX * 4) * 25;
		int longY25 = (int) (longY * 4) * 25;
		if (latX25 < 0) {
			fb.append("S");
			appendPadded(fb, latX25 * (-1), 4);
		} else {
			fb.append("N");
			appendPadded(fb, latX25, 4);
		}
		if (longY25 < 0) {
			fb.append("W");
			appendPadded(fb, longY25 * (-1), 5);
		} else {
			fb.append("E");
			appendPadded(fb, longY25, 5);
		}
		fb.append(".trk");
		return fb.toString();
	}

	/**
	 * Hängt den Wert mit führenden Nullen auf die angegebene Breite an.
	 */
	private static void appendPadded(StringBuffer buffer, int value, int width) {
		String s = String.valueOf(value);
		// A value that is already wider than width is appended unpadded.
		int padding = width - s.length();
		for (int i = 0; i < padding; i++) {
			buffer.append("0");
		}
		buffer.append(s);
	}
	
	private static GeoPoint2 findEdge(boolean vertical, GeoPoint2 position, double dist, double maxDist) {
		double latX = vertical ? roundToTile(position.getLatitude()) : position.getLatitude();
		double longY = vertical ? position.getLongitude() : roundToTile(position.getLongitude());
		// A negative dist does not move the start point, so the lower edge begins at the rounded
		// centre.
		if (dist > 0.0) {
			if (vertical) {
				latX += dist;
			} else {
				longY += dist;
			}
		}
		// Latitude is clamped to ±85 and longitude to ±179.
		latX = latX < -85.0 ? -85.0 : latX;
		latX = latX > 85.0 ? 85.0 : latX;
		longY = longY < -179.0 ? -179.0 : longY;
		longY = longY > 179.0 ? 179.0 : longY;
		GeoPoint2 last = new GeoPoint2(0.0, 0.0, 0f);
		for (int i = 0; i < 5; i++) {
			last.setLatitude(latX);
			last.setLongitude(longY);
			if (position.distanceTo(last) > maxDist) {
				break;
			}
			if (vertical) {
				latX = latX + dist;
			} else {
				longY = longY + dist;
			}
		}
		return last;
	}
	
	public void onStart() {
	}

	public void onStop() {
	}
}
