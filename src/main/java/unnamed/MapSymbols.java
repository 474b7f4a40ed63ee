/*
 * Holds shared map-symbol drawing resources as static state: images, navigation shapes, colors,
 * pen sizes and the AffineTransform that the shape classes reuse. init registers five settings
 * with this object as listener and reads each once through onMessage. It then creates the
 * transform and builds the resources for the screen mode; release drops them all. The mode selects
 * one of three builders that size images, shapes and radii. A pointer size change rebuilds through
 * applyMode.
 */
package unnamed;

public class MapSymbols implements TextListener {
    private static MapSymbols instance;
    /**
     * Created in init and nulled in release. applyMode does nothing while it is null, so the
     * builders run only after init.
     */
    static AffineTransform transform;
    public static BitmapImage dotImage;
    public static BitmapImage ringImage;
    public static BitmapImage arrowImage;
    public static NavigationArrow navShape;
    public static DirectionSymbol navSymbol;
    public static DirectionArrow navArrow;
    public static MapAnchor anchor;
    public static int pointerColor = 16752704;
    public static int shadowColor = -922771392;
    public static float scale = 1.0f;
    public static int penSize = 3;
    /**
     * A one-element array that onMessage updates in place, so code holding the array sees the new
     * color.
     */
    public static int[] trackColors = new int[]{-1594875664};
    public static int[] spurColors = new int[]{-1594875664};
    /**
     * Computed once at class initialization by OR-ing a fixed alpha byte onto
     * GuiMaster.primaryColor.
     */
    public static int defaultColor = 0xa0000000 | GuiMaster.primaryColor;
    public static int baseSize = 0;
    public static int penSizeSmall = 3;
    public static int penSizeMedium = 5;
    public static int penSizeLarge = 7;
    public static int sizeSmall = 1;
    public static int sizeMedium = 2;
    public static int sizeLarge = 3;
    public static int currentSize = sizeSmall;
    public static int padding = 0;
    private static int ringSize = 11;
    private static int innerRadius = 10;
    private static int outerRadius = 12;
    public static int lineWidth = 3;
    /**
     * Half the dot image width, set in init after the images are built. It centers dot and ring
     * images on a point.
     */
    public static int halfSize = 1;
    public static int mode = 0;
    /**
     * Read by buildBitmap with width 11 and height 6 in applySmall.
     */
    public static final byte[] arrowMask = new byte[]{0, 0, 0, 0, (byte) 2, (byte) 2, (byte) 2, 0, 0, 0, 0, 0, 0, 0, (byte) 2, (byte) 2, (byte) 1, (byte) 2, (byte) 2, 0, 0, 0, 0, 0, (byte) 2, (byte) 2, (byte) 1, (byte) 1, (byte) 1, (byte) 2, (byte) 2, 0, 0, 0, (byte) 2, (byte) 2, (byte) 1, (byte) 1, (byte) 1, (byte) 1, (byte) 1, (byte) 2, (byte) 2, 0, (byte) 2, (byte) 2, (byte) 1, (byte) 1, (byte) 1, (byte) 1, (byte) 1, (byte) 1, (byte) 1, (byte) 2, (byte) 2, (byte) 2, (byte) 1, (byte) 1, (byte) 1, (byte) 1, (byte) 1, (byte) 1, (byte) 1, (byte) 1, (byte) 1, (byte) 2};
    /**
     * Read by buildBitmap with width 13 and height 7 in the medium and large builders.
     */
    public static final byte[] navMask = new byte[]{0, 0, 0, 0, 0, 0, (byte) 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, (byte) 1, (byte) 1, (byte) 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, (byte) 1, (byte) 1, (byte) 1, (byte) 1, (byte) 1, 0, 0, 0, 0, 0, 0, 0, (byte) 1, (byte) 1, (byte) 1, (byte) 1, (byte) 1, (byte) 1, (byte) 1, 0, 0, 0, 0, 0, (byte) 1, (byte) 1, (byte) 1, (byte) 1, (byte) 1, (byte) 1, (byte) 1, (byte) 1, (byte) 1, 0, 0, 0, (byte) 1, (byte) 1, (byte) 1, (byte) 1, (byte) 1, (byte) 1, (byte) 1, (byte) 1, (byte) 1, (byte) 1, (byte) 1, 0, (byte) 1, (byte) 1, (byte) 1, (byte) 1, (byte) 1, (byte) 1, (byte) 1, (byte) 1, (byte) 1, (byte) 1, (byte) 1, (byte) 1, (byte) 1};

    /**
     * Anti-aliasing is switched on only around the image draw and switched off again afterwards.
     */
    public static void drawPointer(Graphics g, int dx, int dy) {
        g.setColor(defaultColor);
        int off = halfSize;
        ViewTransform.setAntiAliasFlag(g, true);
        g.drawImage(dotImage, dx - off, dy - off, 20);
        ViewTransform.setAntiAliasFlag(g, false);
    }

