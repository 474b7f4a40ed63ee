/*
 * Shows the wrapped GL map view, clears its drawing flag via GLMap.setDrawing, and switches it to
 * continuous rendering with an immediate render request.
 */
package unnamed;

import android.opengl.GLSurfaceView;
import android.view.View;

import fendelor.map.GLMap;

public class MapRefreshTask implements Runnable {
	final GLMap mapView;

	public MapRefreshTask(GLMap mapView) {
		this.mapView = mapView;
	}

	public void run() {
		mapView.setVisibility(View.VISIBLE);
		GLMap.setDrawing(mapView,false);

		mapView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
		mapView.requestRender();
	}
}
