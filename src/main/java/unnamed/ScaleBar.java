package unnamed;

/**
 * Scale bar overlay for the map view.
 */
public class ScaleBar implements Controllable {
    /** X offset from the left screen edge where the scale bar starts. */
    protected int offsetX;

    /** Y offset from the top of the screen. */
    protected int offsetY;

    /** Total pixel width of the scale bar (includes margins). */
    protected int barWidth;

    /** Height of the icon area in pixels. */
    protected int iconSize;

    /** Font used for rendering the scale label text. */
    private FontPaint font;

    /** Current active map item (MapAtlas or single map). */
    private ItemRenderer lastPosition;

    /** Geographic point the scale is measured from, if set. */
    private GeoPoint2 anchor;

    /** Cached bitmap image of the rendered scale bar. */
    private BitmapImage cachedImage;

    /** Set when the atlas flag 0x10 is present; the label then shows the zoom value directly. */
    private boolean imperial;

    /** CRS projection used for the last unit calculation. */
    private RouteBase lastSource;

    /** Current zoom level (scale) of the map. */
    private float scale;

    /** Pixel length of the scale bar's drawn line segment. */
    private int barPixels;

    /** Real-world length the scale bar represents, in the current unit. */
    private int scaleLength;

    /** Minimum dimension of the screen (width or height). */
    private int minDim;

    /** Label text (e.g. "1km"). */
    private String label;

    /** Current unit symbol ("m" or "km"). */
    private String unit;

    /** Whether the scale bar is visible/enabled. */
    private boolean visible;

    /** Whether the cached image needs to be re-rendered. */
    private boolean dirty = true;

    /** Cached renderer used to blit the scale bar. */
    CachedRenderer renderer;

    /** Magnifying glass icon drawn at the left of the scale bar. */
    private BitmapImage lupeStart;

    /** Magnifying glass icon drawn at the right of the scale bar. */
    private BitmapImage lupeEnd;

    /** Screen height in pixels. */
    private int height;

    /** Screen width in pixels. */
    private int width;

    /**
     * Creates a new ScaleBar for the given game screen.
     * Loads the lupe icons when perspective rendering is enabled.
     *
     * @param gameScreen the game screen providing width and height
     */
    public ScaleBar(GameScreen gameScreen) {
        // Starts with the small bold font so that a font is set before setSize chooses the final
        // one from the icon height.
        this.font = GuiMaster.fontBoldSmall;
        this.scale = 1.0F;
        this.dirty = true;
        this.renderer = new ScaleBarRenderer(this, false);
        // The lupe icons are loaded only with perspective rendering; setSize and drawScale take
        // their sizes from lupeStart, so without it they fall back to the font height.
        if (GuiMaster.hasPerspective) {
            this.lupeStart = ImageLoader.getIcon("lupe1.png");
            this.lupeEnd = ImageLoader.getIcon("lupe2.png");
        }

        // Must come after the icons are loaded, because setSize measures lupeStart to pick the
        // font and the icon size.
        this.setSize(gameScreen.getWidth(), gameScreen.getHeight());
    }

    /**
     * Sets whether this scale bar is active (visible).
     *
     * @param active true to show, false to hide
     */
    @Override
    public void setActive(boolean active) {
        this.visible = active;
    }

    /**
     * Returns whether the scale bar is currently visible.
     *
     * @return true if visible
     */
    @Override
    public boolean isDone() {
        return this.visible;
    }

