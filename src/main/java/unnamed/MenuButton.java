package unnamed;

/**
 * A menu button which is displayed at the bottom of the screen.
 */
public class MenuButton implements Controllable {
    /**
     * The label is measured in initialize() to size the button, so changing it changes the button
     * width.
     */
    private static String MENU_LABEL = "MENU";
    /**
     * Starts at the large size; initialize() may swap it for the medium size, and because it is
     * static the swap affects every instance.
     */
    private static FontPaint BUTTON_FONT = FontPaint.create(0, 1, FontPaint.largeSize);
    protected int buttonX, buttonY, buttonWidth, buttonHeight;
    private int textHeight, textWidth, iconHeight;
    private BitmapImage cachedImage;
    private boolean visible;
    private boolean needsLayout = true;
    CachedRenderer painter = new MenuButtonPainter(this, false);
    private int screenHeight, screenWidth;

    // Übernimmt die Bildschirmgröße und initialisiert den Button
    public MenuButton(GameScreen screen) {
        this.screenHeight = screen.getHeight();
        this.screenWidth = screen.getWidth();
        initialize();
    }

    /**
     * Button wird angezeigt oder nicht.
     * @param active true = Menubutton wird angezeigt, false = nicht
     */
    @Override
    public void setActive(boolean active) {
        visible = active;
    }

    /**
     * Gibt zurück ob Button angezeigt wird oder nicht.
     * @return boolean
     */
    @Override
    public boolean isDone() {
        return visible;
    }

    /*
        Wenn der Punkt innerhalb der Koordinaten des Menübuttons liegt, wird true returned.
        @return boolean siehe oben
    */
    public boolean containsPoint(int xPoint, int yPoint) {
        // The hit area reaches 6 pixels beyond the left, right and top edges and runs down to the
        // bottom of the screen, not just to buttonY + buttonHeight.
        return this.buttonX - 6 <= xPoint && xPoint <= this.buttonX + this.buttonWidth + 6 && this.buttonY - 6 <= yPoint && yPoint <= this.screenHeight;
    }

    // Initialisierungsfunktion für das Menü
    public void initialize() {
        this.textHeight = BUTTON_FONT.getHeight();
        this.textWidth = BUTTON_FONT.stringWidth(MENU_LABEL);
        this.iconHeight = ImageLoader.getIcon("menu.png").getImageHeight();

        // If the large font is as tall as or taller than the menu icon, it falls back to the
        // medium font and re-measures, so that the text fits the icon height.
        if (this.textHeight >= this.iconHeight) {
            BUTTON_FONT = FontPaint.create(0, 1, FontPaint.mediumSize);
            this.textHeight = BUTTON_FONT.getHeight();
            this.textWidth = BUTTON_FONT.stringWidth(MENU_LABEL);
        }
        visible = true;
    }

    /**
     * The first argument is the width and the second the height. The bounds are not recomputed
     * here; the next prepare() call recomputes them.
     */
    public void setScreenSize(int i, int j) {
        screenHeight = j;
        screenWidth = i;
        needsLayout = true;
    }

