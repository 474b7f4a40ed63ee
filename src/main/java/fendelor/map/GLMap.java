/*
 * Implements an Android GLSurfaceView that is its own Renderer and does the drawing through native
 * methods, passing them the names of the Java callback methods. onSurfaceCreated sets up GL, 3D
 * and the base map from mapSource.getPoints()[0], then calls setMap with points[1] to choose an
 * atlas level. Each frame takes at most one loaded tile from the subclass's nextTile, uploads its
 * levels into a new texture and passes that texture, the tile position and the stored acceleration
 * to nativeDrawIteration. The flags destroyed, drawing and rendererReady gate drawing; destroy
 * stops it and calls addToCanvas when the source is a CanvasLayer.
 */
package fendelor.map;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.midlet.MIDlet;

import unnamed.Ranked;
import unnamed.TextureUtil;
import unnamed.CanvasLayer;
import unnamed.TileBounds;
import unnamed.MapRefreshTask;
import unnamed.MapPanel;
import unnamed.MapAtlas;
import unnamed.MapDescriptor;
import unnamed.ItemRenderer;
import unnamed.Tile;
import unnamed.ImageLoader;
import unnamed.AppLog;

/**
 * Generic GL-Renderer used to display maps.
 * Used as GLSurfaceView-like canvas for custom GL map-drawing.
 */
public abstract class GLMap extends GLSurfaceView implements GLSurfaceView.Renderer, Ranked 
{
	/**
	 * Set by setAcceleration and passed unchanged to every nativeDrawIteration call.
	 */
	public double accelerationX = 0.0;
	public double accelerationY = 0.0;
	public double accelerationZ = 0.0;
	public int iteration = 0;
	
	public boolean destroyed = false;
	public boolean rendererReady = false;
	private boolean drawing = true;
	
	/**
	 * The atlas level chosen by setMap; onDrawFrame subtracts it from each tile's zoom.
	 */
	public int minLevel = 0;
	/**
	 * The lcdHigh of the last setMap call, with -1 before any call; together with currentMap it
	 * lets setMap skip repeated initialisation.
	 */
	public int currentZoom = -1;

	private int[] textureIds = new int[1];
	
	private boolean surfaceSized = false;
		
	private MapPanel mapSource;
	private MapAtlas currentMap = null;
	
	
	/**
	 * Returns the value given. Passing false makes the next onDrawFrame call destroy.
	 */
	public static boolean setDrawing(GLMap map, boolean drawing)
	{
		map.drawing = drawing;
		return drawing;
	}
	
	/**
	 * Android requires setRenderer before setRenderMode, hence this order. rendererReady stays
	 * false until onSurfaceCreated finishes.
	 */
	public GLMap(MapPanel source) 
	{
		super(MIDlet.a());

		rendererReady = false;

		mapSource = source;
		setRenderer(this);
		setFocusableInTouchMode(true);

		setRenderMode(RENDERMODE_CONTINUOUSLY);
	}
	
	@Override
	public int getRank()
	{
		return 0;
	}

	/**
	 * Negates x and y and divides all three by 5; for example x=10, y=-5, z=9.8 gives -2.0, 1.0
	 * and 1.96.
	 */
	public void setAcceleration(float x, float y, float z) 
	{
		accelerationX = -x / 5.f;
		accelerationY = -y / 5.f;
		accelerationZ = z / 5.f;  
	}

	//===========================================================================================
	
