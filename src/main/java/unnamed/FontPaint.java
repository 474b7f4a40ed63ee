/*
 * Anti-aliased Paint that doubles as a font and measures text in whole pixels. setSizeScale picks
 * the static small, medium and large pixel sizes and rebuilds the shared default font at the small
 * size. create maps a face, style bits and one of those sizes to a typeface.
 */
package unnamed;

import android.graphics.Paint;
import android.graphics.Typeface;

public final class FontPaint extends Paint {

    public static int smallSize = 10;
    public static int mediumSize = 16;
    public static int largeSize = 24;
    private static FontPaint defaultFont = new FontPaint(Typeface.DEFAULT, 12, false);

    /**
     * Scale 3 gives 24, 52 and 60, scale 2 gives 24, 32 and 40, any other value 12, 16 and 24;
     * before the first call the fields hold 10, 16 and 24 and the default font is 12.
     */
    public static void setSizeScale(int scale) {

        if(scale == 3) {
            smallSize = 24;
            mediumSize = 52;
            largeSize = 60;
        } else if(scale == 2) {
            smallSize = 24;
            mediumSize = 32;
            largeSize = 40;
        } else {
            smallSize = 12;
            mediumSize = 16;
            largeSize = 24;
        }

        defaultFont = new FontPaint(Typeface.DEFAULT, smallSize, false);
    }

    public FontPaint(Typeface f, int textSize, boolean underline) {
        super(Paint.ANTI_ALIAS_FLAG);

        this.setTypeface(f);
        this.setTextSize(textSize);
        this.setUnderlineText(underline);
    }

    public int charWidth(char ch) {
        int width = (int) measureText(new char[]{ch}, 0, 1);
        return width;
    }

    public int getBaselinePosition() {
        FontMetricsInt fm = getFontMetricsInt();

        // Ascent is negative, measured upward from the baseline, so negating it gives the
        // baseline's distance from the top.
        return -fm.ascent;
    }

    public int getHeight() {
        // This Paint overload returns the font's recommended line spacing.
        return getFontMetricsInt(getFontMetricsInt());
    }

    public int stringWidth(String s) {
        return (int) this.measureText(s);
    }

    // face: 0 system, 32 monospace, 64 proportional; style bits: 1 bold, 2 italic, 4 underlined
    public static FontPaint create(int face, int style, int size) {
        // A size matching none of the three current sizes leaves the text size at 0, and a face
        // other than 0, 32 or 64 keeps sans serif.
        int textSize = 0;
        Typeface f = Typeface.SANS_SERIF;
        if(face == 0)
            f = Typeface.DEFAULT;
        else if(face == 32)
            f = Typeface.MONOSPACE;
        else if(face == 64)
            f = Typeface.SANS_SERIF;

        int fontStyle = Typeface.NORMAL;

        if((style & 1) != 0)
            fontStyle |= Typeface.BOLD;

        if((style & 2) != 0)
            fontStyle |= Typeface.ITALIC;

        boolean underline = (style & 4) != 0;

        // size is matched against the current pixel sizes
        if(size == smallSize)
            textSize = smallSize;
        else if(size == mediumSize)
            textSize = mediumSize;
        else if(size == largeSize)
            textSize = largeSize;

        return new FontPaint(Typeface.create(f, fontStyle), textSize, underline);
    }

    public static FontPaint getDefault() {
        return defaultFont;
    }


}
