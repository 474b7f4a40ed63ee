/*
 * Paints a translucent background rectangle. Solid mode overlays the colour; otherwise the static
 * enabled switch chooses between pixel drawing and a plain fill. Pixel drawing repeats a cached
 * 8-row strip for short or untiled areas. Tiled areas of 40 rows or more get a graded 16-row tile
 * at the top, a transformed copy at the bottom and a plain fill between.
 */
package unnamed;

public class TiledFill {

    private static boolean enabled = true;
    private static int tileSize = 8;
    private int[] pixels;
    private BitmapImage tileImage;
    private BitmapImage mirroredTile;
    private boolean solid;
    private int left;
    private int top;
    private int width;
    private int height;
    private int color = 0xd0ffffff;
    private boolean tiled;

    public static void setEnabled(boolean enabled) {
        TiledFill.enabled = enabled;
    }

    public TiledFill(boolean b) {
        tiled = b;
    }

    public TiledFill(boolean b, boolean solid) {
        tiled = b;
        this.solid = solid;
    }


    public TiledFill(int left, int top, int width, int height, boolean b) {
        this(b);
        // DeviceInfo flag 64 forces solid mode, in this constructor only.
        if (DeviceInfo.getInstance().hasFlag(64))
            solid = true;
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
    }

    public void setColor(int argb) {
        color = argb;

    }

    private void fillCache(int argb, int w, int h) {
        int tileHeight = tileSize;

        // fillCache and buildTiles share pixels, sized w*8 and w*16, so a change of width or mode
        // reallocates it.
        if (pixels == null || pixels.length != w * tileHeight)
            pixels = new int[w * tileHeight];

        // A strip whose first pixel already has the colour is reused without refilling.
        if (w == 0 || argb == pixels[0])
            return;



        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = argb;
        }


    }

    private void buildTiles(int color, int w, int h) {
        int tileHeight = tileSize * 2;
        if (pixels == null || pixels.length != w * tileHeight)
            pixels = new int[w * tileHeight];

        if (color == pixels[0])
            return;


        for (int i = 0; i < tileSize; i++) for (int j = 0; j < w; j++)
            pixels[i * w + j] = color;

        // alpha step that fades the lower half of the tile
        int step = (0xff000000 - (0xff000000 & color)) >>> 3;
        // Masking keeps only the alpha bits of step*clr. With alpha 0xd0 the step is 0x05e00000,
        // so the eight lower rows rise from alpha 0xd0 to 0xf9.
        for (int i = tileSize, clr = new Integer(0); i < tileHeight; i++, clr++) {
            int angleColor = color + (step * clr & 0xff000000);
            for (int j = 0; j < w; j++)
                pixels[i * w + j] = angleColor;
        }
        tileImage = BitmapImage.fromPixels(pixels, w, tileHeight, true);
        mirroredTile = BitmapImage.transform(tileImage, 0, 0, w, tileHeight, 3);
    }

    public void paint(Graphics g, int x, int y, int w, int h) {



        int saved = g.getColor();
        if (solid) {

            ViewTransform.drawOverlay(g, color);
            g.fillRect(x, y, w, h);

        } else if (enabled) {
            g.setColor(color & 0x00ffffff);
            // Above the top edge, only the visible part is filled, opaque. y = -10 and h = 30 fill
            // 20 rows from 0.
            if (y < 0) {
                int offset = h + y;
                if (offset > 0) {
                    g.setColor(color & 0x00ffffff);
                    g.fillRect(x, 0, w, offset);
                }
                return;
            }

            int tileHeight = tileSize;

            int nTiles = h / tileHeight;
            final int THRESHOLD = 4;
            if (!tiled || nTiles <= THRESHOLD) {
                // Masking with 0xc0ffffff limits the alpha to bits 0xc0, so 0xd0 becomes 0xc0.
                // With h = 30, strips are drawn at 0, 8 and 16, then 6 rows at 24.
                fillCache(color & 0xc0ffffff, w, h);
                int i = 0;
                for (; i < nTiles; i++) {
                    g.drawPixels(pixels, 0, w, x, y + tileHeight * i, w, tileHeight, true);
                }
                int remainer = h % tileHeight;
                if (remainer != 0) {
                    g.drawPixels(pixels, 0, w, x, y + tileHeight * i, w, remainer, true);
                }
            } else {
                buildTiles(color, w, h);
                g.drawImage(tileImage, x, y, 20);
                // With h = 100, the middle fill covers rows 16 to 83 and the bottom tile covers
                // rows 84 to 99.
                g.fillRect(x, y + tileHeight * 2, w, h - tileHeight * 4);
                g.drawImage(mirroredTile, x, y + h - tileHeight * 2, 20);
            }

        } else {

            pixels = null;
            g.setColor(color & 0x00ffffff);
            g.fillRect(x, y, w, h);

        }
        g.setColor(saved);
    }


}
