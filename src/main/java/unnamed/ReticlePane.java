package unnamed;

/**
 * Ein Pane, welches ein Fadenkreuz in der Mitte mit optionalem Richtungszeiger und Kompassring zeigt.
 */
public class ReticlePane extends MapLayer2 implements TextListener {
    private int compassMode;
    private int pressX;
    private int pressY;
    private PathPainter arcShape;
    private int lastCenterX;
    private int lastCenterY;
    ArrowShape arrow;
    private boolean armed;
    private int centralPointMode;
    private int directionMode;
    private int lastState = 0;
    private boolean pointerVisible = true;
    private boolean enabled = true;


    BitmapImage reticleImage = null;
    private int halfSize;
    private BitmapImage centerImage;
    private int labelOffset;


    public ReticlePane() {
        try {
            Settings2.getInstance().register("direction pointer", "1",
                    new SettingDefinition(16, 3, 2,
                            "Richtungszeiger", "Legt den Modus für den Richtungszeiger (Oranger Pfeil in der Mitte) fest.", new SettingOptions(SettingOptions.sensitivityOptions), this));
            // Each setting is read once straight away, because onMessage() fills the matching
            // field.
            onMessage("direction pointer");
            Settings2.getInstance().register("compass", "2",
                    new SettingDefinition(16, 3,
                            2, "Richtungszeiger(Kompass)", "Richtungszeiger(Kompass)",
                            new SettingOptions(SettingOptions.blinkOptions), this));
            onMessage("compass");
            Settings2.getInstance().register("central point", "2",
                    new SettingDefinition(272, 3, 2,
                            "Richtungszeiger(Kompass)", "Legt den Modus für den Kompass-Richtungszeiger (Oranger dreieckiger Pfeil am Kompasskreis) fest.", new SettingOptions(SettingOptions.flashOptions),
                            this));
            onMessage("central point");

            // figure out fonts and icons.
            int textSize = GuiMaster.fontBoldMedium.getHeight();
            // Half of the bold font height is used to size the clip of the centre image.
            halfSize = textSize / 2;

            // On vendor 5 no centre image is built. prepare() then uses the filled and scaled
            // fallback drawing.
            if (!DeviceInfo.isVendor(5)) {
                /* create center image */
                TransparentLayer layer = new TransparentLayer(textSize, textSize);
                layer.clear();
                layer.fillBackground(0xA0FFFFFF);
                layer.fillArc(0, 0, textSize, textSize, 0, 360);
                layer.fillBackground(0xC0EFEFEF);
                layer.drawLine(0, halfSize, textSize, halfSize);
                layer.drawLine(halfSize, 0, halfSize, textSize);
                centerImage = layer.toImage(); // cache center image.
            }

            /* render "N" to measure the vertical bounds of the glyph */
            reticleImage = BitmapImage.create(textSize, textSize);
            Graphics g = reticleImage.getCanvas();
            g.setFont(GuiMaster.fontBoldMedium);
            g.setColor(0);
            // The glyph is drawn in blue (0xFF) on black so that the low byte of each pixel shows
            // whether the glyph is there.
            g.fillRect(0, 0, textSize, textSize);
            g.setColor(0xFF);
            g.drawAnchoredString("N", 0, textSize, 68);
            int w = reticleImage.getImageWidth();
            int mtop = 0;
            int mbottom = 0;

            /* determine the top bounds of the glyph */
            int[] lineCluster = new int[w];
            // The scan goes top-down to the first row with glyph pixels. Setting y to textSize
            // ends the outer loop.
            for (int y = 0; y < textSize; y++) { // compute top bounds of the image.
                reticleImage.getPixels(lineCluster, 0, w, 0, y, w, 1);
                for (int x = 0; x < w; x++)
                    if ((lineCluster[x] & 0xff) != 0) {
                        mtop = y - 1;
                        y = textSize;
                        break;
                    }
            }

            /* determine the bottom bounds of the glyph going up */
            for (int y = textSize - 1; y > 0; y--) { // compute bottom bounds of the image.
                reticleImage.getPixels(lineCluster, 0, w, 0, y, w, 1);
                for (int x = 0; x < w; x++)
                    if ((lineCluster[x] & 0xff) != 0) {
                        mbottom = textSize - (y + 1);
                        y = 0;
                        break;
                    }
            }
            // This is half of the height outside the glyph, rounded up. Example: textSize 20, mtop
            // 3, mbottom 2 gives 19, then 10.
            labelOffset = textSize - (mtop - mbottom);
            if (labelOffset % 2 == 0)
                labelOffset = labelOffset / 2;
            else
                labelOffset = labelOffset / 2 + 1;
        } catch (Exception e) {
            AppLog.logErrorWithCause("Can't init Reticle properties", e);
        }
    }