    /**
     * Recalculates sizing and layout when the screen dimensions change.
     * Selects the appropriate font and updates the scale bar offsets.
     *
     * @param width  new screen width in pixels
     * @param height new screen height in pixels
     */
    public void setSize(int width, int height) {
        this.height = height;
        this.width = width;
        // Layout uses the shorter screen side, so the bar keeps the same size when the screen is
        // rotated.
        this.minDim = this.width > this.height ? this.height : this.width;
        // Worked number: with minDim 600, perspective gives 150 - 120 = 30 and without it 150 -
        // 100 = 50; the bar is centred around minDim / 4.
        this.offsetX = GuiMaster.hasPerspective ? this.minDim / 4 - this.minDim / 5 : this.minDim / 4 - this.minDim / 6;
        this.offsetY = 0;
        // With minDim 600 this gives 240 with perspective and 200 without; integer division
        // happens before the doubling.
        this.barWidth = GuiMaster.hasPerspective ? this.minDim / 5 * 2 : this.minDim / 6 * 2;
        this.iconSize = 0;
        this.dirty = true;
        int lupeSize = 0;
        if (this.lupeStart != null) {
            lupeSize = this.lupeStart.getImageHeight();
            // The large menu font is chosen only if it is shorter than the icon and four of its
            // lines fit in the bar width.
            if (GuiMaster.fontMenuBold.getHeight() < lupeSize && GuiMaster.fontMenuBold.getHeight() * 4 < this.barWidth) {
                this.font = GuiMaster.fontMenuBold;
            } else if (GuiMaster.fontBoldMedium.getHeight() < lupeSize) {
                this.font = GuiMaster.fontBoldMedium;
            } else {
                this.font = GuiMaster.fontBoldSmall;
            }

            this.iconSize = this.lupeStart.getImageHeight() > this.font.getHeight() ? this.lupeStart.getImageHeight() : this.font.getHeight();
        } else {
            this.font = GuiMaster.fontBoldMedium;
            this.iconSize = this.font.getHeight();
        }

        // The bar must fit both lupe icons plus room for a short label; the minimum is enforced
        // only in perspective mode.
        int minBarWidth = lupeSize * 2 + this.font.stringWidth("OOOOo");
        if (GuiMaster.hasPerspective && this.barWidth < minBarWidth) {
            this.barWidth = minBarWidth;
        }

        // Recomputes the label for the new bar width; exceptions are only logged so a resize can
        // never fail.
        try {
            this.updateScale(this.lastPosition, this.scale, null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Returns the largest power of ten not above the value.
     *
     * @param value the numeric value to inspect
     * @return the power of ten (1 for values under 10)
     */
    private int countDigits(double value) {
        int result = 1;
        // Truncates the value, so anything below 10, including negatives, returns 1; for example
        // 4321.7 gives 1000.
        int intVal = (int) value;

        do {
            intVal /= 10;
            if (intVal <= 0) {
                return result;
            }

            result *= 10;
        } while (true);
    }

    /**
     * Updates the scale bar to reflect the current map scale and units.
     * Computes the real-world distance represented by the on-screen bar
     * length and formats the label text accordingly. Drops the cached
     * image so that it is redrawn.
     *
     * @param position the current map position or item; may be null to reuse last one
     * @param scale    the current zoom level
     * @param anchor   the anchor point for the scale bar (may be null)
     */
    public void updateScale(ItemRenderer position, float scale, GeoPoint2 anchor) {
        // The renderer cache is cleared on every call, even when nothing else changes below.
        this.renderer.clearCache();
        if (anchor != null) {
            this.anchor = anchor;
        }

        ItemRenderer item;
        // A null position reuses the last item; if there has never been one, nothing is computed.
        if (position == null) {
            item = this.lastPosition;
            if (item == null) {
                return;
            }
        } else {
            item = position;
        }

        if (item instanceof MapAtlas) {
            // Flag bit 0x10 of the atlas selects a label that shows the zoom value directly; it is
            // read before the atlas is replaced by its current map.
            this.imperial = (item.flags & 16) != 0;
            item = ((MapAtlas) item).getCurrentMap();
        }
        RouteBase crs = ((MapDescriptor) item).getInfo().projection;
        // Recomputes only when the projection, zoom or dirty flag changed; otherwise the previous
        // label stays.
        if (crs != this.lastSource || scale != this.scale || this.dirty) {
            if (crs != null) {
                GeoPoint2 current = null;
                int barPx;
                if (this.imperial) {
                    barPx = this.barWidth;
                    this.unit = "m";
                    this.label = (int) scale + this.unit;
                    this.cachedImage = null;
                } else {
                    barPx = this.barWidth;
                    this.unit = "m";
                    GeoPoint2 right = null;
                    if (this.anchor != null) {
                        current = this.anchor;
                        int[] xy = crs.toXyPoint(this.anchor);
                        // Measures leftwards from the anchor when there is room, otherwise it uses
                        // the y offset; if neither fits, the screen origin is used instead.
                        if (xy[0] > barPx) {
                            right = crs.toCoordinate(xy[0] - barPx, xy[1]);
                        } else if (xy[1] > barPx) {
                            right = crs.toCoordinate(xy[0], xy[1] - barPx);
                        }
                    }

                    if (current == null || right == null) {
                        current = crs.toCoordinate(0, 0);
                        right = crs.toCoordinate(barPx, 0);
                    }

                    double distance = current.distanceTo(right);
                    // Shared metres-per-pixel value for the bar width, stored statically in
                    // MapLayer2 and read again below.
                    MapLayer2.scale = (float) distance / (float) barPx;
                    int digits = this.countDigits(distance);
                    // Rounds down to one significant digit: 4321 m gives digits 1000 and
                    // scaleLength 4000.
                    this.scaleLength = digits * (int) (distance / (double) digits);
                    // Converts the rounded distance back to pixels, so the drawn segment matches
                    // the rounded label rather than the full bar width.
                    this.barPixels = (int) (this.scaleLength / MapLayer2.scale);
                    // Divides by the zoom value: 4000 at zoom 2 gives 2000.
                    this.scaleLength = (int) (this.scaleLength / scale);
                    if (this.scaleLength >= 1000) {
                        // Integer division drops any remainder: 2500 m becomes 2 km, and barPixels
                        // is recomputed from the 2000 m that remain.
                        this.scaleLength /= 1000;
                        this.barPixels = (int) (this.scaleLength * 1000 / MapLayer2.scale * scale);
                        this.unit = "km";
                    }

                    this.label = this.scaleLength + this.unit;
                    this.cachedImage = null;
                }

            }

            // Remembered even when crs is null, so the same state is not computed again; a null
            // lastSource stops drawScale from drawing.
            this.lastSource = crs;
            this.lastPosition = item;
            this.scale = scale;
        }
    }

    /**
     * Tests whether a touch at the given coordinates falls on the scale bar.
     *
     * @param x touch X coordinate
     * @param y touch Y coordinate
     * @return 1 for the left part, -1 for the right part, 0 if not touched
     */
    public int hitTest(int x, int y) {
        // Hit area is the left half of the shorter side, below offsetY; the split at minDim / 4
        // returns 1 for the left part and -1 for the right part.
        return x >= 0 && x <= this.minDim / 2 && this.offsetY <= y && y <= this.height ? (x > this.minDim / 4 ? -1 : 1) : 0;
    }

    /**
     * Prepares the scale bar for rendering by computing the offset Y and
     * drawing the cached scale bar image.
     *
     * @param graphics the graphics context to render into
     * @return always true
     */
    @Override
    public boolean prepare(Graphics graphics) {
        // offsetY is placed lazily from the bottom edge; setSize resets it to 0 so it is computed
        // again after a resize.
        if (this.offsetY == 0) {
            this.offsetY = this.height - this.iconSize - 11;
        }

        int barWidth = this.barWidth;
        // An even icon height gets 1 extra pixel and an odd one gets 6, plus 10 pixels for the
        // ruler and label below the icons.
        int barHeight = (this.iconSize % 2 == 0 ? this.iconSize + 1 : this.iconSize + 6) + 10;
        this.renderer.drawCachedImage(false, graphics, this.offsetX, this.offsetY, barWidth, barHeight);
        return true;
    }

    /**
     * Draws the scale bar into the given graphics context. Called by the
     * {@link ScaleBarRenderer} to produce the cached image.
     *
     * @param x        X position for the bar's left edge
     * @param y        Y position for the bar's top edge
     * @param graphics the graphics context to draw into
     * @return always true
     */
    boolean drawScale(int x, int y, Graphics graphics) {
        if (this.lastSource != null) {
            graphics.setColor(GuiMaster.primaryColor);
            graphics.setFont(this.font);
            // Forces an odd height so that iconH / 2 centres the caps exactly.
            int iconH = this.iconSize % 2 == 0 ? this.iconSize + 1 : this.iconSize;
            int barWidth = this.barWidth;
            int iconOffset = iconH / 2;
            // With backlight control the background is filled directly each time and no layer
            // image is built.
            if (GuiMaster.hasBackLightControl) {
                ViewTransform.drawOverlay(graphics, -1059004192);
                graphics.fillRect(x + iconOffset, y + 1, barWidth - iconH, iconH - 3);
            } else if (this.cachedImage == null || this.dirty) {
                this.dirty = false;
                TransparentLayer layer = new TransparentLayer(barWidth, iconH);
                layer.clear();
                layer.fillBackground(-1059004192);
                layer.fillRect(0, 0, barWidth - iconH, iconH);
                this.cachedImage = layer.toImage();
            }

            if (this.cachedImage != null) {
                graphics.drawImage(this.cachedImage, x + iconOffset, y, 20);
            }

            if (GuiMaster.hasPerspective) {
                ViewTransform.drawOverlay(graphics, 0);
                graphics.drawImage(this.lupeStart, x + 0, y, 20);
                graphics.drawImage(this.lupeEnd, x + barWidth - iconH, y, 20);
            }

            // A computed segment under 10 px falls back to a quarter of the shorter screen side,
            // so the ruler stays visible.
            int barPx = this.barPixels < 10 ? this.minDim / 4 : this.barPixels;
            y += iconH;
            x += (barWidth - barPx) / 2;
            // iconOffset is reused here as one quarter of the ruler, which is drawn as four
            // alternating segments.
            iconOffset = barPx / 4;
            graphics.setColor(GuiMaster.primaryColor);
            graphics.fillRect(x, y, iconOffset, 6);
            graphics.setColor(16777215);
            graphics.fillRect(x + iconOffset, y, iconOffset, 6);
            graphics.setColor(GuiMaster.primaryColor);
            graphics.fillRect(x + iconOffset * 2, y, iconOffset, 6);
            graphics.setColor(16777215);
            graphics.fillRect(x + iconOffset * 3, y, iconOffset, 6);
            graphics.setColor(GuiMaster.primaryColor);
            graphics.drawRect(x, y, iconOffset * 4, 6);
            // The label is anchored at the ruler's centre; 33 is passed as the anchor flags.
            graphics.drawAnchoredString(this.label, x + barPx / 2, y, 33);
        }
        return true;
    }
}