    /**
     * Each image goes to recycleLater before its reference is cleared; navSymbol's image is
     * recycled through the symbol. After release, init must run again before drawing, because the
     * transform and images are null.
     */
    public static void release() {
        transform = null;
        if (dotImage != null) {
            dotImage.recycleLater();
        }
        if (ringImage != null) {
            ringImage.recycleLater();
        }
        if (arrowImage != null) {
            arrowImage.recycleLater();
        }
        if (navSymbol != null) {
            navSymbol.image.recycleLater();
        }
        dotImage = null;
        ringImage = null;
        arrowImage = null;
        navShape = null;
        navSymbol = null;
        navArrow = null;
        anchor = null;
        instance = null;
    }

    private static MapSymbols getInstance() {
        if (instance == null) {
            instance = new MapSymbols();
        }
        return instance;
    }

    /**
     * Each setting is registered with this instance as listener and then read once through
     * onMessage, so the static fields match stored values before any change arrives.
     */
    private void registerProperties() {
        Settings2.getInstance().register("trk.pen.size", DeviceInfo.getInstance().mode, new SettingDefinition(256, 3, 2, "Track-Liniendicke", "Liniendicke f\u00fcr die Track (und Spur) Darstellung.", new SettingOptions(SettingOptions.lineWidthOptions), this));
        onMessage("trk.pen.size");
        Settings2.getInstance().register("pointer.size", "0", new SettingDefinition(258, 3, 2, "Zeigergr\u00f6sse", "Gr\u00f6\u00dfe der Navigationspfeile.", new SettingOptions(new String[]{"Normal", "Gro\u00df", "Sehr Gro\u00df"}), this));
        onMessage("pointer.size");
        Settings2.getInstance().register("trk.color", "0", new SettingDefinition(258, 5, 2, "Trackfarbe", "Farbe mit der ge\u00f6ffnete Track gezeichnet wird.", SettingDefinition.colorOptions, this));
        onMessage("trk.color");
        Settings2.getInstance().register("spur.color", "3", new SettingDefinition(258, 5, 2, "Spurfarbe", "Farbe mit der die Spur bzw. Tracks, die gerade aufgezeichnet werden.", SettingDefinition.colorOptions, this));
        onMessage("spur.color");
        Settings2.getInstance().register("pointer.color", "5", new SettingDefinition(256, 5, 2, "Zeigerfarbe", "Farbe der Navigatonszeiger.", SettingDefinition.colorOptions, this));
        onMessage("pointer.color");
    }

    /**
     * The order matters. Settings come first, and the transform before applyMode, which builds
     * nothing while it is null. halfSize comes last because it reads the freshly built dot image.
     * padding is squared from the baseSize of the previous build, so on a first call it is 0.
     */
    public static void init(int screenMode) {
        getInstance().registerProperties();
        if (transform == null) {
            transform = new AffineTransform();
        }
        padding = baseSize * baseSize;
        mode = screenMode;
        applyMode();
        halfSize = dotImage.getImageWidth() / 2;
    }

    /**
     * Modes 0, 1 and 2 select the small, medium and large builder. Any other mode leaves the
     * resources as they are.
     */
    private static void applyMode() {
        if (transform != null) {
            switch (mode) {
                case 0:
                    applySmall();
                    return;
                case 1:
                    applyMedium();
                    return;
                case 2:
                    applyLarge();
                    return;
                default:
                    return;
            }
        }
    }

    public static int getIconSize() {
        return mode == 0 ? 15 : 23;
    }

    // Mask values are 1-based indexes into the color table, 0 stays transparent
    private static BitmapImage buildBitmap(byte[] mask, int[] indexedColors, int w, int h) {
        // Example: a mask value of 2 takes indexedColors[1].
        int[] pixels = new int[mask.length];
        for (int i = 0; i < pixels.length; i++) {
            if (mask[i] != 0) {
                pixels[i] = indexedColors[mask[i] - 1];
            }
        }
        return BitmapImage.fromPixels(pixels, w, h, true);
    }

    /**
     * Clears a size-by-size layer, applies base and fills a circle spanning it. It then draws an
     * outer ring at 0,0 and an inner ring one pixel in, both using the tint's low 24 bits. When
     * base and tint differ, fillBackground(tint) is applied between the two rings.
     */
    static BitmapImage createDot(int size, int base, int tint) {
        TransparentLayer layer = new TransparentLayer(size, size);
        layer.clear();
        layer.fillBackground(base);
        layer.fillArc(0, 0, size - 1, size - 1, 0, 360);
        if (base == tint) {
            layer.setColor(16777215 & tint);
            layer.drawArc(0, 0, size - 1, size - 1, 0, 360);
            layer.drawArc(1, 1, size - 3, size - 3, 0, 360);
        } else {
            layer.setColor(16777215 & tint);
            layer.drawArc(0, 0, size - 1, size - 1, 0, 360);
            layer.fillBackground(tint);
            layer.drawArc(1, 1, size - 3, size - 3, 0, 360);
        }
        return layer.toImage();
    }

