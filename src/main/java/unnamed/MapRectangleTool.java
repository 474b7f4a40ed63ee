/*
 * A map layer that picks a rectangular area from two corner points. A drag that stays within 6
 * pixels of its press acts as a tap. The first two taps set the corners, and later taps move the
 * nearer corner. Each tap recomputes whether the corners are too far apart and shows a hint.
 * prepare draws the corner discs and the filled rectangle relative to the screen origin.
 */
package unnamed;

public class MapRectangleTool extends MapLayer2 {
    private int startY;
    /**
     * Counts corners set so far: 0, 1, then 2, where it stays. setActive(false) resets it to 0 but
     * keeps the stored points.
     */
    private int pointCount;
    private GeoPoint2 firstPoint;
    private GeoPoint2 secondPoint;
    private boolean dragging;
    /**
     * True when GeoMath.distance between the corners exceeds 2500.0. It chooses both the fill
     * color and the hint text.
     */
    private boolean tooLarge;
    private int startX;

    @Override
    public boolean prepare(Graphics g) {
        // Nothing is drawn without a map or a first corner. The method returns true in every case.
        if (this.currentMap == null || this.firstPoint == null || this.pointCount <= 0) {
            return true;
        }
        int[] xy1 = this.currentMap.toXy(this.firstPoint);
        int centerX = getScreenX();
        int centerY = getScreenY();
        // Map pixel coordinates become screen-relative by subtracting the origin from getScreenX
        // and getScreenY.
        int x1 = xy1[0] - centerX;
        int y1 = xy1[1] - centerY;
        int initColor = g.getColor();
        if (this.secondPoint != null && this.pointCount > 1) {
            int[] xy2 = this.currentMap.toXy(this.secondPoint);
            int x2 = xy2[0] - centerX;
            int y2 = xy2[1] - centerY;
            g.setColor(0xc0000000 | GuiMaster.primaryColor);
            int minX = x1 < x2 ? x1 : x2;
            int minY = y1 < y2 ? y1 : y2;
            int width = MathUtil.abs(x1 - x2);
            int height = MathUtil.abs(y1 - y2);
            g.setColor(-1059004192);
            // A band 3 pixels wider on every side is filled first, then the rectangle itself on
            // top.
            g.fillRect(minX - 3, minY - 3, width + 6, height + 6);
            if (this.tooLarge) {
                g.setColor(-1862336512);
            } else {
                g.setColor(0x90000000 | GuiMaster.primaryColor);
            }
            g.fillRect(minX, minY, width, height);
            ViewTransform.setAntiAliasFlag(g, true);
            g.setColor(-1059004192);
            // Each corner gets a 30-pixel disc, topped by a 20-pixel disc in the primary color,
            // both centered on the corner.
            g.fillArc(x1 - 15, y1 - 15, 30, 30, 360, 360);
            g.fillArc(x2 - 15, y2 - 15, 30, 30, 360, 360);
            g.setColor(0x90000000 | GuiMaster.primaryColor);
            g.fillArc(x1 - 10, y1 - 10, 20, 20, 360, 360);
            g.fillArc(x2 - 10, y2 - 10, 20, 20, 360, 360);
        } else {
            // With only one corner set, just its pair of discs is drawn.
            ViewTransform.setAntiAliasFlag(g, true);
            g.setColor(-1059004192);
            g.fillArc(x1 - 15, y1 - 15, 30, 30, 360, 360);
            g.setColor(0x90000000 | GuiMaster.primaryColor);
            g.fillArc(x1 - 10, y1 - 10, 20, 20, 360, 360);
        }
        ViewTransform.setAntiAliasFlag(g, false);
        g.setColor(initColor);
        return true;
    }

    @Override
    public boolean handlePress(int x, int y) {
        // Records the press point and arms the tap check used by handleDrag and handleRelease.
        this.startX = x;
        this.startY = y;
        this.dragging = true;
        return false;
    }

    @Override
    public boolean handleRelease(int x, int y) {
        // A release more than 6 pixels from the press disarms the tap.
        if (this.dragging && !MathUtil.withinDistance(x, y, this.startX, this.startY, 6)) {
            this.dragging = false;
        }
        return false;
    }

    @Override
    public boolean handleDrag(int x, int y) {
        // Acts only while armed, with a map, and with the pointer still within 6 of the press.
        // Otherwise it disarms and returns false.
        if (this.dragging && this.currentMap != null && MathUtil.withinDistance(x, y, this.startX, this.startY, 6)) {
            // Adding the screen origin turns pointer coordinates into map pixels, the reverse of
            // the step in prepare.
            int PX = getScreenX() + x;
            int PY = getScreenY() + y;
            ViewTransform.quit();
            if (this.pointCount == 0) {
                this.firstPoint = this.currentMap.toGeo(PX, PY);
                showHint("Zweiten Punkt f\u00fcr den Download-Bereich w\u00e4hlen.");
                this.pointCount++;
            } else if (this.pointCount == 1) {
                this.secondPoint = this.currentMap.toGeo(PX, PY);
                boolean z = GeoMath.distance(this.firstPoint, this.secondPoint) > 2500.0d;
                this.tooLarge = z;
                if (z) {
                    showHint("Download-Bereich f\u00fcr Serverkapazit\u00e4t zu gro\u00df (max 50x50km)!");
                } else {
                    showHint("Punkte f\u00fcr den Download-Bereich \u00e4ndern oder \u00fcber das Menu speichern.");
                }
                this.pointCount++;
            } else {
                // Move whichever corner is closer to the tapped position
                int[] xy = this.currentMap.toXy(this.firstPoint);
                int x1 = xy[0];
                int y1 = xy[1];
                int[] xy2 = this.currentMap.toXy(this.secondPoint);
                int x2 = xy2[0];
                int y2 = xy2[1];
                // Squared distances need no square root. On a tie, the second corner moves.
                if (MathUtil.squaredDistance(PX, PY, x1, y1) < MathUtil.squaredDistance(PX, PY, x2, y2)) {
                    this.firstPoint = this.currentMap.toGeo(PX, PY);
                } else {
                    this.secondPoint = this.currentMap.toGeo(PX, PY);
                }
                boolean z2 = GeoMath.distance(this.firstPoint, this.secondPoint) > 2500.0d;
                this.tooLarge = z2;
                if (z2) {
                    showHint("Download-Bereich f\u00fcr Serverkapazit\u00e4t zu gro\u00df (max 50x50km)!");
                } else {
                    showHint("Punkte f\u00fcr den Download-Bereich \u00e4ndern oder \u00fcber das Menu speichern.");
                }
            }
            return true;
        }
        this.dragging = false;
        return false;
    }

    @Override
    public void applyAnchor() {
    }

    public GeoPoint2 getFirstPoint() {
        return this.firstPoint;
    }

    public GeoPoint2 getSecondPoint() {
        return this.secondPoint;
    }

    public boolean isTooLarge() {
        return this.tooLarge;
    }

    @Override
    public String toString() {
        return "MapRectangle";
    }

    @Override
    public boolean isInteractive() {
        return true;
    }

    @Override
    public void setActive(boolean active) {
        super.setActive(active);
        if (!active) {
            this.dragging = false;
            this.pointCount = 0;
            showHint((String) null);
            return;
        }
        showHint("Ersten Punkt f\u00fcr den Download-Bereich w\u00e4hlen.");
    }

    public void showHint(String msg) {
    }
}
