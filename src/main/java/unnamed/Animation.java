/*
 * Base for timed frame animations drawn over a view. A constructor stores a target rectangle,
 * padding and a frame interval, and setDuration picks how time is counted: mode 1 counts step
 * calls, mode 2 counts milliseconds from the first step, and other modes keep elapsed time at 0.
 * createNextFrame makes an off-screen image that paint later draws; advance decides whether the
 * animation is still alive, and step paints and then sleeps out the rest of the frame interval.
 * run either asks the renderer to redraw the padded area once (synchronous) or loops advance and
 * step on the calling thread until advance returns false, then resets.
 */
package unnamed;

import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;

public abstract class Animation implements Runnable {
    public BitmapImage frame;
    public boolean alive;
    public boolean suppressed;
    public boolean stopRendering;
    protected AnimatedView renderer;
    protected boolean finished;
    protected int mode;
    /**
     * Elapsed-time counter whose meaning depends on mode: the number of steps in mode 1, and in
     * mode 2 -1 until the first step and the wall-clock start time after it.
     */
    protected long startTime;
    public boolean flagT = true;
    public DecelerateInterpolator decelerator = new DecelerateInterpolator();
    public AccelerateDecelerateInterpolator accelDecelerator = new AccelerateDecelerateInterpolator();
    /**
     * Set by advance when a mode-2 animation first passes its duration; from then on both progress
     * methods return 1.0.
     */
    protected boolean fadingOut = false;

    /**
     * Time the last non-mode-3 step finished, used to throttle frames; getStartTime returns this
     * value, not startTime.
     */
    private long lastFrameMillis = currentTimeMillis();
    protected int offsetX;
    protected int offsetY;
    protected int frameInterval;
    protected int duration;
    /**
     * Margin added on every side: getX and getY move left and up by it, and getWidth and getHeight
     * grow by twice it.
     */
    protected int padding;
    protected boolean synchronous;
    public int frameCount;
    protected int width;
    protected int height;
    protected boolean bitmapFrame;
    public boolean flagR = true;

    public void setRenderer(AnimatedView renderer) {
        this.renderer = renderer;
    }

    /**
     * No padding, zero duration, mode 1 and synchronous.
     */
    public Animation(int x, int y, int width, int height, int frameInterval) {
        this(x, y, width, height, 0, frameInterval, 0, 1, true);
    }

    public Animation(int x, int y, int width, int height, int frameInterval, int duration, int mode, boolean synchronous) {
        this(x, y, width, height, 0, frameInterval, duration, mode, synchronous);
    }

    public Animation(int x, int y, int width, int height, int padding, int frameInterval, int duration, int mode, boolean synchronous) {
        this.offsetX = x;
        this.offsetY = y;
        this.width = width;
        this.height = height;
        this.padding = padding;
        this.frameInterval = frameInterval;
        this.synchronous = synchronous;
        this.setDuration(duration, mode);
    }

    /**
     * Returns this so drawFrame can hand the animation back as a Runnable.
     */
    public Runnable reset() {
        frameCount = 0;
        frame = null;
        alive = false;
        return this;
    }