    /**
     * Sizes for mode 0: 16-pixel dots, the 11 by 6 bitmap and line width 3. Shape coordinates are
     * multiplied by the pointer scale and truncated. Example at scale 1.5: the navShape tip x is
     * (int)(30.0f * 1.5f) = 45. Unlike the other builders, it leaves the pen sizes unchanged.
     */
    private static void applySmall() {
        ringImage = createDot(16, GuiMaster.primaryColors[0], defaultColor);
        dotImage = createDot(16, defaultColor, defaultColor);
        arrowImage = buildBitmap(arrowMask, new int[]{-165092, -1}, 11, 6);
        navShape = new NavigationArrow(new int[]{(int) (30.0f * scale), (int) (0.0f * scale), (int) (-12.0f * scale), (int) (26.0f * scale), (int) (-12.0f * scale), (int) (-26.0f * scale)});
        // A failed settings read is swallowed and leaves navSymbol as it was. A trk.navigation
        // value other than 0 or 1 nulls it, so navSymbol can be null after any build.
        try {
            switch (Settings2.getInstance().getInt("trk.navigation")) {
                case 0:
                case 1:
                    // Ten values, or five points, which DirectionSymbol needs in order to draw.
                    // The offset sets both the background dot size and its centering.
                    navSymbol = new DirectionSymbol(new int[]{(int) (12.0f * scale), (int) (0.0f * scale), (int) (-3.0f * scale), 0, (int) (-7.0f * scale), (int) (10.0f * scale), (int) (-7.0f * scale), (int) (-10.0f * scale), 0, 0}, (int) (15.0f * scale));
                    break;
                default:
                    navSymbol = null;
                    break;
            }
        } catch (Exception e) {
        }
        lineWidth = 3;
        ringSize = 7;
        navArrow = new DirectionArrow();
        anchor = new MapAnchor(144, 25);
        outerRadius = 12;
        innerRadius = 10;
        baseSize = 30;
        currentSize = sizeSmall;
    }

    /**
     * Mode 1 uses 24-pixel dots and the 13 by 7 bitmap. It also raises the pen size choices and
     * rereads trk.pen.size, so penSize takes the new value at once.
     */
    private static void applyMedium() {
        ringImage = createDot(24, GuiMaster.primaryColors[0], defaultColor);
        dotImage = createDot(24, defaultColor, defaultColor);
        arrowImage = buildBitmap(navMask, new int[]{-165092, -1}, 13, 7);
        navShape = new NavigationArrow(new int[]{(int) (36.0f * scale), 0, (int) (-12.0f * scale), (int) (33.0f * scale), (int) (-12.0f * scale), (int) (-33.0f * scale)});
        try {
            switch (Settings2.getInstance().getInt("trk.navigation")) {
                case 0:
                case 1:
                    navSymbol = new DirectionSymbol(new int[]{(int) (16.0f * scale), 0, (int) (-5.0f * scale), 0, (int) (-10.0f * scale), (int) (15.0f * scale), (int) (-10.0f * scale), (int) (-15.0f * scale), 0, 0}, (int) (22.0f * scale));
                    break;
                default:
                    navSymbol = null;
                    break;
            }
        } catch (Exception e) {
        }
        lineWidth = 5;
        ringSize = 11;
        navArrow = new DirectionArrow();
        anchor = new MapAnchor(144, 25);
        penSizeSmall = 5;
        penSizeMedium = 7;
        penSizeLarge = 13;
        getInstance().onMessage("trk.pen.size");
        outerRadius = 16;
        innerRadius = 14;
        baseSize = 46;
        currentSize = sizeMedium;
    }