    @Override
    public synchronized void onMessage(String msg) {
        if (msg.equals("direction pointer"))
            directionMode = Settings2.getInstance().getInt(msg);
        else if (msg.equals("compass")) {
            compassMode = Settings2.getInstance().getInt(msg);
        } else {
            // Any other message name is treated as "central point", and that key is always the one
            // read.
            centralPointMode = Settings2.getInstance().getInt("central point");
        }
    }

    @Override
    public void applyAnchor() {
        armed = false;
    }

    /**
     * Ausbreiten eines Kompass - Rings
     *
     * @param g ist der Canvas wo gezeichnet wird
     * @param r ist der Radius des Kompass-Rings
     * @param d ist die Richtung des Zeigers
     */
    private void drawCompassRing(Graphics g, int r, double d) {
        int centerX = MapLayer2.halfWidth;
        int centerY = MapLayer2.halfHeight;
        int regularTrackDir = MapSymbols.currentSize;
        int width = (int) (1.0f * labelOffset * 2.3f);
        int inset = r - regularTrackDir - width;
        int outset = r - regularTrackDir;
        // The cached path depends on the centre, so a move forces a rebuild, and the arrow is
        // rebuilt with it.
        if (lastCenterX != centerX || lastCenterY != centerY) // need update if view moves.
            this.arcShape = null;
        if (this.arcShape == null) { // need a reconstruct?
            this.arrow = null;
            this.arcShape = new PathPainter();
            lastCenterX = centerX;
            lastCenterY = centerY;
            float start = -5.0F;
            // Four tick groups are drawn: a 10° arc on the inner radius, then an arc on the outer
            // radius with 3° gaps, together making up 90° per quarter.
            for (int i = 0; i < 4; i++) {
                float end = this.arcShape.arcTo(centerX, centerY, inset, start, 10.0F + start);
                start = 3.0F + this.arcShape.arcTo(centerX, centerY, outset, end + 3.0F, end + 80.0F - 3.0F);
            }
            this.arcShape.closePath();
            this.arcShape.moveTo(centerX + r, centerY);
            this.arcShape.arcTo(centerX, centerY, r, 0.0F, 180.0F);
            this.arcShape.arcTo(centerX, centerY, r, 180.0F, 360.0F);
        }
        g.setColor(MapSymbols.defaultColor);
        this.arcShape.drawTo(g);
        this.arcShape.renderWith(g);

        g.setColor(0xffffff);
        g.setFont(GuiMaster.fontBoldMedium);
        // This local shadows the field. The field this.labelOffset is the vertical glyph
        // correction, and the local is the radius of the labels.
        int labelOffset = r - width / 2 - 2;
        g.drawAnchoredString(Orientation.getDirectionLabel(0), centerX + 1, centerY - labelOffset + this.labelOffset, 65);
        g.drawAnchoredString(Orientation.getDirectionLabel(2), centerX + 1, centerY + labelOffset + this.labelOffset, 65);
        g.drawAnchoredString(Orientation.getDirectionLabel(3), centerX - labelOffset + 1, this.labelOffset + centerY, 65);
        g.drawAnchoredString(Orientation.getDirectionLabel(1), labelOffset + centerX + 1, this.labelOffset + centerY, 65);


        /* draw the reticle */
        g.setColor(MapSymbols.defaultColor);
        int roff = MapSymbols.navShape.getTipX();
        int diameter = roff * 2;
        if (centerX >= 0 && centerX <= MapLayer2.viewWidth) { // mark the poles
            g.drawLine(centerX, centerY - inset, centerX, centerY - roff);
            g.drawLine(centerX, centerY + roff, centerX, centerY + inset);
        }
        if (centerY >= 0 && centerY <= MapLayer2.viewHeight) {
            g.drawLine(centerX - inset, centerY, centerX - roff, centerY);
            g.drawLine(roff + centerX, centerY, centerX + inset, centerY);
        }

        if (this.arrow == null) {
            // The arrow width is about √2 times its length. Its tip is pulled in from the outer
            // radius by its width plus half a line.
            int aLen = (int) (width * 0.7f);
            int aWidth = (int) (aLen * 1.41);
            int off = outset - aWidth - MapSymbols.lineWidth / 2;
            this.arrow = new ArrowShape(off, 0, -aLen, 0, aLen, aWidth, 0);
        }
        int pointerColor = MapSymbols.defaultColor;
        if (this.compassMode >= 2 && this.enabledFlag) {
            if (Orientation.magneticAvailable && Orientation.sensorMode == 0)
                pointerColor = 0xA0A0FF40;
            else
                pointerColor = 0xa0000000 | MapSymbols.pointerColor;
        }
        this.arrow.draw(g, MapLayer2.halfWidth, MapLayer2.halfHeight, d, pointerColor, MapSymbols.pointerColor);
        ViewTransform.scaleToInt(g, 1);

    }

