/*
 * Draws a rotated cross marker. The four arm endpoints are scaled, rotated and moved to the target
 * point using the shared MapSymbols transform. Two lines then join them, with a ring image on the
 * first endpoint and dot images on the other three. The caller's drawing color is restored at the
 * end.
 */
package unnamed;

public class DirectionArrow {
    /**
     * Endpoints as (x, y) pairs: the first arm runs from (30,0) to (-30,0), the second from (0,30)
     * to (0,-30).
     */
    private int[] points = new int[]{30, 0, -30, 0, 0, 30, 0, -30};

    public void draw(Graphics g, int x, int y, int scale, int direction) {
        // Adds 270 degrees before rotating. For example, a direction of 90 gives 360 % 360 = 0, so
        // there is no rotation.
        int dir = (direction + 270) % 360;
        float[] transformed = new float[this.points.length];
        float[] input = new float[this.points.length];
        // The factor is a tenth of scale, so a scale of 10 gives 1.0 and the arms reach 30 pixels.
        float scaledFactor = ((float) scale) * 0.1f;
        for (int i = 0; i < this.points.length; i += 2) {
            transformed[i] = (float) this.points[i];
            transformed[i + 1] = (float) this.points[i + 1];
        }
        int colorBeforeRect = g.getColor();
        // Scale, then rotate, then move the cross to the target position
        MapSymbols.transform.setScale(scaledFactor, scaledFactor);
        // The two arrays swap roles as source and destination at each step, so each step reads the
        // previous result.
        MapSymbols.transform.transform(transformed, 0, input, 0, this.points.length / 2);
        MapSymbols.transform.rotateAndTranslate((float) Math.toRadians(dir), (float) 0, (float) 0);
        MapSymbols.transform.transform(input, 0, transformed, 0, this.points.length / 2);
        MapSymbols.transform.setTranslation((float) x, (float) y);
        MapSymbols.transform.transform(transformed, 0, input, 0, this.points.length / 2);
        g.setColor(MapSymbols.defaultColor);
        int x0 = MathUtil.round(input[0]);
        int y0 = MathUtil.round(input[1]);
        int x1 = MathUtil.round(input[2]);
        int y1 = MathUtil.round(input[3]);
        int x2 = MathUtil.round(input[4]);
        int y2 = MathUtil.round(input[5]);
        int x3 = MathUtil.round(input[6]);
        int y3 = MathUtil.round(input[7]);
        MapSymbols.drawLine(g, x0, y0, x1, y1, MapSymbols.lineWidth);
        MapSymbols.drawLine(g, x2, y2, x3, y3, MapSymbols.lineWidth);
        g.drawImage(MapSymbols.ringImage, x0 - MapSymbols.halfSize, y0 - MapSymbols.halfSize, 20);
        g.drawImage(MapSymbols.dotImage, x1 - MapSymbols.halfSize, y1 - MapSymbols.halfSize, 20);
        g.drawImage(MapSymbols.dotImage, x2 - MapSymbols.halfSize, y2 - MapSymbols.halfSize, 20);
        g.drawImage(MapSymbols.dotImage, x3 - MapSymbols.halfSize, y3 - MapSymbols.halfSize, 20);
        g.setColor(colorBeforeRect);
    }
}