	/** Initialises the native atlas for the given map.
	 */
	public void setMap(final MapAtlas atlas, int lcdHigh) 
	{
		// A repeated call with the same atlas and zoom does nothing. A null atlas is recorded
		// without any native initialisation.
		if (currentMap == atlas && lcdHigh == currentZoom)
			return;

		currentMap = atlas;
		currentZoom = lcdHigh;
		if (atlas == null)
			return;

		String pos = atlas.getName();
		// lcd becomes 0 for either of the two names, compared case-insensitively, and 1 for any
		// other atlas.
		boolean value = (pos.equalsIgnoreCase("OpenCycleMap") || pos.equalsIgnoreCase("OpenStreetMap"));
		int lcd = 1;
		if (value) 
			lcd = 0; 

		int[] maplevel = atlas.getScaleFactors();
		for (int map_id = 0; map_id < maplevel.length; map_id++) 
		{
			MapDescriptor map = atlas.getMap(map_id);
			TileBounds tb1 = map.getInfo().projection.segments[0].points[0];
			TileBounds tb2 = map.getInfo().projection.segments[0].points[2];

			double y1 = tb1.coordinate.getY();
			float x = (float) (tb2.coordinate.getY() - y1);
			// The first map id whose mapWidth divided by the y-span between corner points 0 and 2
			// is at most 5841.649 becomes minLevel. If none qualifies, minLevel keeps its previous
			// value.
			if((map.mapWidth / x) <= 5841.649F) 
			{
				minLevel = map_id;
				break;
			}
		}

		// Each condition lowers the level by one and the result is clamped at 0; for example, a
		// match at 3 with lcdHigh 2 and lcd 1 gives 1.
		if(lcdHigh > 1)
			minLevel--;
		if(lcd > 0)
			minLevel--;
		if(minLevel < 0)
			minLevel = 0;

		MapDescriptor map = atlas.getMap(minLevel);
		TileBounds tb1 = map.getInfo().projection.segments[0].points[0];
		TileBounds tb2 = map.getInfo().projection.segments[0].points[2];
		double x1 = tb1.coordinate.getX();
		double y1 = tb1.coordinate.getY();
		double x2 = tb2.coordinate.getX(); 
		double y2 = tb2.coordinate.getY();


		// Set current map
		nativeInitAtlas("", map.mapWidth, map.mapHeight, map.getInfo().tiledColumns,
				map.getInfo().tiledRows, map.getInfo().maxZ, x1, y1, x2, y2, lcdHigh,
				lcd,"NO_CACHE"); 
	}

	
	/**
	 * The surface can be created again after a previous setup. In that case native state is torn
	 * down first, the flags are reset, and currentMap is cleared so that setMap initialises again.
	 * getPoints() needs at least two entries: a MapDescriptor at 0 and a MapAtlas at 1.
	 */
	@Override
	public void onSurfaceCreated(final GL10 gl, EGLConfig config) 
	{
		if (rendererReady)
		{
			destroy();
			destroyed = false;
			drawing = true;
			currentMap = null;
			setRenderMode(RENDERMODE_CONTINUOUSLY);
		}

		ItemRenderer[] points = mapSource.getPoints();
		MapDescriptor map = (MapDescriptor)points[0]; 
		
		{
			/* Names of the Java callbacks invoked by the native renderer. */
			String[] callNames = new String[10];
			// Reflection returns the same names that are passed in, so this only checks that each
			// callback exists. A failed lookup leaves its slot null because both exceptions are
			// ignored. The slot order is the order nativeInitGL receives.
			try 
			{	
				
				callNames[0] = GLMap.class.getMethod("b", new Class[]{String.class}).getName(); 
				callNames[1] = GLMap.class.getMethod("callRequestTile", new Class[]{int.class,int.class,long.class}).getName();
				callNames[2] = GLMap.class.getMethod("a", new Class[]{String.class}).getName();
				callNames[3] = GLMap.class.getMethod("callSetAltitudeTxt", new Class[]{int.class}).getName();
				callNames[4] = GLMap.class.getMethod("callHL", new Class[]{int.class}).getName();
				callNames[5] = GLMap.class.getMethod("callToCoordinate", new Class[]{int.class,int.class,int.class}).getName();
				callNames[6] = GLMap.class.getMethod("callRequestTexTile", new Class[]{int.class,int.class,int.class}).getName();
				callNames[7] = GLMap.class.getMethod("callToPixel", new Class[]{float.class,float.class,int.class}).getName();
				callNames[8] = GLMap.class.getMethod("callBreakTexTile", new Class[]{int.class,int.class,int.class}).getName();
				callNames[9] = GLMap.class.getMethod("callBreakTexTileAll", new Class[]{}).getName();
	
				
			} 
			catch (SecurityException e) 
			{} 
			catch (NoSuchMethodException e) 
			{}
	
			nativeInitGL(
					mapSource.getWidth(), mapSource.getHeight(), MIDlet.a().getResources().getDisplayMetrics().widthPixels, callNames);
	
			nativeInit3D();
			TileBounds tb1 = map.getInfo().projection.segments[0].points[0];
			TileBounds tb2 = map.getInfo().projection.segments[0].points[2];
			nativeInitMap(map.getInfo().path, map.mapWidth, map.mapHeight, map.getInfo().tiledColumns,
					map.getInfo().tiledRows, map.getInfo().maxZ, tb1.coordinate.getX(),
					tb1.coordinate.getY(), tb2.coordinate.getX(), tb2.coordinate.getY());
		}
		
		/** @todo Why 1? */
		setMap((MapAtlas) points[1], 1);

		// Set last, so onSurfaceChanged skips resizing until every native initialisation above has
		// run.
		rendererReady = true;
	}

	
	@Override
	public void onSurfaceChanged(final GL10 gl, final int w, final int h) 
	{
		// Before the renderer is ready, only surfaceSized is recorded.
		if (rendererReady)
		{
			gl.glViewport(0, 0, w, h);
			nativeResize(w, h);
		}
		surfaceSized = true;
	}

	
	/**
	 * Uploads the bitmap levels of the tile as texture and releases the tile.
	 */
	public void uploadTextures(Tile t)
	{
		// Uploads scaledLevels[i] as mipmap level i of the current GL_TEXTURE_2D, then calls
		// release on the tile. A tile without an image is left untouched.
		if (t.image != null)
		{
			for (int i = 0; i < t.image.levelCount; i++)
				GLUtils.texImage2D(
						GLES20.GL_TEXTURE_2D, 
						i, 
						(Bitmap) t.image.scaledLevels[i], 
						0);

			t.release();
		}
	}
	