    /**
     * Mode 2 is built like mode 1, but with 32-pixel dots, larger shapes, and radii 21 and 18 for
     * drawRing.
     */
    private static void applyLarge() {
        ringImage = createDot(32, GuiMaster.primaryColors[0], defaultColor);
        dotImage = createDot(32, defaultColor, defaultColor);
        arrowImage = buildBitmap(navMask, new int[]{-165092, -1}, 13, 7);
        navShape = new NavigationArrow(new int[]{(int) (54.0f * scale), 0, (int) (-18.0f * scale), (int) (50.0f * scale), (int) (-18.0f * scale), (int) (-50.0f * scale)});
        try {
            switch (Settings2.getInstance().getInt("trk.navigation")) {
                case 0:
                case 1:
                    navSymbol = new DirectionSymbol(new int[]{(int) (24.0f * scale), 0, (int) (-8.0f * scale), 0, (int) (-15.0f * scale), (int) (22.0f * scale), (int) (-15.0f * scale), (int) (-22.0f * scale), 0, 0}, (int) (33.0f * scale));
                    break;
                default:
                    navSymbol = null;
                    break;
            }
        } catch (Exception e) {
        }
        lineWidth = 7;
        ringSize = 15;
        navArrow = new DirectionArrow();
        anchor = new MapAnchor(144, 25);
        penSizeSmall = 5;
        penSizeMedium = 9;
        penSizeLarge = 13;
        getInstance().onMessage("trk.pen.size");
        outerRadius = 21;
        innerRadius = 18;
        baseSize = 46;
        currentSize = sizeLarge;
    }

    public static void drawLine(Graphics g, int x1, int y1, int x2, int y2, int size) {
        ViewTransform.drawLineWidth(g, x1, y1, x2, y2, size);
    }

    /**
     * Draws two concentric circles. Example for mode 0: radii 10 and 12 give boxes 20 and 24 wide,
     * centered on (x, y).
     */
    public static void drawRing(Graphics g, int x, int y) {
        g.drawArc(x - innerRadius, y - innerRadius, innerRadius * 2, innerRadius * 2, 0, 360);
        g.drawArc(x - outerRadius, y - outerRadius, outerRadius * 2, outerRadius * 2, 0, 360);
    }

    /**
     * Draws a plus sign in the default color, with arm half-length size and bar thickness width.
     * It then overpaints one arm from its end to the bar edge: dir 1 up, 2 left, 5 right, 6 down;
     * other values leave a plain plus. Example: size 7 and width 3 give off 1 and bars 15 long.
     * For dir 1, the painted arm is 3 wide and 6 long, starting at dy - 7.
     */
    private static void drawArrowHead(Graphics g, int dx, int dy, int size, int width, int dir) {
        g.setColor(defaultColor);
        int off = width / 2;
        g.fillRect(dx - size, dy - off, (size * 2) + 1, width);
        g.fillRect(dx - off, dy - size, width, (size * 2) + 1);
        g.setColor(-165092);
        switch (dir) {
            case 1:
                g.fillRect(dx - off, dy - size, width, size - off);
                return;
            case 2:
                g.fillRect(dx - size, dy - off, size - off, width);
                return;
            case 5:
                g.fillRect(dx + off + 1, dy - off, (size - off) + 1, width);
                return;
            case 6:
                g.fillRect(dx - off, dy + off + 1, width, (size - off) + 1);
                return;
            default:
                return;
        }
    }

    /**
     * Divides both ring size and line width by scale using integer division. Example in mode 0
     * with scale 2: ringSize 7 and lineWidth 3 become 3 and 1. A scale of 0 throws
     * ArithmeticException.
     */
    public static void drawSymbol(Graphics g, int dx, int dy, int dir, int scale) {
        drawArrowHead(g, dx, dy, ringSize / scale, lineWidth / scale, dir);
    }

    /**
     * Copies each setting key into its static field. Pen size indexes 0 to 2 pick the current
     * mode's small, medium or large pen; unknown indexes keep the old value. A pointer size change
     * sets scale to 1.0, 1.5 or 2.0 and rebuilds through applyMode. In modes 1 and 2 that rebuild
     * rereads trk.pen.size. Any exception is logged, not thrown.
     */
    @Override
    public void onMessage(String key) {
        try {
            if (key.equals("trk.pen.size")) {
                switch (Settings2.getInstance().getInt(key)) {
                    case 0:
                        penSize = penSizeSmall;
                        return;
                    case 1:
                        penSize = penSizeMedium;
                        return;
                    case 2:
                        penSize = penSizeLarge;
                        return;
                    default:
                        return;
                }
            } else if (key.equals("trk.color")) {
                trackColors[0] = Settings2.getInstance().getColor(key);
            } else if (key.equals("spur.color")) {
                spurColors[0] = Settings2.getInstance().getColor(key);
            } else if (key.equals("pointer.color")) {
                // Keeps only the low 24 bits of the stored color, dropping any alpha byte.
                pointerColor = 16777215 & Settings2.getInstance().getColor(key);
            } else if (key.equals("pointer.size")) {
                switch (Settings2.getInstance().getInt(key)) {
                    case 0:
                        scale = 1.0f;
                        break;
                    case 1:
                        scale = 1.5f;
                        break;
                    case 2:
                        scale = 2.0f;
                        break;
                }
                applyMode();
            }
        } catch (Exception e) {
            AppLog.logErrorWithCause("MapSymbols.propertyChanged", e);
        }
    }
}
