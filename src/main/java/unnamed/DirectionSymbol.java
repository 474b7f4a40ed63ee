/*
 * Draws a direction marker from five points given relative to a center. The points are offset to
 * the center and rotated about it by the given angle using the shared MapSymbols transform. Two
 * triangles are filled in the given color and two in a fixed color, meeting the fifth point, over
 * an optional round background image. Drawing is framed by ViewTransform.moveTo and flushGraphics,
 * and the caller's color is restored.
 */
package unnamed;

public class DirectionSymbol {
    private int[] points;
    public BitmapImage image;
    private int offset;

    DirectionSymbol(int[] tmp, int offset) {
        this.points = tmp;
        // The background dot is twice the offset across, so drawing it at (tx - offset, ty -
        // offset) centers it on the fifth point.
        this.image = MapSymbols.createDot(offset * 2, -1593835521, 14540253);
        this.offset = offset;
    }

    public void draw(Graphics g, int cx, int cy, double direction, boolean drawBackground, int color) {
        ViewTransform.moveTo(g, cx, cy);
        float[] transformed = new float[this.points.length];
        float[] input = new float[this.points.length];
        int colorBeforeRect = g.getColor();
        for (int i = 0; i < this.points.length; i += 2) {
            transformed[i] = (float) (this.points[i] + cx);
            transformed[i + 1] = (float) (this.points[i + 1] + cy);
        }
        MapSymbols.transform.rotateAndTranslate((float) Math.toRadians(direction), (float) cx, (float) cy);
        MapSymbols.transform.transform(transformed, 0, input, 0, this.points.length / 2);
        // Only a ten-value point array is drawn; with any other length the method just restores
        // the color and flushes.
        if (this.points.length == 10) {
            int x0 = MathUtil.round(input[0]);
            int y0 = MathUtil.round(input[1]);
            int x1 = MathUtil.round(input[2]);
            int y1 = MathUtil.round(input[3]);
            int x2 = MathUtil.round(input[4]);
            int y2 = MathUtil.round(input[5]);
            int x3 = MathUtil.round(input[6]);
            int y3 = MathUtil.round(input[7]);
            int tx = MathUtil.round(input[8]);
            int ty = MathUtil.round(input[9]);
            if (drawBackground) {
                g.drawImage(this.image, tx - this.offset, ty - this.offset, 20);
            }
            g.setColor(10526880);
            g.drawLine(x0, y0, x2, y2);
            g.drawLine(x0, y0, x3, y3);
            g.setColor(color);
            g.fillTriangle(x0, y0, x1, y1, x2, y2);
            g.fillTriangle(x0, y0, x1, y1, x3, y3);
            g.setColor(10526880);
            g.fillTriangle(tx, ty, x1, y1, x2, y2);
            g.fillTriangle(tx, ty, x1, y1, x3, y3);
        }
        g.setColor(colorBeforeRect);
        ViewTransform.flushGraphics(g);
    }
}
