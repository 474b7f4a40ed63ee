/*
 * An Animation that draws the shared cross at the map layer's center on each frame, turning or
 * shifting it by phase. On reset it selects its orientation and applies its map layer's anchor.
 */
package unnamed;

public class MapAnchor extends Animation {
    int anchorId;
    boolean reverse;
    MapLayer2 pointer;
    int posX = 0;
    int angle = 0;
    int angleStep = 0;
    int moveStep = 0;

    public MapAnchor(int speed, int delay) {
        super(0, 0, speed, speed, delay);
        this.flagR = false;
    }

    @Override
    public void paint(Graphics g) {
        super.paint(g);
        MapSymbols.navArrow.draw(g, MapLayer2.halfWidth, MapLayer2.halfHeight, this.posX, this.angle % 360);
        // Animation phase depends on the remaining time
        int ct = remainingTime();
        // Example with reverse false: 20 remaining turns the cross, 26 or more shifts it by
        // moveStep, and 7 or less shifts it back.
        if (ct > 7 && (ct <= 16 || (ct <= 25 && !this.reverse))) {
            this.angle += this.angleStep;
        } else if (ct > 7) {
            this.posX += this.moveStep;
        } else {
            this.posX -= this.moveStep;
        }
    }

    @Override
    public Runnable reset() {
        Runnable r = super.reset();
        Orientation.select(this.anchorId);
        try {
            this.pointer.applyAnchor();
        } catch (Exception e) {
            AppLog.logFailure("Set MapAnchor Error", e);
        }
        return r;
    }
}
