/*
 * Builds an arrow outline from three points shifted right by the first x, then adds a fourth point
 * between the tip and the points' average. It draws the outline rotated by a heading about the
 * given center using the shared MapSymbols transform. The path is drawn first in the shadow color,
 * then in the pointer color.
 */
package unnamed;

public class NavigationArrow {
    private float[] points;
    private float[] transformed;

    NavigationArrow(int[] tmp) {
        int baseX = tmp[0];
        // Two extra slots hold the added point; for example, 6 input values give 8 floats.
        this.points = new float[(tmp.length + 2)];
        float centroidY = 0.0f;
        float centroidX = 0.0f;
        for (int i = 0; i < tmp.length; i += 2) {
            this.points[i + 0] = (float) (tmp[i + 0] + baseX);
            this.points[i + 1] = (float) tmp[i + 1];
            centroidX += this.points[i + 0];
            centroidY += this.points[i + 1];
        }
        // The extra last point lies halfway between the tip and the centroid
        float gx = (centroidX * 2.0f) / ((float) this.points.length);
        float gy = (centroidY * 2.0f) / ((float) this.points.length);
        this.points[this.points.length - 2] = (gx + this.points[0]) / 2.0f;
        this.points[this.points.length - 1] = (gy + this.points[1]) / 2.0f;
        this.transformed = new float[this.points.length];
    }

    public int getTipX() {
        return (int) this.points[0];
    }

    private static void drawPolygon(Graphics g, int x, int y, float[] pts) {
        PathPainter path = new PathPainter();
        path.moveTo(((int) pts[0]) + x, ((int) pts[1]) + y);
        path.lineTo(((int) pts[2]) + x, ((int) pts[3]) + y);
        path.lineTo(((int) pts[6]) + x, ((int) pts[7]) + y);
        path.lineTo(((int) pts[4]) + x, ((int) pts[5]) + y);
        path.closePath();
        g.setColor(MapSymbols.shadowColor);
        // Line width times pointer scale, truncated; for example, 3 at scale 1.5 gives 4.
        int shift = (int) (((float) MapSymbols.lineWidth) * MapSymbols.scale);
        path.renderWith(g);
        ViewTransform.scaleToInt(g, shift);
        path.drawTo(g);
        g.setColor(MapSymbols.pointerColor);
        ViewTransform.scaleToInt(g, 2);
        path.drawTo(g);
    }

    public void draw(Graphics g, int cx, int cy, double heading) {
        int color = g.getColor();
        // Adds 270 degrees and rotates about the origin; drawPolygon adds the center later.
        MapSymbols.transform.rotateAndTranslate((float) Math.toRadians((270.0d + heading) % 360.0d), 0.0f, 0.0f);
        MapSymbols.transform.transform(this.points, 0, this.transformed, 0, this.transformed.length / 2);
        drawPolygon(g, cx, cy, this.transformed);
        g.setColor(color);
    }
}
