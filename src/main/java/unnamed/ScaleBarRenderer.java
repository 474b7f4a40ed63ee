package unnamed;

/**
 * Cached renderer that draws and caches the {@link ScaleBar} overlay.
 * Delegates the actual drawing to the owning ScaleBar instance.
 */
class ScaleBarRenderer extends CachedRenderer {
    /** The ScaleBar that produces the cached image. */
    final ScaleBar scaleBar;

    /**
     * Creates a new ScaleBarRenderer.
     *
     * @param bar     the ScaleBar to render
     * @param doubled flag passed on to the CachedRenderer
     */
    ScaleBarRenderer(ScaleBar bar, boolean doubled) {
        super(doubled);
        this.scaleBar = bar;
    }

    /**
     * Draws the scale bar into the cache using the owning ScaleBar's drawing method.
     */
    @Override
    protected void renderToCache(int width, int height, boolean offset, Graphics cacheGraphics) {
        // The width and height parameters are passed on as the x and y origin for drawScale.
        this.scaleBar.drawScale(width, height, cacheGraphics);
    }
}