    /**
     * Zeichnet den Kompassring mit einem Radius passend zur kleineren Bildschirmseite.
     *
     * @param g ist das Graphics Objekt
     * @param angle ist die Richtung des Zeigers
     */
    public void drawCompass(Graphics g, double angle) {
        // The radius comes from the shorter side of the screen, minus a 7-pixel margin.
        drawCompassRing(g, viewWidth < viewHeight ? halfWidth - 7 : halfHeight - 7, angle);
    }

    /**
     * Zeichnet das Fadenkreuz ohne zentralen Punkt auf einen Canvas.
     *
     * @param g ist der Canvas wo gezeichnet wird
     * @return immer true
     */
    public boolean drawWithoutCenterPoint(Graphics g) {
        // temporarily switch the centermode state.
        int savedState = centralPointMode;
        centralPointMode = 0;
        // repaint ourselves.
        prepare(g);
        // restore the state
        centralPointMode = savedState;
        return true;
    }

    /**
     * Zeichnet das Fadenkreuz mit Mittelpunkt, Richtungszeiger und Kompass.
     *
     * @param g ist ein Canvas auf den Gesamtbildschirm angepasst worden
     * @return immer true
     */
    @Override
    public boolean prepare(Graphics g) {
        int centerX = MapLayer2.halfWidth;
        // The centre moves with scrollStep, so the reticle follows a scroll in progress.
        int centerY = MapLayer2.halfHeight + scrollStep;
        Orientation.update();
        ViewTransform.setAntiAliasFlag(g, true);

        // draw bulls eye mark
        g.setColor(GuiMaster.primaryColor);

        int roff = MapSymbols.navShape.getTipX();
        int diameter = roff + roff;         // full circle diameter.
        // Full-screen cross lines are drawn only when there is no compass. Otherwise
        // drawCompassRing() draws shorter ones.
        if (this.compassMode == 0) {
            if (centerX >= 0 && centerX <= MapLayer2.viewWidth) {
                // mark the poles
                g.drawLine(centerX, 0, centerX, centerY - roff);
                g.drawLine(centerX, centerY + roff, centerX, MapLayer2.viewHeight);
            }
            if (centerY >= 0 && centerY <= MapLayer2.viewHeight) {
                g.drawLine(0, centerY, centerX - roff, centerY);
                g.drawLine(centerX + roff, centerY, MapLayer2.viewWidth, centerY);
            }
        }
        // The bullseye is skipped when the centre is within 7 pixels of any edge.
        if (centerX > 7 && centerX < MapLayer2.viewWidth - 7 && centerY > 7 &&
                centerY < MapLayer2.viewHeight - 7) { // room to draw bullseye.
            // Mode 1 shows the point even when not enabled; higher modes need enabledFlag. It is
            // hidden at scale 16 and above.
            if (this.centralPointMode > 0 && MapLayer2.scale < 16.0f &&
                    (this.enabledFlag || this.centralPointMode == 1)) {
                // center point in the middle.
                int center = MapSymbols.halfSize;
                g.setColor(MapSymbols.defaultColor);
                if (centerImage == null) {
                    g.fillArc(centerX - center, centerY - center, center * 2, center * 2, 0, 360);
                } else
                    MapSymbols.drawPointer(g, centerX, centerY);
            }

            g.setColor(GuiMaster.primaryColor);
            if (centerImage == null) { // draw fallback.
                ViewTransform.scaleToInt(g, 2);
                g.drawArc(centerX - roff, centerY - roff, diameter, diameter, 0, 360); // main circle.
                ViewTransform.scaleToInt(g, 1);
            } else { // draw new look
                g.drawArc(centerX - roff, centerY - roff, diameter, diameter, 0, 360); // main circle.
                g.drawArc(centerX - roff - 2, centerY - roff - 2, diameter + 4, diameter + 4, 0, 360); // outer circle.
            }

            if (this.enabled && Orientation.isAvailable()) { // if we have any orientation at all show track...
                // figure out the arrow direction.
                switch (this.directionMode) {
                    case 1:
                        MapSymbols.navShape.draw(g, centerX, centerY, Orientation.getBearing());
                        break;
                    case 2:
                        MapSymbols.navShape.draw(g, centerX, centerY, Orientation.getCourse());
                        break;
                    case 3:
                        MapSymbols.navShape.draw(g, centerX, centerY, Orientation.getMagneticHeading());
                        break;
                    case 4:
                        MapSymbols.navShape.draw(g, centerX, centerY, Orientation.getTrueHeading());
                        break;
                }
                // draw the compass as appropriate
                switch (this.compassMode) {
                    case 1:
                        drawCompass(g, Orientation.getMagneticHeading());
                        break;
                    case 2:
                        drawCompass(g, Orientation.getTrueHeading());
                        break;
                    case 3:
                        drawCompass(g, Orientation.getMagneticHeading());
                        break;
                    case 4:
                        drawCompass(g, Orientation.getTrueHeading());
                        break;
                }
            }
        }
        ViewTransform.setAntiAliasFlag(g, false);
        edgeFlag = true;
        return true;
    }