	public abstract Tile nextTile();
	
	/**
	 * Get next loaded Tile and upload to gpu
	 */
	private Tile acquireTile(GL10 gl)
	{
		// Returns null unless the tile has an image with a bitmap. The new texture id is stored in
		// t.priority, and the upload runs while holding the t.loader lock.
		Tile t = nextTile();
		if(t != null && t.image != null && t.image.bitmap != null) 
		{
			t.priority = TextureUtil.createTexture(gl);
			synchronized(t.loader) {uploadTextures(t);}
		}
		else
		{
			t = null;
		}

		return t;
	}
	
	@Override
	public void onDrawFrame(final GL10 gl) 
	{
		// Draws at most one new tile per frame; with none, every tile argument is -1. The level is
		// t.zoom - minLevel, so zoom 5 with minLevel 2 gives 2.
		if(!destroyed) 
		{
			if(drawing) 
			{
				Tile t = acquireTile(gl);
				if(t != null)
				{
					nativeDrawIteration(
							accelerationX, 
							accelerationY, 
							accelerationZ, 
							iteration,
							t.priority, t.tileX, t.tileY, t.zoom - minLevel);
				}
				else
				{
					nativeDrawIteration(
							accelerationX, 
							accelerationY, 
							accelerationZ, 
							iteration, -1, -1, -1, -1);
				}
			} 
			else
			{
				destroy();
			}
		}
	}
	
	/**
	 * Hides the view, pauses the native side and stops continuous rendering; isTracking undoes
	 * each step.
	 */
	public void getLayer() 
	{
		setVisibility(INVISIBLE);
		nativeOnPause();
		setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
	}

	
	/**
	 * Request new rendering immediately. Now.
	 */	
	public void isTracking() 
	{
		setVisibility(VISIBLE);
		setRenderMode(RENDERMODE_CONTINUOUSLY);
		setFocusableInTouchMode(true);
		requestRender();
	}

	
	/**
	 * View.post runs the MapRefreshTask on the UI thread.
	 */
	public void getCenter() 
	{
		post(new MapRefreshTask(this));
	}

	
	/**
	 * The destroyed flag makes repeated calls do nothing. One more render is requested in
	 * continuous mode before nativeOnDestroy, and the mode is then switched to render only on
	 * request.
	 */
	public void destroy() 
	{
		if(!destroyed) 
		{
			drawing = false;
			setRenderMode(RENDERMODE_CONTINUOUSLY);
			requestRender();
			nativeOnDestroy();

			// this disables automatic render request
			setRenderMode(RENDERMODE_WHEN_DIRTY);

			destroyed = true;
			rendererReady = false;

			if(mapSource instanceof CanvasLayer) {
				((CanvasLayer) mapSource).addToCanvas();
			}

		}
	}

