/*
 * Receives the native renderer's calls back into Java. Terrain tile requests go to the view's tile
 * loader, while texture tile requests, releases and polling for loaded tiles go to the overlay
 * loader. Coordinate conversion also uses the overlay loader at the native map's minimum level.
 * Calls that need the overlay loader return null or do nothing while it is absent. Map3DView
 * passes itself as owner, panel and view, so both fields refer to the same object.
 */
package unnamed;

import fendelor.map.GLMap;

class NativeMapCallbacks extends GLMap {
	final Map3DView owner;
	final Map3DView view;
	NativeMapCallbacks(Map3DView owner, MapPanel vp, Map3DView view) {
		super(vp);
		this.owner = owner;
		this.view = view;
	}

	@Override
	public String requestTile(int level, int row, long id) {
		return this.view.getTileUrl(level, row, id);
	}

	@Override
	public void breakTexTile(int level, int row, int id) {
		if(owner.trackLayer != null)
			owner.trackLayer.removeTile(level, row, owner.nativeMap.minLevel + id);
	}
	
	@Override
	public void breakTexTileAll() {
		
	}

	@Override
	public void requestTexTile(int level, int row, int id) {
		if(owner.trackLayer != null)
			owner.trackLayer.requestTile(level, row, owner.nativeMap.minLevel + id);
	}

	@Override
	public Tile nextTile() {
		return owner.trackLayer != null ? owner.trackLayer.pollLoaded() : null;
	}

	@Override
	public float[] toCoordinate(int col, int row, int level) {
		GeoPoint2 point;
		// The level argument is not used; the conversion passes nativeMap.minLevel.
		if(owner.trackLayer != null && (point = owner.trackLayer.toGeo(col, row, owner.nativeMap.minLevel)) != null)
			return new float[] {(float)point.getLat(), (float)point.getLon()};
		return null;
	}

	@Override
	public int[] toPixel(float lat, float lon, int level) {
		return owner.trackLayer != null ? owner.trackLayer.projectPoint(lat, lon, owner.nativeMap.minLevel) : null;
	}

	@Override
	public boolean hasHighlight(int feature) {
		return view.isFeatureEnabled(feature);
	}

	@Override
	public void setAltitudeTxt(int altitude) {
		// Forwards only changes, so reporting 1200 twice updates the host once.
		if(owner.altitudeText != altitude) {
			owner.setAltitude(altitude);
			owner.altitudeText = altitude;
		}
	}
	
	@Override
	public byte[] a(String path) {
		// Reads the bytes at the given path through ImageLoader, or logs and returns null when
		// that throws.
		byte[] data;
		try {
			data = ImageLoader.readBytes(path, true);
		}
		catch (Exception e) {
			AppLog.logErrorWithCause("load byte icon faild", e);
			data = null;
		}
		
		return data;
	}
	
	@Override
	public void b(String msg) {
		// Writes the message to the application log.
		AppLog.writeLine(msg);
	}
}
