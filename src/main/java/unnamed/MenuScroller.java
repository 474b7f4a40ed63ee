package unnamed;

/**
 * An {@link Animation animation} scrolling a menu pane.
 */
class MenuScroller extends Animation {

/** Last time the animation was run. */
private long lastTime;

/** The last x position. */
private int lastX;

/** {@code true} unless the canvas was already animating when the next frame was created. */
private boolean auto = true;

/** The scroll offset range to interpolate. */
private IntRange speed;

/** The menu pane that the animation is run on. */
private MenuPane menu;

/**
 * Creates a new instance of MenuScroller.
 *
 * @param menu       The menu pane that this animation is run on.
 * @param x          The x-th pixel position to start at.
 * @param y          The y-th pixel position to start at.
 * @param width      The animation's width in pixels.
 * @param height     The animation's height in pixels.
 * @param duration   The animation's duration.
 * @param mode       The animation mode.
 * @param speedRange The scroll offset range.
 */
public MenuScroller( MenuPane menu, int x, int y, int width, int height, int duration, int mode,
                     IntRange speedRange ) 
{
    // Device flag 16 halves the frame value from 30 to 15.
    super( x, y, width, height,
           DeviceInfo.getInstance().hasFlag(16) ? 15 : 30, 
           duration, mode, true );
    this.speed = speedRange;
    this.menu = menu;
        // Clears the inherited flagR field on every new scroller.
        flagR = false;
    }

/**
 * Creates a new instance of MenuScroller.
 *
 * @param menu       The menu pane that this animation is run on.
 * @param x          The x-th pixel position to start at.
 * @param y          The y-th pixel position to start at.
 * @param width      The animation's width in pixels.
 * @param height     The animation's height in pixels.
 * @param duration   The animation's duration.
 * @param mode       The animation mode.
 */
public MenuScroller( MenuPane menu, int x, int y, int width, int height, int duration, int mode ) {
    this(menu, x, y, width, height, duration, mode, null);
}

/** {@inheritDoc} */
@Override
public void paint( Graphics g ) {
    // When the canvas was already animating, only the bar is painted, not the full frame.
    if (auto)
        super.paint(g);
    else
        menu.drawMenu(g);
    if (speed != null) {
        double t = easedProgress();
        // The offset is driven by the eased progress only when a range is given; drag scrollers
        // set it in dragTo instead.
        menu.scrollOffset = speed.interpolate(t);
    }
    menu.prepare(g);
}

/** {@inheritDoc} */
@Override
public void postPaint( Graphics g ) {
    if (auto && g != null)
        menu.drawMenu(g);
    // Re-activates the menu after painting, undoing the applyActive(false) done when the frame was
    // created.
    menu.applyActive(true);
}

/** {@inheritDoc} */
@Override
public Graphics createNextFrame() {
    auto = !GuiMaster.getInstance().canvas.isAnimating();
    menu.scrolled = true;
    return super.createNextFrame();
}

/** {@inheritDoc} */
@Override
public Graphics createFrame() {
    Graphics g = super.createFrame();
    // Deactivating hides all item layers so they are not captured in the scrolled frame.
    menu.applyActive(false);
    return g;
}

/** {@inheritDoc} */
@Override
public Graphics createBitmapFrame( int width, int height ) {
    Graphics g = super.createBitmapFrame(width,height);
    menu.applyActive(false);
    return g;
}

/** {@inheritDoc} */
@Override
protected boolean isVisibleAllowed() {
    return auto;
}

/** {@inheritDoc} */
@Override
public Runnable reset() {
    Runnable before = super.reset();
    menu.scrolled = false;
    // Positive offsets toggle the page, and a reversed menu with a non-negative offset also
    // toggles; a reversed menu with a negative offset stays reversed at full width.
    if (menu.scrollOffset > 0 || menu.reversed) {
        if (menu.scrollOffset < 0 || !menu.reversed) {
            menu.reversed = !menu.reversed;
            if (menu.reversed)
                menu.scrollOffset = menu.width;
            else
                menu.scrollOffset = 0;
        } else
            menu.scrollOffset = menu.width;
    } else
        menu.scrollOffset = 0; 

    return before;
}

/** {@inheritDoc} */
@Override
public boolean advance() {
    if (mode == 3) {
        // Mode 3 (drag) never expires by itself.
        super.advance();
        alive = true;
        fadingOut = false;
        return true;
    }
    return super.advance();
}

/**
 * Run the animation to a certain drag position.
 *
 * @param dragX x-th pixel position to drag to.
 */
public void dragTo(int dragX) {
    long time = currentTimeMillis();
    menu.scrollOffset = dragX - menu.dragStartX;
    int dx = dragX - lastX;
    // For example, a 7 pixel move gives 49 > 36 and repaints.
    if (time - lastTime > 30 || (dx * dx) > 36)
    {
        // Repaint at most every 30 ms or after a move of more than 6 pixels
        lastTime = time;
        lastX = dragX;
        // Run animation
        run();
    }
}

/** Switches to mode 2, sets the stop flag and runs the animation. */
public void elapsedTime() {
    mode = 2;
    stopRendering = true;
    run();
}

/**
 * Snap the icon onto a point.
 *
 * @param point The point to snap towards.
 */
public void snapTo(int point) {
    int delta = menu.scrollOffset;
    // An offset pointing away from the current page snaps back to 0 instead of to the given point.
    if (menu.scrollOffset < 0 && !menu.reversed ||
        menu.scrollOffset > 0 && menu.reversed)
    {
        point = 0;
        delta = menu.scrollOffset;
    }
    speed = new IntRange(delta, point);
    // The duration equals the remaining distance in pixels.
    setDuration(Math.abs(point - delta), 2);
    run();
}

}