	@Override
	public String toString()
	{
		return "GLMap";
	}

	
	
	//===========================================================================================
	// JNI call-backs - wrapper abstraktion && types JNI safe
	//===========================================================================================
	
	public abstract String requestTile(int vh, int hz, long tp);

	/**
	 * Returns the icon bytes, or null after logging when ImageLoader.readBytes throws.
	 */
	public byte[] a(String img_href)
	{
		byte[] byteIcon = null;
		try 
		{
			byteIcon =  ImageLoader.readBytes(img_href, true);
		} 
		catch (Exception ex) 
		{
			AppLog.logErrorWithCause("load byte icon faild", ex);
		}
		return byteIcon;
	}

	/**
	 * Writes a message from the native side to AppLog.
	 */
	public void b(String msg)
	{
		AppLog.writeLine(msg);
	}
	
	public abstract void breakTexTile(int VH, int HZ, int priority);

	public abstract boolean hasHighlight(int def);

	public abstract void setAltitudeTxt(int val);

	public abstract void requestTexTile(int VH, int HZ, int priority);

	public abstract float[] toCoordinate(int VH, int HZ, int priority);

	public abstract int[] toPixel(float x, float y, int priority);

	public abstract void breakTexTileAll();
	/**
	 * This wrapper and the call* methods below are the names registered in callNames; each only
	 * delegates to its abstract counterpart.
	 */
	public void callBreakTexTileAll(){ breakTexTileAll(); }

	public void callBreakTexTile(int VH, int HZ, int priority){ breakTexTile(VH, HZ, priority); }

	
	
	public String callRequestTile(int r1, int r2, long r3){ return requestTile(r1, r2, r3); }

	public boolean callHL(int def){ return hasHighlight(def); }

	public void callSetAltitudeTxt(int val){ setAltitudeTxt(val); }

	public float[] callToCoordinate(int VH, int HZ, int priority){ return toCoordinate(VH, HZ, priority); }

	public int[] callToPixel(float x, float y, int priority){ return toPixel(x, y, priority); }

	public void callRequestTexTile(int VH, int HZ, int priority){ requestTexTile(VH, HZ, priority); }
	

	//===========================================================================================
	// Natives
	//===========================================================================================
	
	public native void nativeDrawIteration(double a_x, double a_y, double a_z, int iteration, int texture_id, int tile_x, int tile_y, int level);

	/**
	 * Gibt die aktuell definierte Kammera hoehe zurueck.
	 */
	public native int nativeGetCameraHeight();
	
	public native float nativeGetLocationLat();
	public native float nativeGetLocationLon();

	public native void nativeInit3D();
	
	/**
	 * setMap calls this with an empty first path and "NO_CACHE" as the tile path.
	 */
	public native void nativeInitAtlas(String tmp_path, int width, int height, int tiles_x, int tiles_y, double z_max, double x_min, double y_min, double x_max, double y_max, int i, int j, String tile_path);
	public native void nativeInitGL(int width, int height, int screen_width, String[] j);
	public native void nativeInitMap(String tmp_path, int width, int height, int tiles_x, int tiles_y, double z_max, double x_min, double y_min, double x_max, double y_max);
    public native void nativeNotifyTile(String requestId, String path);
    public native void nativeOnDestroy();	
	public native void nativeOnPause();
	public native void nativeResize(int w, int h);
	public native void nativeScale(int height);
	
	public native void nativeSetLocationLatLon(float lat, float lon);
	
	public native void nativeSetMode(int mode, int objId);

	public native void nativeSetTouch(
			int touches, int event, int x1, int y1, float x2, float y2, int count);
	
	public native void nativeSetTrack(float[] lats, float[] lons, String[] desc);

	public native void nativeCloseTrack();

	
}
