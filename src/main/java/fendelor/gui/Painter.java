/*
 * Draws one CanvasLayer, or an Animation in its place, onto an Android SurfaceView. Every redraw
 * path (the surface callbacks, redrawAll, setDirtyRect, and requestRedraw through a posted run)
 * ends in drawToSurface, which locks the surface, calls onDraw and posts the result. onDraw keeps
 * one Graphics wrapper, retargets it to each locked canvas, and either steps the live animation or
 * paints the root layer. setAnimation and showContent pass the animation to SetContentTask and
 * AnimationTask objects instead of storing it; the static helpers at the end expose the private
 * field and showContent outside the class.
 */
package fendelor.gui;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import javax.microedition.midlet.MIDlet;

import unnamed.AnimatedView;
import unnamed.Animation;
import unnamed.GuiMaster;
import unnamed.CanvasLayer;
import unnamed.SetBoundsTask;
import unnamed.GameScreen;
import unnamed.Graphics;
import unnamed.Ranked;
import unnamed.ScreenManager;
import unnamed.SetContentTask;
import unnamed.AnimationTask;
import unnamed.TaskExecutor;

/**
 * Surface JAVAME proxy. Mainly draws what ever is there to draw.
 */
public class Painter extends SurfaceView  implements
SurfaceHolder.Callback, Ranked, Runnable,AnimatedView{
	private Graphics canvasGraphics;
	/**
	 * Stays false until the holder reports the surface created or changed; drawToSurface does
	 * nothing before then.
	 */
	private boolean surfaceReady;

	private SurfaceHolder surfaceHolder;
	private CanvasLayer rootLayer;
	/**
	 * @see unnamed.AnimatedView
	 */
	private  Animation animation;


	int pendingFrames = 0;
	/**
	 * Set for the duration of drawToSurface; it blocks a nested draw and makes requestRedraw skip
	 * posting.
	 */
	boolean isDrawing;

	/**
	 *
	 * @param layer  the layer painted on this surface
	 */
	public Painter(CanvasLayer layer) {
		super(MIDlet.a());
		surfaceHolder = getHolder();
		// Registering here makes the holder call surfaceCreated and surfaceChanged, which are what
		// first set surfaceReady.
		surfaceHolder.addCallback(this);
		setFocusable(true);
		setFocusableInTouchMode(true);
		rootLayer = layer;
	}
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		surfaceHolder = holder;
		surfaceHolder.addCallback(this);
		surfaceReady = true;
		// The whole surface is drawn as soon as it exists.
		drawToSurface((Rect) null);
	}
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		surfaceHolder = holder;
		surfaceHolder.addCallback(this);
		surfaceReady = true;
		drawToSurface((Rect) null);
	}
	public boolean handleKeyEvent(int keyCode) {
		return false;
	}

	/**
	 * A null rect locks the whole surface, otherwise only that region; the finally block posts the
	 * canvas and clears isDrawing even if onDraw throws.
	 */
	private void drawToSurface(Rect rect) {
		if (isDrawing || !surfaceReady)
			return;
		isDrawing = true;
		Canvas canvas = null;
		try {
			if (rect != null) {
				canvas = surfaceHolder.lockCanvas(rect);

			} else {
				canvas = surfaceHolder.lockCanvas();
			}
			if (canvas != null) {
				onDraw(canvas);
			}
		} finally {
			if (canvas != null) {
				surfaceHolder.unlockCanvasAndPost(canvas);

			}
			isDrawing = false;
		}
	}
	@Override
	protected void onDraw(Canvas canvas) {
		// The wrapper is built once and then pointed at each newly locked canvas and the current
		// size, so its clip rect carries over between draws; redrawAll and setDirtyRect set that
		// clip first.
		if (canvasGraphics == null) {
			canvasGraphics = new Graphics(canvas, getWidth(), getHeight());
		} else {
			canvasGraphics.canvas = canvas;
			canvasGraphics.width = getWidth();
			canvasGraphics.height = getHeight();
		}
		canvasGraphics.setColor(0xffffff);
		if (animation != null
				&& animation.alive) {
			// While advance returns true a step is drawn; once it returns false, the Runnable from
			// drawFrame goes to TaskExecutor with 1111.
			if(animation.advance())
				animation.step(canvasGraphics);
			else
				TaskExecutor.execute(animation.drawFrame(canvasGraphics),
					1111);
		} else
			paintLayer(canvasGraphics);
	}
	public void redrawAll() {
		// Nothing is drawn until ScreenManager has a UI thread.
		if (ScreenManager.instance == null || ScreenManager.instance.uiThread== null)
			return;
		if (canvasGraphics != null) {
			// Resets the clip to the full view so a previous dirty rect does not limit this draw.
			canvasGraphics.clip.left = 0;
			canvasGraphics.clip.top = 0;
			canvasGraphics.clip.right = getWidth();
			canvasGraphics.clip.bottom = getHeight();
		}
		drawToSurface((Rect) null);
	}
	public void setDirtyRect(int x, int y, int width, int height) {
		if (ScreenManager.instance == null || ScreenManager.instance.uiThread== null)
			return;
		int s_width = getWidth();
		int s_height = getHeight();
		// Only the far edges are clamped to the view: x 300 with width 100 on a 320-wide view
		// gives right 320; a negative x or y is kept as is.
		int x1 = x + width;
		int y1 = y + height;
		if (x1 > s_width)
			x1 = s_width;
		if (y1 > s_height)
			y1 = s_height;
		if (canvasGraphics != null) {
			canvasGraphics.clip.left = x;
			canvasGraphics.clip.top = y;
			canvasGraphics.clip.right = x1;
			canvasGraphics.clip.bottom = y1;
		}
		// Before the first onDraw the wrapper is null, so the whole surface is drawn.
		drawToSurface(canvasGraphics != null ? canvasGraphics.clip : (Rect) null);
	}
	@Override
	public String toString() {
		return "2DPainter";
	}
	public void paintLayer(Graphics canvas) {
		rootLayer.paint(canvas);
	}
	/**
	 * @see unnamed.Ranked
	 */
	@Override
	public int getRank() {
		// The rank follows the root layer's z-order.
		return rootLayer.getZOrder();
	}
	/**
	 * @see unnamed.AnimatedView
	 */
	@Override
	public boolean isVisible() {
		return true;
	}
	@Override
	public void setAnimation(Object na,GameScreen layer) {
		setAnimation(na);
	}
	/**
	 * @see unnamed.AnimatedView
	 */
	@Override
	public void setAnimation(Object na) {

		// The animation is not stored here; a SetContentTask built from this view and the object
		// is posted.
		GuiMaster.postRunnable(new SetContentTask(this,na));
	}
	private void showContent(Object animation){
		// A null animation first stops the current one; the AnimationTask is executed in both
		// cases.
		if(animation == null)
			resetAnimation();
		TaskExecutor.execute(new AnimationTask(this,animation, this),1111);

	}
	@Override
	public void resetAnimation() {

		Animation f = animation;
		if (f != null)
			((Animation)f).stopRendering();
	}
	@Override
	public boolean isAnimationActive() {
		Animation frame = animation;
		// Active only while the animation is alive and not stopped; h, d and i check this and do
		// nothing meanwhile.
		return frame != null  && frame.alive
				&& !frame.stopRendering;

	}
	@Override
	public void run() {
		redrawAll();
	}
	public void requestRedraw() {
		// While a draw is under way no run is posted; otherwise run later calls redrawAll.
		if (!isDrawing)
			GuiMaster.postRunnable(this);
	}
	/**
	 * @see unnamed.AnimatedView
	 */
	@Override
	public boolean isAnimating() {
		return false;
	}
	/**
	 * @see unnamed.AnimatedView
	 */
	@Override
	public int getViewWidth() {
		return getWidth();
	}
	/**
	 * @see unnamed.AnimatedView
	 */
	@Override
	public int getViewHeight() {
		return getHeight();
	}
	/**
	 * @see unnamed.AnimatedView
	 */
	@Override
	public void forceRepaint() {
		redrawAll();
	}
	/**
	 * @see unnamed.AnimatedView
	 */
	@Override
	public void h() {
		// Unlike forceRepaint, which redraws at once, this only posts a redraw and only without an
		// active animation.
		if (!isAnimationActive())
			requestRedraw();
	}
	/**
	 * @see unnamed.AnimatedView
	 */
	@Override
	public void d(final int x, final int y, final int w, final int h) {
		if (!isAnimationActive())
			GuiMaster.postRunnable(new SetBoundsTask(this,x, y, w, h));
	}
	/**
	 * @see unnamed.AnimatedView
	 */
	@Override
	public void i() {
		if (!isAnimationActive())
			redrawAll();
	}
	/**
	 * These static helpers let code outside the class read or set the private animation field and
	 * call showContent; assignAnimation returns the value it stored.
	 */
	public static Animation getAnimation(Painter painter) {
		return painter.animation;
	}
	public static void showContentOf(Painter painter,Object m) {
		painter.showContent(m);
	}
	public static Animation assignAnimation(Painter painter, Animation animation) {
		painter.animation = animation;
		return animation;
	}
}
