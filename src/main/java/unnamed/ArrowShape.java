package unnamed;

/**
 * A triangular pointer that turns about a centre, like the compass needle on the reticle ring.
 * Its three corners are given for direction 90 (pointing right, along +x) and are moved out by
 * the offset along that axis. Direction 0 points up.
 */
public class ArrowShape {
    private float[] points;
    private float[] transformed;

    ArrowShape(int offset, int x1, int y1, int x2, int y2, int x3, int y3) {
        // Only x takes the offset: the corners are pushed out along the direction-90 axis, so
        // after the turn they sit offset away from the centre in the pointing direction.
        this.points = new float[]{x1 + offset, y1, x2 + offset, y2, x3 + offset, y3};
        this.transformed = new float[this.points.length];
    }

    /**
     * Fills the pointer in fillColor and outlines it in lineColor, turned to the direction (degrees)
     * about (cx, cy).
     */
    public void draw(Graphics g, int cx, int cy, double direction, int fillColor, int lineColor) {
        int color = g.getColor();
        // The corners are given along +x, so 270 degrees are added to make direction 0 point up.
        MapSymbols.transform.rotateAndTranslate((float) Math.toRadians((270.0d + direction) % 360.0d), 0.0f, 0.0f);
        MapSymbols.transform.transform(this.points, 0, this.transformed, 0, this.points.length / 2);
        // The corners are rounded after the turn, then moved to the centre.
        int x1 = MathUtil.round(this.transformed[0]) + cx;
        int y1 = MathUtil.round(this.transformed[1]) + cy;
        int x2 = MathUtil.round(this.transformed[2]) + cx;
        int y2 = MathUtil.round(this.transformed[3]) + cy;
        int x3 = MathUtil.round(this.transformed[4]) + cx;
        int y3 = MathUtil.round(this.transformed[5]) + cy;
        g.setColor(fillColor);
        g.fillTriangle(x1, y1, x2, y2, x3, y3);
        g.setColor(lineColor);
        g.drawLine(x1, y1, x2, y2);
        g.drawLine(x2, y2, x3, y3);
        g.drawLine(x3, y3, x1, y1);
        // Puts back the caller's colour.
        g.setColor(color);
    }
}
