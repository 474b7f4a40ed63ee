/*
 * Animates horizontal paging of a StatisticPager by copying a window of the owner's pageBuffer,
 * shifted by scrollDelta. trackDrag follows the finger relative to owner.touchX. elapsedTime
 * builds an IntRange from the current offset to a settle target and runs the animation, and paint
 * interpolates along that range. When the animation resets, the page index moves one step in the
 * drag direction and owner.scrolling is cleared. StatisticPager passes itself as both page and
 * owner.
 */
package unnamed;

public class PageFlingAnimation extends Animation {
    final StatisticPager page;
    private int scrollDelta = 0;
    private long lastTime = 0L;
    private long currentTime = 0L;
    private int lastY = -1;
    private boolean ignoreMove = false;
    private IntRange scrollCurve = null;
    private StatisticPager owner = null;

    public PageFlingAnimation(StatisticPager page, StatisticPager owner, int left, int top, int width, int height, int timeout, int resolution) {
        super(left, top, width, height, DeviceInfo.getInstance().hasFlag(16) ? 15 : 30, timeout, resolution, true);
        this.page = page;
        this.owner = owner;
        this.flagR = false;
        this.finished = true;
        this.ignoreMove = false;
    }

    @Override
    public boolean advance() {
        boolean ret = true;
        // In mode 3 the result of super.advance() is ignored and the animation is forced alive and
        // not fading, so this returns true.
        if (this.mode == 3) {
            super.advance();
            this.alive = true;
            this.fadingOut = false;
        } else
            ret = super.advance();
        return ret;
    }

    @Override
    protected boolean isVisibleAllowed() {
        return false;
    }

    @Override
    public void paint(Graphics graphics) {
        if (this.scrollCurve != null) {
            double t = this.easedProgress();
            this.scrollDelta = this.scrollCurve.interpolate(t);
        }

        // A negative scrollDelta, from a leftward drag, moves the source window right and reveals
        // the next page.
        graphics.drawRegion(this.owner.pageBuffer, this.page.pagePositions[this.page.currentPage] - this.scrollDelta,
                0, this.owner.area.width, this.page.area.height, 0,
                this.owner.area.left, this.owner.area.top, 20);
    }

    @Override
    public Runnable reset() {
        Runnable ret = super.reset();
        // Commits the page change in the drag direction, bounded by the first and last page, and
        // publishes it as not user-initiated.
        if (this.scrollDelta < 0 && this.owner.currentPage < this.owner.pageCount - 1) {
            ++this.page.currentPage;
            this.page.updateScroller(false);
        } else if (this.scrollDelta > 0 && this.owner.currentPage > 0) {
            --this.page.currentPage;
            this.page.updateScroller(false);
        }

        this.owner.scrolling = false;
        return ret;
    }

    public void trackDrag(int toX) {
        this.currentTime = Animation.currentTimeMillis();
        this.scrollDelta = toX - this.owner.touchX;
        int d = toX - this.lastY;
        // Repaints only when more than 30 ms have passed or the finger has moved more than 6 px
        // since the last repaint.
        if (this.currentTime - this.lastTime > 30L || d * d > 36) {
            this.lastTime = this.currentTime;
            this.lastY = toX;
            this.run();
        }
    }

    public void elapsedTime() {
        int fromX = this.scrollDelta;
        int targetOffset = 0;
        if (this.scrollDelta < 0 && this.owner.currentPage < this.owner.pageCount - 1) {
            targetOffset = 0 - this.owner.area.width;
            int nextX = this.owner.startOffset + (this.owner.currentPage + 1) * this.owner.area.width;
            // Example with width 480, startOffset 480, endOffset 1200 and page 0: nextX is 960,
            // which reaches past 1210 yet starts before 1190, so the target becomes -240 and only
            // the partial last page slides in.
            if (nextX + this.owner.area.width >= this.owner.endOffset + 10 && nextX < this.page.endOffset - 10) {
                targetOffset = 0 - (this.owner.endOffset - nextX);
            }
        } else if (this.scrollDelta > 0 && this.owner.currentPage > 0) {
            targetOffset = 0 + this.owner.area.width;
            int nextX = (this.owner.currentPage + 1) * this.owner.area.width;
            if (nextX + this.owner.area.width >= this.owner.endOffset + 10 && nextX < this.page.endOffset - 10) {
                targetOffset = 0 + (this.owner.endOffset - nextX);
            }
        }

        this.scrollCurve = new IntRange(fromX, targetOffset);
        // Receives the pixel distance still to travel.
        this.setDuration(Math.abs(targetOffset - fromX), 2);
        this.run();
    }

    @Override
    public void onPointerPressed(int x, int y) {
    }

    @Override
    public void onPointerReleased(int x, int y) {
        if (this.page.area.top <= y && y <= this.page.area.bottom || this.ignoreMove) {
            if (!this.ignoreMove) {
                this.trackDrag(x);
            }
        } else {
            // A release outside the pager's vertical band clears pressed and sets ignoreMove, so
            // later in-band releases stop tracking, and then starts the settle.
            this.owner.pressed = false;
            this.ignoreMove = true;
            this.elapsedTime();
        }

    }

    @Override
    public void onPointerDragged(int x, int y) {
        this.elapsedTime();
    }
}
