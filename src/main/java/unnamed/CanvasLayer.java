/*
 * Base for a screen drawn as a layer of a shared LayerCanvas. show adds the layer to its canvas,
 * makes the GuiMaster canvas the current view and refreshes. Repaint, refresh and animation
 * requests go to a target that starts as the canvas and becomes a Painter once attachPainter
 * succeeds. paint draws nothing until a painter is stored. Every input handler returns false
 * except keyReleased, which returns true.
 */
package unnamed;

import fendelor.gui.LayerCanvas;
import fendelor.gui.Painter;

public abstract class CanvasLayer implements GameScreen {
	public int backgroundColor = 16777215;
	/**
	 * When false, paintContent draws nothing; a boolean field starts false.
	 */
	public boolean visible;
	private AnimatedView painter;
	/**
	 * Read from the GuiMaster singleton when the layer is constructed; setCanvas can replace it
	 * later without touching target.
	 */
	protected LayerCanvas canvas = GuiMaster.getInstance().canvas;
	/**
	 * Field initializers run in declaration order, so canvas is already set here and target starts
	 * as that same canvas.
	 */
	protected AnimatedView target = canvas;
	/**
	 * Only stored and returned here; nothing in this class reads it.
	 */
	private int zOrder;

	protected CanvasLayer() {
	}

	/**
	 * All later repaintRegion, refresh, requestRepaint, isPaused and isTargetShown calls use this
	 * object without a null check, so it must be non-null before any of them runs. The animation
	 * methods instead skip a null target.
	 */
	public void setTarget(AnimatedView target) {
		this.target = target;
	}

	public void paint(Graphics graphics) {
		// Before attachPainter has stored a visible Painter, painter is null and the call does
		// nothing.
		if (getPainter() != null)
			paintContent(graphics);
	}

	protected void attachPainter() {
		Painter painter = new Painter(this);
		// An invisible Painter is dropped, so painter stays null and target keeps its old value.
		if (painter.isVisible()) {
			this.painter = painter;
			setTarget(painter);
		}
	}

	public boolean isAttached() {
		// Both checks are needed, because the layer can be in a canvas that is not the active one.
		return canvas.isActiveCanvas() && canvas.containsLayer(this);
	}

	@Override
	public void show() {
		addToCanvas();
		// Shows the singleton's canvas, which is this.canvas unless setCanvas replaced it.
		GuiMaster.getDisplay().setCurrentView(GuiMaster.getInstance().canvas);
		refresh();
	}

	@Override
	public void close() {
		// The refresh happens only when the layer was actually removed, so a second close does
		// nothing.
		if (canvas.containsLayer(this)) {
			canvas.removeLayer(this);
			refresh();
		}
	}

	public void removeFromAppCanvas() {
		// Unlike removeFromCanvas, this always uses the singleton's canvas and never refreshes.
		GuiMaster.getInstance().canvas.removeLayer(this);
	}

	@Override
	public boolean keyPressed(int key) {
		return false;
	}

	@Override
	public boolean keyReleased(int key) {
		return true;
	}

	@Override
	public boolean keyRepeated(int key) {
		return false;
	}

	@Override
	public boolean pointerPressed(int x, int y) {
		return false;
	}

	@Override
	public boolean pointerDragged(int x, int y) {
		return false;
	}

	@Override
	public boolean pointerReleased(int x, int y) {
		return false;
	}

	@Override
	public boolean pointersPressed(int x, int y, int width, int height) {
		return false;
	}

	@Override
	public boolean pointersDragged(int x, int y, int width, int height) {
		return false;
	}

	@Override
	public boolean pointersReleased(int x, int y, int width, int height) {
		return false;
	}

	public float getScaleX() {
		return canvas.gestureTracker.getScaleX();
	}

	public float getScaleY() {
		return canvas.gestureTracker.getScaleY();
	}

	public void paintContent(Graphics graphics) {
		// The fill covers the full canvasWidth by canvasHeight area, not a region.
		if (visible) {
			graphics.setColor(backgroundColor);
			graphics.fillRect(0, 0, getWidth(), getHeight());
		}
	}

	public final int getColorAt(int y) {
		return canvas.a(y);
	}

	@Override
	public void relayout() {
	}

	@Override
	public int getHeight() {
		return canvas.canvasHeight;
	}

	@Override
	public int getWidth() {
		return canvas.canvasWidth;
	}

	public void repaintRegion(
			int x, int y, int width, int height) {
		// Skipped while the target's animation is active. refresh and requestRepaint check the
		// same condition, and isPaused reports it.
		if (!target.isAnimationActive())
			target.d(x, y, width, height);
	}

	@Override
	public void refresh() {
		if (!target.isAnimationActive())
			target.i();
	}

	public void requestRepaint() {
		if (!target.isAnimationActive())
			target.h();
	}

	public void setFullScreen(boolean fullScreen) {
		canvas.setFullScreenMode(fullScreen);
	}

	public boolean isTargetShown() {
		return target.isShown();
	}


	public void setCanvas(LayerCanvas canvas) {
		this.canvas = canvas;
	}

	public LayerCanvas getCanvas() {
		return canvas;
	}

	public boolean isPaused() {
		return target.isAnimationActive();
	}

	@Override
	public void setAnimation(Object animation) {
		// Passes this layer along with the animation.
		if (target != null)
			target.setAnimation(animation, this);
	}

	@Override
	public void resetAnimation() {
		if (target != null)
			target.resetAnimation();
	}

	@Override
	public Object getPainter() {
		return painter;
	}

	@Override
	public int getZOrder() {
		return zOrder;
	}

	@Override
	public void setZOrder(int zOrder) {
		this.zOrder = zOrder;
	}

	@Override
	public int getLayerType() {
		return 2;
	}

	public void addToCanvas() {
		canvas.addLayer(this);
	}

	public void removeFromCanvas() {
		canvas.removeLayer(this);
	}

	@Override
	public String toString() {
		return "CanvasLayer";
	}
}