    /**
     * Paints once and then resets, so the frame image is dropped, frameCount becomes 0 and alive
     * becomes false.
     */
    public Runnable drawFrame(Graphics g) {
        try {
            paint(g);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Runnable r = reset();
        return r;
    }

    public boolean isAlive() {
        return alive;
    }

    public void stopRendering() {
        stopRendering = true;
    }

    public void setDuration(int duration, int mode) {
        this.mode = mode;
        // Mode 2 sets -1 instead, so the first step records the real start time.
        startTime = 0L;
        if(mode == 2) {
            this.duration = duration;

            startTime = -1L;
        } else {
            this.duration = duration;
        }

    }

    public static final long currentTimeMillis() {
        return AnimationUtils.currentAnimationTimeMillis();
    }

    public long getStartTime() {
        return lastFrameMillis;
    }

    /**
     * Returns this, or null in mode 3. frameCount drops here and run raises it after each call, so
     * in the run loop it stays between 0 and 1.
     */
    public Runnable step(Graphics g) {
        Animation actualItem = this;
        if(frameCount > 0) {
            --frameCount;
        }
        long now;
        if(mode == 1) {
            ++startTime;
        } else if(mode == 2 && startTime < 0L ) {
            startTime = currentTimeMillis();
       }

        if(mode == 3) {
            try {
                paint(g);
            } catch (Exception e) {
                e.printStackTrace();
            }

            actualItem = null;
        } else {
            try {
                paint(g);
            } catch (Exception e) {
                e.printStackTrace();
            }

            now = currentTimeMillis();

            long elapsedTime = now - lastFrameMillis;
            // Remaining sleep time: with frameInterval 40 and 15 ms spent since the last frame, it
            // sleeps 25 ms; a frame that took 40 ms or more does not sleep.
            long interFrameInterval = (long) frameInterval - (now - lastFrameMillis);

            if(interFrameInterval > 0L) {
                try {
                    Thread.sleep(interFrameInterval);
                } catch (Exception e) {
                }
            }

            // Read again after sleeping, so the next interval is measured from the end of this
            // frame.
            lastFrameMillis = currentTimeMillis();
        }

        return actualItem;
    }

    public Graphics createNextFrame() {
        Graphics actualGraphics = null;
        // Returns null while the renderer is animating. When the backlight is required, the frame
        // is a bitmap of the whole view drawn at 0,0; otherwise it is just the padded rectangle.
        if(!renderer.isAnimating()) {
            actualGraphics = GuiMaster.isBacklightRequired() ? createBitmapFrame(renderer.getViewWidth(), renderer.getViewHeight()) : createFrame();
        }
        return actualGraphics;
    }

    public Graphics createFrame() {
        Graphics actualGraphics = null;
        bitmapFrame = false;
        if(width != 0 && height != 0 && isVisibleAllowed()) {
            frame = TransparentLayer.createImage(width+padding*2, height + padding*2, false);
            actualGraphics = frame.getCanvas();
            // Shifts drawing so view coordinates land in the image: with offsetX 50 and padding 4,
            // x 46 maps to image x 0. The canvas origin values are subtracted as well.
            actualGraphics.translate(-(offsetX -padding) - actualGraphics.getOriginX(), -(offsetY -padding) - actualGraphics.getOriginY());
        }

        return actualGraphics;
    }

    public Graphics createBitmapFrame(int width, int height) {
        Graphics actualGraphics = null;
        bitmapFrame = true;
        if(width != 0 && height != 0 && isVisibleAllowed()) {
            frame = TransparentLayer.createImage(width, height, false);
            actualGraphics = frame.getCanvas();
        }

        return actualGraphics;
    }

    private int elapsedTime() {
        // In mode 2 this is 0 before the first step and milliseconds since the start after it; in
        // other modes it is the startTime counter cast to int.
        return mode == 2 ? (startTime < 0L ? 0: (int)(currentTimeMillis() - startTime)) : (int) startTime;

    }

    public int remainingTime() {
        return duration - elapsedTime();
    }

    public float interpolateAccel(float progress) {
        return this.accelDecelerator.getInterpolation(progress);
    }

    public float interpolateDecel(float progress) {
        return this.decelerator.getInterpolation(progress);
    }

    private static double easeInOut(double interpolation) {
        // Cosine ease: t 0 gives 0, t 0.5 gives 0.5 and t 1 gives 1, with slow change near both
        // ends.
        return (Math.cos(-Math.PI + Math.PI * interpolation * 1.0D) + 1.0D) / 2.0D;
    }

    public double easedProgress() {
        return this.fadingOut ? 1.0D : easeInOut(this.linearProgress());
    }

    public double linearProgress() {
        if (this.fadingOut) {
            return 1.0D;
        } else {
            // Example: 300 elapsed of a 1200 duration gives 0.25; values past the duration are
            // capped at 1.0.
            double progress = (double)this.elapsedTime() / (double)this.duration;
            if (progress > 1.0D) {
                progress = 1.0D;
            }

            return progress;
        }
    }

    public boolean advance() {
        boolean activeAlive = true;
        // Once stopRendering is set, advance always returns false.
        if(stopRendering) {
            alive = false;
            activeAlive = alive;
        } else {
            boolean isAlive = this.elapsedTime() < this.duration;
            // In mode 2, the first call past the duration only sets fadingOut and keeps alive
            // true. This gives one more frame at full progress before the next call returns false.
            if(!isAlive && !this.fadingOut && mode == 2) {
                this.fadingOut = true;
            } else {
                activeAlive = isAlive;
            }

            alive = activeAlive;
        }

        return activeAlive;
    }

    public void paint(Graphics g) {
            if(g != null && frame != null) {
                if(bitmapFrame) {
                    // Bitmap frames cover the whole view, so they are drawn at 0,0; other frames
                    // are drawn at the padded top-left.
                    g.drawImage(frame, 0, 0, 0);
                } else {
                    g.drawImage(frame, offsetX -padding, offsetY - padding, 0);
                }
            }

    }

    public void postPaint(Graphics g) {
    }

    public int getX() {
        return offsetX -padding;
    }

    public int getY() {
        return offsetY - padding;
    }

    public int getWidth() {
        return width + padding*2;
    }

    public int getHeight() {
        return height+padding*2;
    }

    @Override
    public void run() {
        if(renderer != null) {
            int absX = getX();
            int absY = getY();
            int absWidth = getWidth();
            int absHeight = getHeight();
            if(synchronous) {
                // Calls renderer.d with the padded rectangle only when not suppressed, alive and
                // at a non-negative position with a positive size; otherwise it forces a full
                // repaint.
                if(!suppressed && absX >= 0 && absY >= 0 && absWidth > 0 && absHeight > 0 && alive) {
                    renderer.d(absX, absY, absWidth, absHeight);
                } else {
                    renderer.forceRepaint();
                }

                ++frameCount;
            } else {
                // Passes null graphics, so paint draws nothing; this loop only advances time and
                // sleeps between frames.
                while(advance()) {
                    step((Graphics)null);
                    ++frameCount;
                }

                reset();
            }
        }
    }

    public void onPointerPressed(int x, int y) {
    }

    public void onPointerDragged(int x, int y) {
    }

    public void onPointerReleased(int x, int y) {
    }

    public void onClipChanged(int x, int y, int width, int height) {

    }

    public void onAreaChanged(int x, int y, int width, int height) {
    }

    protected void onLayoutChanged(int x, int y, int width, int height) {
    }

    public boolean onKey(int keyCode) {
        return false;
    }

    protected boolean isVisibleAllowed() {
        return true;
    }

    public boolean isFinished() {
        return this.finished;
    }

    @Override
    public String toString() {
        return "Alive = " + alive + "mStopRendering = " + stopRendering;
    }
}
