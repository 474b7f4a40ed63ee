package unnamed;

public class MenuItem4 extends Widget {


    public String displayText;
    public String fullLabel;
    private int textWidth;
    int cacheIndex = -1;
    private int textY = -1;
    private int iconY = 0;
    CachedRenderer renderer = new MenuItemRenderer(this, true);

    private static TiledFill sharedBackground;
    public Object userData;
    public BitmapImage icon;
    public String label;
    /**
     * Read once when the class loads, so later primary colour changes do not apply.
     */
    private static int textColor = GuiMaster.primaryColor;

    /**
     * -100 marks "not read yet"; resetMinHeight forces a reread.
     */
    private static int cachedMinHeight = -100;

    public static void resetMinHeight() {
        cachedMinHeight = -100;
    }

    public static int getMinItemHeight() {
        // The setting is defined and read once; any failure caches 0.
        if (cachedMinHeight == -100) {
            try {
                String s = AppHolder.getApp().readOption("MinItemHeight");
                Settings2.getInstance().register("min item height",
                        s, new SettingDefinition(256, 3, 10, "Menu-Element Mindesthöhe", "Bestimmt die Mindeshöhe der einzelnen Menüelemente. Die Elemente sind immer mindestens so groß, wie der enthaltene Text, zum leichteren Drücken der Element kann es sinnvoll sein die Höhe der Elemente zu erhöhen."));
                cachedMinHeight = Settings2.getInstance().getInt("min item height");
            } catch (Exception e) {
                cachedMinHeight = 0;
            }
        }
        return cachedMinHeight;
    }

    public static int usesIcons() {
        // Icons are used only at a minimum height of 10 or more.
        return getMinItemHeight() >= 10 ? 1 : 0;
    }

    public static BitmapImage loadIcon(String s) {
        return getMinItemHeight() < 10 ? null : ImageLoader.getIcon(s);
    }


    public MenuItem4(BitmapImage icon, String label, Object userData) {


        this.userData = userData;
        this.icon = icon;
        this.label = label;
        this.font = GuiMaster.fontMenuPlain;

        // A missing icon becomes the dot image, so paint and layout never see null.
        if (this.icon == null) this.icon = ImageLoader.getIcon("dot.png");
    }

    /**
     * Width is icon width plus 2 plus textWidth; height is at least minHeight, the setting value
     * and the text height.
     */
    public void layout(int textWidth, int textHeight, int iconWidth, int minHeight, boolean trim) {

        int minItemHeight = getMinItemHeight();

        height = minHeight;
        width = iconWidth + 2;

        // Text taller than the item grows it with textY 0; otherwise the text is centred
        // vertically.
        if (height < minItemHeight) height = minItemHeight;

        if (this.label != null) {
            if (textHeight > height) {
                textY = 0;
                height = textHeight;
            } else {
                textY = (height - textHeight) / 2;
            }
            // Too-wide labels are cut from label length - 3 characters until text plus "..." fits;
            // if nothing fits, displayText ends up empty.
            if (trim && textWidth < resolveColor(true).stringWidth(label)) {
                int chop = label.length() - 3;

                String chopped = "";
                int w2 = resolveColor(true).stringWidth("...");

                while (chop > 0) {

                    String s2 = label.substring(0, chop);


                    int w1 = resolveColor(true).stringWidth(s2) + w2;
                    if (w1 <= textWidth) {
                        chopped = s2 + "...";
                        break;
                    }
                    chop--;

                }
                displayText = chopped;
            }
            this.textWidth = textWidth;
            width += this.textWidth;
        }
        // Taken after height is final, so the icon is centred.
        iconY = (this.height - this.icon.getImageHeight()) / 2;
        // The background is shared by every item and sized by the first item laid out.
        if (sharedBackground == null)
            sharedBackground = new TiledFill(0, 0, width, height, true);

    }

    public void setUserData(Object o) {
        // Only an Object[] user data is updated, at slot 1; any other value is left as is.
        if (userData != null && userData instanceof Object[])
            ((Object[]) userData)[1] = o;
    }

    public String getLabel() {

        return label;
    }

    public void setLabel(String label) {
        if (label != null) {
            this.label = label;
            // Width is recomputed only when fullLabel is unset or shorter; clearing cacheIndex
            // forces a redraw.
            if (fullLabel == null || fullLabel.length() < label.length()) {
                width -= textWidth;
                textWidth = resolveColor(true).stringWidth(this.label) + 5;
                width += textWidth;
                cacheIndex = -1;
            }
        }
        // Clearing the truncated text makes paint use the full label until the next layout.
        displayText = null;
    }

    public void setIcon(BitmapImage icon) {
        this.icon = icon;
        if (icon == null) this.icon = ImageLoader.getIcon("dot.png");
    }

    protected void paintBackground(boolean selected, int x, int y, Graphics g) {
        if (selected) {
            // The corner radius grows with the height: 40 pixels gives 7 + 4.
            int r = height / 10;


            g.setColor(0xe0bfd8fa);
            g.fillRoundRect(x, y, width - 1, height - 1, 7 + r, 7 + r);
            g.setColor(0xbed7f9);
            g.drawRoundRect(x, y, width - 1, height - 1, 7 + r, 7 + r);
        } else {
            sharedBackground.paint(g, x, y, width, height);
        }

    }

    /**
     * Selected items switch to a matching menu font for the three known fonts; others keep their
     * font.
     */
    private FontPaint resolveColor(boolean selected) {
        FontPaint c;
        if (selected) {
            if (font == GuiMaster.fontPlainSmall) c = GuiMaster.menuFontFirst;
            else if (font == GuiMaster.fontPlainMedium)
                c = GuiMaster.menuFontSecond;
            else if (font == GuiMaster.fontMenuPlain)
                c = GuiMaster.menuFontThird;
            else c = font;
        } else
            c = font;
        return c;
    }

    @Override
    public void paint(int x, int y, Graphics g) {

        this.x = x;
        this.y = y;

        boolean selected = isSelected();
        // A ChoiceList with noHighlight always draws items unselected.
        final boolean noHighlight = parent instanceof ChoiceList && ((ChoiceList) parent).noHighlight;
        if (noHighlight) selected = false;
        // The renderer may serve a cached image keyed on label and selection instead of calling
        // paintItem.
        renderer.drawCached(label, selected, g, originX + x, originY + y, width, height);
    }

    final void paintItem(boolean selected, int x, int y, Graphics g) {

        try {

            g.setFont(resolveColor(selected));

            paintBackground(selected, x, y, g);

            g.setColor(textColor);

            int offset = 4;


            int iconOffset = 0;
            // A ChoiceList's icon column width centres the icon within it, so texts line up across
            // items.
            int paddingH = parent instanceof ChoiceList ? ((ChoiceList) parent).iconAreaWidth : 0;
            if (this.icon != null) {

                if (paddingH == 0) paddingH = this.icon.getImageWidth();
                else iconOffset = (paddingH - this.icon.getImageWidth()) / 2;
                g.drawImage(this.icon, x + offset + iconOffset, y + iconY, 20);
            }
            String text = displayText != null ? displayText : label;


            g.drawAnchoredString(text, x + paddingH + offset + 2, y + textY, 20);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getContentWidth(int h) {
       return 0;
    }

    @Override
    public String toString() {
        return label;
    }

    @Override
    public boolean equals(Object cmp) {
        // Throws ClassCastException for other types, and NullPointerException when either label is
        // null.
        MenuItem4 i = (MenuItem4) cmp;
        return label.equals(i.label);
    }


}
