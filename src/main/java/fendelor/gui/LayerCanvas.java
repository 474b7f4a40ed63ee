package fendelor.gui;

import java.util.Vector;

import android.content.res.Configuration;

import javax.microedition.lcdui.Canvas;

import unnamed.CanvasLayer;
import unnamed.AnimatedView;
import unnamed.Animation;
import unnamed.GuiMaster;
import unnamed.AppLog;
import unnamed.CanvasWrapper;
import unnamed.CommandListener;
import unnamed.FrameLayoutHost;
import unnamed.GameScreen;
import unnamed.Graphics;
import unnamed.Ranked;
import unnamed.ScreenItem;
import unnamed.Segment;

/**
 * LayerCanvas implementiert die gesamte Manipulation mit dem GLOBALS Canvas
 * wie Touchscreen und Rendering
 */
public final class LayerCanvas extends Canvas implements CommandListener,
		Ranked, Runnable, AnimatedView {


	/**
	 * Animation being painted now; cleared when it stops advancing or is no longer alive.
	 */
	protected Animation currentAnimation;


	/**
	 * Last animation handed to setAnimation, kept even before it starts; key events go here while
	 * animating.
	 */
	private Animation pendingAnimation;

	protected boolean animating;
	protected boolean keepLayers;

	protected boolean needsRelayout;
	protected boolean pointerActive;
	public int lastX, lastY;
	private static Segment backCommand = GuiMaster.backCommand;
	private static Segment okCommand = new Segment("Ok", 4, 2);

	private Vector layers;
	
	protected boolean sizeUnset = true;

	/**
	 * Layer that accepted the current pointer press
	 */
	private GameScreen pressedLayer;
	private GameScreen exemptLayer;

	private long lastPointerTime;
	private boolean doubleTap;

	/**
	 * Layer count and touch zone bounds
	 */
	private int layerCount, zoneLeft, zoneRight, zoneTop, zoneBottom;
	public int canvasWidth, canvasHeight;
	public CanvasWrapper gestureTracker;
	/**
	 * Sets up the frame layout, the full screen mode, the layer list,
	 * the canvas size, the touch zones and, without full screen, the commands.
	 */

	public LayerCanvas() {
		if (this instanceof FrameLayoutHost)
			((FrameLayoutHost) this).setFrameLayout(true);
		setFullScreenMode(GuiMaster.fullDisplay);
		layers = new Vector();
		// getWidth may report zero before the canvas is shown, so the device screen size is used
		// instead.
		canvasWidth = getWidth() > 0 ? getWidth() : GuiMaster.getDisplay().getDevice().getScreenWidth(0);
		canvasHeight = getHeight() > 0 ? getHeight() : GuiMaster.getDisplay().getDevice().getScreenHeight(0);
		gestureTracker = new CanvasWrapper(this);
		// With a width of 240, zoneLeft is 80 and zoneRight 160.
		int i3rd = canvasWidth / 3;
		int k3rd = canvasHeight / 3;
		zoneLeft = i3rd;
		zoneRight = i3rd * 2;
		zoneTop = k3rd;
		zoneBottom = k3rd * 2;
		if (!GuiMaster.fullDisplay) {
			setCommandListener(this);
			a(backCommand);
			a(okCommand);
		}

	}

	/**
	 * @inheritDoc
	 */
	@Override
	public boolean isAnimating() {
		if (layers != null && layers.size() > 0) {
			Object op = layers.firstElement();
			if (op instanceof GameScreen)
				return ((GameScreen) op).getPainter() != null;
		}
		return false;
	}

	/**
	 * @inheritDoc
	 */
	@Override
	public void setAnimation(Object animation) {
		setAnimation((Animation)animation, false);
	}

	/**
	 * @inheritDoc
	 */
	@Override
	public void setAnimation(Object animation, GameScreen layer) {
		exemptLayer = layer;
		setAnimation((Animation)animation, false);
	}

	/**
	 * @inheritDoc
	 */
	@Override
	public boolean isVisible() {
		return false;
	}


	/**
	 * Sets a new animation unless it is already the current one or another
	 * animation is in progress. Layers are not removed.
	 * 
	 * @param animation  the new Animation
	 * @param flag  whether the layers are kept as overlay
	 */

	public void setAnimation(Animation animation, boolean flag) {
		// A running animation blocks a new one, but a null animation still passes and cancels the
		// current state.
		if (currentAnimation == animation || (animating && animation != null)) 
			return;
		animating = false;
		currentAnimation = null;
		pendingAnimation = (Animation)animation;
		keepLayers = flag;
		if (animation != null) {
			// Cleared so an animation stopped earlier can render again when reused.
			pendingAnimation.stopRendering = false;
			startAnimation((Animation)animation);
		}
	}

	public Object getPendingAnimation() {
		return pendingAnimation;
	}

	/**
	 * @inheritDoc
	 */
	@Override
	public boolean isAnimationActive() {
		return currentAnimation != null;
	}

	public boolean isOverlay() {
		return keepLayers;
	}

	/**
	 * @inheritDoc
	 */
	@Override
	public void resetAnimation() {
		keepLayers = false;
		if (pendingAnimation != null)
			pendingAnimation.stopRendering();
		if (currentAnimation != null)
			currentAnimation.stopRendering();

	}

	/**
	 * Paints the layers from top to bottom until the exempt layer is reached.
	 * 
	 * @param painter
	 *            the graphics to paint on
	 */
	private void paintLayersBelow(Animation animation, Graphics painter) {
		// Walks from the highest rank down and stops at the exempt layer, so that layer and
		// everything ranked below it stay unpainted.
		for (int i = layers.size() - 1; i >= 0; i--) {
			Object op = layers.elementAt(i);
			if (op instanceof CanvasLayer) {
				CanvasLayer layer = (CanvasLayer) op;
				if (layer == exemptLayer)
					break;
				else
					layer.paintContent(painter);
			}
		}
	}

	/**
	 * Starts the given Animation if it advances: sets this canvas as its
	 * renderer, paints the layers into the animation's next frame and
	 * posts the animation to run.
	 * 
	 * @param animation  the pendingAnimation to be started
	 */

	private void startAnimation(Animation animation) {
		Animation renderer = (Animation) animation;		
		if(renderer != null){
			// An animation that does not advance is never made current or posted.
			if (renderer.advance()) {
				renderer.setRenderer(this);
				Graphics painter = renderer.createNextFrame();
				if (painter != null) {
					a(painter);
					renderer.postPaint(painter);
				}
				// frameCount restarts at zero every time an animation is started.
				currentAnimation = renderer;
				(currentAnimation).frameCount = 0;
				GuiMaster.postRunnable(currentAnimation);
			}
		}
	}

	/**
	 * @inheritDoc
	 */
	@Override
	public void commandAction(Segment c, ScreenItem d) {
		if (c == backCommand)
			b(-7); // cancel
		else
			b(-5); // ok
	}

	/**
	 * @inheritDoc
	 */
	@Override
	public int getViewWidth() {
		return canvasWidth;
	}

	/**
	 * @inheritDoc
	 */
	@Override
	public int getViewHeight() {
		return canvasHeight;
	}

	/**
	 * Recalculates the touch zones and relayouts all layers.
	 */
	public void relayoutLayers() {
		// Must stay in step with the constructor, since the zones depend on the canvas size that d
		// may have changed.
		int i_3rd = canvasWidth / 3, k_3rd = canvasHeight / 3;
		zoneLeft = i_3rd;
		zoneRight = i_3rd * 2;
		zoneTop = k_3rd;
		zoneBottom = k_3rd * 2;
		try {
			for (int i = 0; i < layers.size(); i++)
				((GameScreen) layers.elementAt(i)).relayout();

		} catch (IllegalArgumentException e) {
			throw e;
		} finally {
			// Cleared even when a layer throws, so a failing relayout is not retried on every
			// paint.
			needsRelayout = false;
		}
	}

	
	/**
	 * Repaints the canvas.
	 */
	@Override
	public void run() {
		h();
	}


	/**
	 * Key press: dispatched to the layers from top to bottom, or to the
	 * pending animation while animating.
	 *
	 * @param keyCode event
	 */

	@Override
	protected void b(int keyCode) {
		
		
		
		try {
			if (!animating && layers != null) {
				// Layers are sorted by rank ascending, so the loop offers the key to the top layer
				// first; the first layer that handles it stops the search.
				for (int i2 = layerCount - 1; i2 >= 0; --i2) {
					GameScreen layer = (GameScreen) layers.elementAt(i2);
					if (layer != null && layer.keyPressed(keyCode))
						break;

				}
			}else{
				if(pendingAnimation != null)
					pendingAnimation.onKey(a(keyCode));
			}

			// Any key press writes brightness 2 to the backlight unless it has no control (-1).
			if (GuiMaster.instance != null && GuiMaster.instance.backLight != null)
				if (GuiMaster.instance.backLight.getBrightness() != -1)
					GuiMaster.instance.backLight.writeBrightness(2);
		} catch (final Throwable e) {
			AppLog.logErrorWithCause("key err", e);
		}
	}

	@Override
	protected void c(int keyCode) {
		if (!animating && layers != null) {
			for (int i2 = layerCount - 1; i2 >= 0; --i2) {
				GameScreen layer = (GameScreen) layers.elementAt(i2);
				if (layer.keyReleased(keyCode))
					break;

			}
		}
	}

	protected void keyRepeated(int keyCode) {
		// Ignored during a selection, so zone keys are not fed in while a rectangle is being
		// dragged.
		if (!pointerActive) {
			if (animating == false && layers != null) {
				if (pressedLayer != null)
					pressedLayer.keyRepeated(keyCode);
				else {
					for (int i = layerCount - 1; i >= 0; --i) {
						GameScreen layer = (GameScreen) layers.elementAt(i);
						if (layer.keyRepeated(keyCode))
							break;

					}
				}
			} else if (pendingAnimation != null)
				if (pendingAnimation.onKey(keyCode))
					doubleTap = true;				
		}
	}

	
	
	@Override
	public void a(int startx, int starty, int wi,int hi) {	
		pointerActive = true;
		pressedLayer = null;
		if (layers != null) {
			if (animating == false) {
				for (int i = layerCount - 1; i >= 0; --i) {
					GameScreen layer = (GameScreen) layers.elementAt(i);
					if (layer.pointersPressed(startx, starty, wi, hi)) {
						pressedLayer = layer;
						return;
					}
				}
			} else {
				// While animating, the selection goes to the current animation and no layer sees
				// it.
				if(currentAnimation != null){
					currentAnimation.onClipChanged(startx, starty, wi, hi);
					return;
				}
				for (int i = layerCount - 1; i >= 0; --i) {
					GameScreen layer = (GameScreen) layers.elementAt(i);
					if (layer.pointersPressed(startx, starty, wi, hi)) {
						pressedLayer = layer;
						return;
					}
				}
			}
		}
	}

	@Override
	public void a(int x, int y) {

		handlePointerPress(x, y);

	}
	/**
	 * Handles a pointer press: offers it to the layers from top to bottom
	 * and maps the touched screen zone to a direction key.
	 *
	 * @return whether a layer took the press
	 */
	public boolean handlePointerPress(int x, int y){
		boolean processed = false;
		int direction = 0;
		gestureTracker.pointerPressed(x, y);
		if (!pointerActive) {
			long uptime = System.currentTimeMillis();
			// Two presses under 250 ms apart are a double tap; the second one skips layers and
			// zone keys.
			doubleTap = uptime - lastPointerTime < 250L;
			lastPointerTime = uptime;
			pressedLayer = null;
			if (layers != null) {
				lastX = x;
				lastY = y;
				if (!doubleTap) {
					if (!animating) {
						for (int i = layerCount - 1; i >= 0; --i) {
							GameScreen layer = (GameScreen) layers
									.elementAt(i);
							if (layer.pointerPressed(x, y)) {
								pressedLayer = layer;
								processed = true;
								break;
							}
						}
					} else if (currentAnimation != null) {
						currentAnimation.onPointerPressed(x, y);

					}

					if (GuiMaster.instance != null
							&& GuiMaster.instance.backLight != null
							&& GuiMaster.instance.backLight.getBrightness() != -1)
						GuiMaster.instance.backLight.writeBrightness(2);
					// The comparisons use >= and >, so x equal to a zone bound counts as the
					// middle.
					if (x >= zoneLeft) {
						if (x > zoneRight)
							direction = 5; // the right
						else
							direction = 0; // the middle of the screen
					} else
						direction = 2;// the left;

					// Middle column: y picks top, bottom or centre. Side columns react only in the
					// middle band and return otherwise.
					if (direction == 0) {
						if (y >= zoneTop) {
							if (y > zoneBottom) {
								direction = 6; // the bottom

							} else
								direction = 0;
						} else
							direction = 1; // the top
					} else if (y < zoneTop || y > zoneBottom){
						// side columns only react in the middle band
						return false;
					}

					// The centre cell sends key 8; other cells send their direction code.
					if (direction != 0)
						keyRepeated(direction);
					else
						keyRepeated(8);

				}
			}
		}
		return processed;

	}

	/**
	 * Ends a pointer selection.
	 * 
	 * @param startx   left starting point
	 * @param starty   top starting point
	 * @param wi  width
	 * @param hi  height
	 */
	
	@Override
	public void b(int startx, int starty, int wi,int hi) {
		if (pressedLayer != null)
			pressedLayer.pointersReleased(startx, starty, wi, hi);
		else {
			for (int i = layerCount - 1; i >= 0; --i)
				if (((GameScreen) layers.elementAt(i)).pointersReleased(startx, starty, wi,
						hi))
					break;

		}
		if (animating && currentAnimation != null)			
			currentAnimation.onAreaChanged(startx, starty, wi, hi);		
		if (pointerActive)
			pointerActive = false;
	}
	

	@Override
	public void c(int x, int y) {
		gestureTracker.pointerReleased(x, y);

			if (pointerActive) {
				// A release during a selection ends it with -1 as width and height.
				b(x, y, -1, -1);
				pointerActive = false;
			} else {
				if (!doubleTap) {
					if (pressedLayer != null)
						pressedLayer.pointerReleased(x, y);
					else {
						for (int i = layerCount - 1; i >= 0; --i)
							if (((GameScreen) layers.elementAt(i)).pointerReleased(x, y))
								break;
					}
					if (animating && currentAnimation != null)					
					currentAnimation.onPointerDragged(x, y);
				}
				// Reset after each release so the next press measures its own interval.
				doubleTap = false;
				
			}
		
		
		
		
	
	}
	
	@Override
	public void c(int startx, int starty, int wi,int hi) {
		if (pressedLayer != null)
			pressedLayer.pointersDragged(startx, starty, wi,hi);
		else {
			for (int i = layerCount - 1; i >= 0; --i)
				if (((GameScreen) layers.elementAt(i)).pointersDragged(startx, starty, wi,hi))
					break;

		}
	}

	@Override
	public void b(int x, int y) {
			gestureTracker.pointerDragged(x, y);
		if (pointerActive == false) {

			if (animating && currentAnimation != null
					&& currentAnimation.isAlive()&&
					currentAnimation.isFinished())					
					currentAnimation.onPointerReleased(x, y);
			else {
				if (pressedLayer != null)
					pressedLayer.pointerDragged(x, y);
				else {
					for (int i = layerCount - 1; i >= 0; --i)
						if (((GameScreen) layers.elementAt(i)).pointerDragged(x, y))
							break;
				}
			}
		}
		
	}
	

	@Override
	public void d(final int xx, final int cc) {
		// Any change in orientation counts as a resize, as does a height change of more than 200
		// pixels at the same width; smaller height changes are ignored.
		final boolean resized = canvasWidth == xx && cc > canvasHeight					//inverse bothways
				|| canvasWidth < xx && cc == canvasHeight
				|| canvasWidth < xx && canvasHeight > cc
				|| canvasWidth > xx && canvasHeight < cc
				|| ((canvasWidth == xx)
						&& (Math.abs(canvasHeight - cc) > 200));

		if (sizeUnset || resized) {
			sizeUnset = false;
			needsRelayout = true;
			canvasWidth = xx;		
			canvasHeight = cc;
			// The relayout runs lazily in the next paint through needsRelayout.
			h();
		}
	}

	/**
	 * Repaints unless an animation is running.
	 */
	@Override
	public final void h() {
		// While animating, paints come only from the animation loop or forceRepaint.
		if (!animating)
			super.h();
	}

	@Override
	public final void forceRepaint() {
		super.h();
	}



	/**
	 * HOTPATH. Paints the layers and advances the current animation.
	 * 
	 * @param painter
	 * 
	 */

	@Override
	protected void a(final Graphics painter) {
		if (needsRelayout)
			try {
				relayoutLayers();
			} catch (IllegalArgumentException ie) {
				return;
			}

		if (!animating) {
			for (int i = 0; i < layerCount; ++i) {
				Object point = layers.elementAt(i);
				if (point instanceof CanvasLayer) {
					CanvasLayer dc = (CanvasLayer) point;
					// Layers with their own painter draw themselves and are skipped here.
					if (dc.getPainter() == null)
						dc.paintContent(painter);
				}
			}
		}
		Animation f = currentAnimation;
		if (f != null) {
			int hh = f.getHeight();
			int ww = f.getWidth();
			int yy = f.getY();
			int Cw = painter.getClipWidth();
			int Ch = painter.getClipHeight();
			int Cy = painter.getClipY();
			if (!f.suppressed && hh > 0 && ww > 0 && yy == Cy
					&& hh == Ch && ww != Cw) {
				
			}
			if (f.isAlive()) {
				Runnable next;
				// The last frame clears currentAnimation, so the frame after it paints the layers
				// again.
				if (f.advance()) {
					animating = true;
					next = f.step(painter);
					if (f.flagR)
						paintLayersBelow(f, painter);					
				} else {
					animating = false;
					next = f.drawFrame(painter);
					if (f.flagR)
						paintLayersBelow(f, painter);
					currentAnimation = null;
				}
				if (next != null)
					GuiMaster.postRunnable(next);
			} else {
				// A dead animation gets one full repaint of all layers so no stale frame stays on
				// screen.
				if (animating)
					for (int i = 0; i < layerCount; ++i) {
						Object obj = layers.elementAt(i);
						if (obj instanceof CanvasLayer) {
							CanvasLayer lay = (CanvasLayer) obj;
							lay.paintContent(painter);
						}
					}
				animating = false;
				keepLayers = false;
				currentAnimation = null;
			}
		}
	}

	/**
	 * 
	 * Vector layers contain
	 */

	public boolean containsLayer(final GameScreen layer) {
		return layers != null ? layers.contains(layer) : false;
	}

	public void addLayer(final GameScreen d) {
		if (layers.contains(d) == false) {
			int i, rank;

			rank = d.getRank();
			i = 0;
			boolean j = true;
			// keep the layers sorted by rank
			for (; j != false && i < layerCount; ++i)
				if (((GameScreen) layers.elementAt(i)).getRank() > rank) {
					layers.insertElementAt(d, i);
					j = false;
				}

			if (j) {
				layers.addElement(d);
			}
			layerCount = layers.size();
			if (d instanceof CanvasLayer)
				((CanvasLayer) d).setCanvas(this);
		}
		// The painter is attached even when the layer was already present.
		Object iObj = d.getPainter();
		if (iObj != null && this instanceof FrameLayoutHost)
			((FrameLayoutHost) this).attachPainter(iObj);
	}

	public void removeLayer(final GameScreen d) {
		layers.removeElement(d);
		Object ord = d.getPainter();
		if (ord != null && this instanceof FrameLayoutHost)
			((FrameLayoutHost) this).detachPainter(ord);
		layerCount = layers.size();
	}

	public GameScreen topLayer() {
		// lastElement throws on an empty list; the null check covers only a missing list.
		return layers != null ? (GameScreen) layers.lastElement() : null;
	}

	public void clearLayers() {
		if (layers != null) {
			layers.removeAllElements();
			layerCount = 0;
		}
	}

	/**
	 * Stops the animation and drops every layer; the canvas is not used afterwards.
	 */
	public void dispose() {
		resetAnimation();
		clearLayers();
	}

	/**
	 * The 2.5D view tilts the map with android.graphics.Camera, so it needs that class.
	 */
	public boolean supportsPerspective() {
		try {
			Class.forName("android.graphics.Camera");
			return true;
		} catch (Throwable t) {
			return false;
		}
	}

	/**
	 * Whether the screen reports pointer events (MIDP hasPointerEvents): a touch screen.
	 */
	public boolean isSupported() {
		return getResources().getConfiguration().touchscreen != Configuration.TOUCHSCREEN_NOTOUCH;
	}

	public boolean isActiveCanvas() {
		return GuiMaster.getDisplay().getActiveView() == this;
	}

	/**
	 * @inheritDoc
	 */
	@Override
	public int getRank() {
		return 2;
	}

	/**
	 * @inheritDoc
	 */
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		clearLayers();
	}
}