    /**
     * Merkt sich die Position des Drückens.
     *
     * @param x ist die X-Koordinate des Drückens
     * @param y ist die Y-Koordinate des Drückens
     * @return immer false
     */
    @Override
    public boolean handlePress(int x, int y) {
        pressX = x;
        pressY = y;
        return false;
    }

    /**
     * Prüft, ob sich der Punkt seit dem Drücken kaum bewegt hat, und ruft dann scaleCoord(8, 0) auf.
     *
     * @param x ist die X-Koordinate des Punktes
     * @param y ist die Y-Koordinate des Punktes
     * @return immer false
     */
    @Override
    public boolean handleDrag(int x, int y) {
        int dx = pressX - x;
        int dy = pressY - y;
        // The limit of 26 lets through a movement of up to 5 pixels per axis (25 < 26).
        if (dx * dx < 26 && dy * dy < 26) // only if moved by less than about 5 pixels.
            scaleCoord(8, 0);
        return false;
    }

    /**
     * Schaltet bei den Tasten 1, 2, 5 und 6 zwischen scharf und nicht scharf um.
     *
     * @param key ist der Typ der Taste
     * @param value ist der Wert der Taste
     * @return 3 beim Entschärfen, -1 beim Schärfen, sonst 0
     */
    public int scaleCoord(int key, int value) {
        int status = 0;
        switch (key) {
            case 1:
            case 2:
            case 5:
            case 6:
                // The keys toggle armed. applyAnchor() also disarms.
                if (armed) {
                    armed = false;
                    status = 3;
                } else {
                    armed = true;
                    status = -1;
                }
                break;
        }
        return status;
    }

    /**
     * Aktiviert oder inaktiviert die Pane.
     *
     * @param active ist der neue Status
     */
    @Override
    public void setActive(boolean active) {
        super.setActive(active);
        Orientation.setListening(active); // register on/off
        // Scroll offsets are cleared whenever activation changes, so a half-finished scroll does
        // not carry over.
        if (MapLayer2.scrollStep != 0) {
            MapLayer2.offsetX = 0; // reset scrolling.
            MapLayer2.offsetY = 0;
            MapLayer2.scrollStep = 0;
        }
    }

    @Override
    public boolean isDone() {
        return super.isDone() ? true : false;
    }

    /**
     * Legt fest, ob Richtungszeiger und Kompass gezeichnet werden.
     *
     * @param b ist der neue Status
     */
    public void setEnabled(boolean b) {
        enabled = b;
    }

    @Override
    public String toString() {
        return "ReticlePane";
    }

    @Override
    public boolean isInteractive() {
        return true;
    }
}