    /*
        Zeichnet das Menü-Icon unten am Bildschirm. Nach einer Größenänderung werden die Grenzen des Buttons
        neu berechnet. Auf einem Renderer wird im Modus 224 gezeichnet.
        @param canvas ein Zeichencanvas in grafischer Form
        @return true, wenn der Button sichtbar ist und gezeichnet wurde
    */
    @Override
    public boolean prepare(Graphics canvas) {
        boolean result = false;
        if (visible) {
            BitmapImage image = ImageLoader.getIcon("menu.png");
            // Only a landscape screen wider than 500 pixels centres the icon; otherwise the icon
            // is right-aligned 9 pixels from the edge.
            boolean useBiggerIcon = (this.screenWidth > this.screenHeight) && (this.screenWidth > 500);

            // position icon
            int mode = 40;
            int x = this.screenWidth - 9;
            if (useBiggerIcon) {
                mode = 33;
                x = this.screenWidth / 2;
            }

            // compute the button bounds after a layout change
            if (this.needsLayout) {
                this.needsLayout = false;
                int ih = image.getImageHeight();
                int iw = image.getImageWidth();
                // The anchor mode decides where x sits on the icon: its centre in the wide layout,
                // its right edge otherwise. The left edge is derived to match.
                this.buttonX = (useBiggerIcon) ? x - (iw / 2) : x - iw;
                // This sits 12 pixels above the bottom, 3 pixels higher than the drawing y of
                // screenHeight - 9, so containsPoint() gets some slack.
                this.buttonY = this.screenHeight - ih - 12;
                this.buttonWidth = iw;
                this.buttonHeight = ih;
            }

            if (canvas instanceof Renderer) {
                // Alpha 224 is set only around this one draw and then put back to 255, so the
                // drawing that follows is not affected.
                canvas.setAlpha(224);
                canvas.drawImage(image, x, this.screenHeight - 9, mode);
                canvas.setAlpha(255);
            } else {
                canvas.drawImage(image, x, this.screenHeight - 9, mode);
            }

            result = true;
        }
        return result;
    }

    /**
     * Zeichnet den MenuButton mit abgerundetem Hintergrund, Rahmen und Beschriftung.
     * @param x
     * @param y
     * @param canvas dort wird gezeichnet
     * @return immer true
     */
    final boolean drawButton(int x, int y, Graphics canvas) {
        int c = canvas.getColor();
        canvas.setFont(BUTTON_FONT);
        // The button height follows the icon height, not the text height. Example: a 30-pixel icon
        // gives h = 37.
        int h = iconHeight + 7;
        int w = this.textWidth + 6; // button width
        // Here x is the left edge, so width is the right edge; width - w gives x again.
        int width = x + w;
        if (GuiMaster.hasBackLightControl) {
            ViewTransform.drawOverlay(canvas, 0xC0E0E0E0);
            canvas.fillRoundRect(width - w, y, w, h, 10, 10);
        } else {
            if (this.cachedImage != null) {
                canvas.drawRegion(this.cachedImage, 0, 0, cachedImage.getImageWidth(), this.cachedImage.getImageHeight(), 0, width, y, 24);
                canvas.drawRegion(this.cachedImage, 0, 0, cachedImage.getImageWidth(), this.cachedImage.getImageHeight(), 3, width, y + this.cachedImage.getImageHeight(), 24);
            } else {
                // Only the top half is rendered and cached. The bottom half is the same image
                // drawn mirrored with transform 3, directly below it.
                TransparentLayer layer = new TransparentLayer(w, h / 2);
                layer.clear();
                layer.fillBackground(0xC0E0E0E0);
                layer.drawArc(0, 0, w, h, 10, 10);
                // The cache is built once and never rebuilt, even if the font or icon size changes
                // later.
                this.cachedImage = layer.toImage();
                canvas.drawRegion(this.cachedImage, 0, 0, cachedImage.getImageWidth(), this.cachedImage.getImageHeight(), 0, width, y, 24);
                canvas.drawRegion(this.cachedImage, 0, 0, cachedImage.getImageWidth(), this.cachedImage.getImageHeight(), 3, width, y + this.cachedImage.getImageHeight(), 24);
            }
        }
        canvas.setColor(DeviceInfo.isVendor(5) ? 0xffffff : 0xC0E0E0E0);
        canvas.drawRoundRect(width - w, y, w, h, 10, 10);
        canvas.setColor(GuiMaster.primaryColor);
        // The text is centred vertically inside the button and inset 3 pixels from its left edge.
        canvas.drawAnchoredString(MENU_LABEL, width - w + 3, (h - this.textHeight) / 2 + y, 20);
        canvas.setColor(c);
        return true;
    }

    @Override
    public String toString() {
        return "MenuButton";
    }
}
