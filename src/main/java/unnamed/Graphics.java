/*
 * Drawing context over an Android Canvas with one Paint and a FontPaint, offering integer shapes,
 * text and images placed by anchor bits. originX/originY and the clip Rect follow canvas
 * translations, so clip queries stay in translated coordinates. begin and end bracket a canvas
 * save/restore and store the clip aside and back. Shape methods switch the paint style for a
 * single draw and then put the old style back.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;

public class Graphics implements Renderer {
    public Canvas canvas;
    public Paint paint = new Paint();
    public Matrix matrix = new Matrix();
    public FontPaint font;
    public Rect clipRect = new Rect();
    /**
     * Starts as the same object as clipRect; setCanvas replaces it with the canvas's bounds, after
     * which clipRect is only the copy that begin stores and end restores.
     */
    public Rect clip = clipRect;
    public int originX;
    public int originY;
    private Rect srcRect = new Rect(0,0,0,0);
    private Rect dstRect = new Rect(0,0,0,0);
    public int width;
    public int height;

    public Graphics() {

    }

    /**
     * Width and height are the pivot base for scale and rotate.
     */
    public Graphics(Canvas canvas, int w, int h) {
        setCanvas(canvas);
        setFont(FontPaint.getDefault());
        
        this.width = w;
        this.height = h;
    }

    public void setCanvas(Canvas canvas) {
        // A null canvas leaves everything unchanged.
        if(canvas != null) {
            this.canvas = canvas;
            // Saves the canvas clip state, takes the starting clip from the canvas bounds, and
            // zeroes the origin, since this object has not yet translated the new canvas.
            canvas.save(Canvas.CLIP_SAVE_FLAG);
            clip = canvas.getClipBounds();
            originX = 0;
            originY = 0;
        }
    }

    @Override
    public boolean isReady() {
        return true;
    }

    public void translate(int a0, int a1) {
        this.originX += a0;
        this.originY += a1;
        canvas.translate(a0, a1);
        // The clip moves the opposite way to stay in the new coordinates: translating by (10, 5)
        // turns a left edge of 0 into -10.
        this.clip.left -= a0;
        this.clip.right -= a0;
        this.clip.top -= a1;
        this.clip.bottom -= a1;
    }

    public int getOriginX() {
        return originX;
    }

    public int getOriginY() {
        return originY;
    }
    
    public FontPaint getFont() {
        return font;
    }

    public void setFont(FontPaint font) {
        if(font == null)
            font = FontPaint.getDefault();
        this.font = font;
    }

    public int getClipHeight() {
        return (clip.bottom - clip.top);
    }

    public int getClipWidth() {
        return (clip.right - clip.left);
    }

    public int getClipX() {
        return clip.left;
    }

    public int getClipY() {
        return clip.top;
    }

    public int getColor() {
        return paint.getColor();
    }

    public void setClip(int a0, int a1, int a2, int a3) {
        clip.left = a0;
        clip.top = a1;
        // a2 and a3 are width and height turned into right and bottom edges; REPLACE discards the
        // previous clip instead of intersecting with it.
        clip.right = a0 + a2;
        clip.bottom = a1 + a3;
        canvas.clipRect(clip, Region.Op.REPLACE);
    }

    @Override
    public void drawPath(PathPainter paint) {
        // Both path methods leave the paint in the chosen style, unlike the shape methods below.
        this.paint.setStyle(Paint.Style.STROKE);
        this.canvas.drawPath(paint.path, this.paint);
    }
    
    public void fillPath(PathPainter paint) {
        this.paint.setStyle(Paint.Style.FILL);
        this.canvas.drawPath(paint.path, this.paint);
    }

    public void drawLine(int a0, int a1, int a2, int a3) {
        this.canvas.drawLine(a0, a1, a2, a3, this.paint);
    }

    public void drawLineWidth(int a0, int a1, int a2, int a3, int stroke) {
        // The old width is put back so the thicker line does not carry into later draws.
        float strokeWidth = this.paint.getStrokeWidth();
        this.paint.setStrokeWidth((float) stroke);
        this.canvas.drawLine(a0, a1, a2, a3, this.paint);
        this.paint.setStrokeWidth(strokeWidth);
    }

    @Override
    public float computeScale(float width) {
        // Sets the stroke width to the argument and returns the previous width so the caller can
        // restore it; measureHeight reads the current width.
        float w = this.paint.getStrokeWidth();
        this.paint.setStrokeWidth(width);
        return w;
    }

    @Override
    public float measureHeight() {
        return this.paint.getStrokeWidth();
    }

    public void drawArc(int a0, int a1, int a2, int a3, int a4, int a5) {
        Paint.Style style = this.paint.getStyle();
        this.paint.setStyle(Paint.Style.STROKE);
        // Angles are negated because Canvas measures them clockwise in its y-down space, so
        // positive values run counterclockwise; the bounds are widened by one pixel on the right
        // and bottom.
        this.canvas.drawArc(new RectF(a0, a1, a0 + a2 + 1, a1 + a3 + 1), -a4, -a5, false, this.paint);
        this.paint.setStyle(style);
    }

    public void drawRoundRect(int a0, int a1, int a2, int a3, int a4, int a5) {
        Paint.Style style = this.paint.getStyle();
        this.paint.setAntiAlias(true);
        this.paint.setStyle(Paint.Style.STROKE);
        // a4 and a5 are full arc sizes halved to radii with integer division (9 becomes 4);
        // anti-aliasing is on for this draw and off afterwards.
        this.canvas.drawRoundRect(new RectF(a0, a1, a0 + a2, a1 + a3), a4 / 2, a5 / 2, this.paint);
        this.paint.setAntiAlias(false);
        this.paint.setStyle(style);
    }

    public void fillArc(int a0, int a1, int a2, int a3, int a4, int a5) {
        Paint.Style style = this.paint.getStyle();
        this.paint.setStyle(Paint.Style.FILL);
        // Same bounds and angles as drawArc, but useCenter true fills a pie slice.
        this.canvas.drawArc(new RectF(a0, a1, a0 + a2 + 1, a1 + a3 + 1), -a4, -a5, true, this.paint);
        this.paint.setStyle(style);
    }

    public void fillRoundRect(int a0, int a1, int a2, int a3, int a4, int a5) {
        Paint.Style style = this.paint.getStyle();
        this.paint.setAntiAlias(true);
        this.paint.setStyle(Paint.Style.FILL);
        this.canvas.drawRoundRect(new RectF(a0, a1, a0 + a2, a1 + a3), a4 / 2, a5 / 2, this.paint);
        this.paint.setAntiAlias(false);
        this.paint.setStyle(style);
    }

    // colors without an alpha byte are made opaque
    public void setColor(int a0) {
        // 0x00ff0000 becomes 0xffff0000, while a nonzero alpha byte such as in 0x80ff0000 is kept.
        if((0xff000000 & a0) != 0) {
            this.paint.setColor(a0);
        } else {
            this.paint.setColor(0xff000000|a0);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    static int shadowRadius = 0;
    public void setShadow(boolean enable) {
        if(enable) {
            // Computed once from the first canvas seen and kept static, so every Graphics shares
            // it: a 480x800 canvas gives 480 / 100 = 4.
            if(shadowRadius == 0) {
                shadowRadius = (canvas.getWidth() > canvas.getHeight()) ? (canvas.getHeight() / 100) : (canvas.getWidth() / 100);
            }
            paint.setShadowLayer(shadowRadius, 2, 2, Color.BLACK);
        } else {
            paint.setShadowLayer(0, 0, 0, 0);
        }
    }

    public void fillTriangle(int a0, int a1, int a2, int a3, int a4, int a5) {
        Paint.Style style = this.paint.getStyle();
        this.paint.setStyle(Paint.Style.FILL);
        // The path is left open; filling closes it implicitly, giving the triangle.
        Path path = new Path();
        path.moveTo(a0, a1);
        path.lineTo(a2, a3);
        path.lineTo(a4, a5);
        this.canvas.drawPath(path, this.paint);
        this.paint.setStyle(style);
    }

    public void fillRect(int a0, int a1, int a2, int a3) {
        Paint.Style style = this.paint.getStyle();
        this.paint.setStyle(Paint.Style.FILL);
        this.canvas.drawRect(new RectF(a0, a1, a0 + a2, a1 + a3), this.paint);
        this.paint.setStyle(style);
    }

    public void drawRect(int a0, int a1, int a2, int a3) {
        Paint.Style style = this.paint.getStyle();
        this.paint.setStyle(Paint.Style.STROKE);
        this.canvas.drawRect(new RectF(a0, a1, a0 + a2, a1 + a3), this.paint);
        this.paint.setStyle(style);
    }

    @Override
    public void drawText(String a0, int a1, int a2, int a3, int a4) {
        // Draws with the shared default FontPaint, not this.font: its size is set to a1 and
        // restored afterwards, but the color copied from the paint stays on the shared object.
        FontPaint f = FontPaint.getDefault();
        float pointSize = f.getTextSize();

        f.setColor(paint.getColor());
        f.setTextSize(a1);
        if(a4 != 0) {
            Matrix m = new Matrix();
            // preRotate applies the rotation before the translation, so text drawn at the local
            // origin turns about (a2, a3) by a4 degrees.
            m.setTranslate(a2, a3);
            m.preRotate(a4);
            canvas.save();
            canvas.concat(m);
            this.canvas.drawText(a0, 0, 0, f);
            canvas.restore();
        } else {
            this.canvas.drawText(a0, a2, a3, f);
        }
        f.setTextSize(pointSize);
    }

    // anchor bits: 1 hcenter, 8 right, 0x10 top, 0x20 bottom; 0 means top-left
    public void drawAnchoredString(String a0, int a1, int a2, int a3) {
        // The default 20 includes the top bit 0x10; without a top or bottom bit, a2 is used
        // directly as the baseline.
        if(a3 == 0)
            a3 = 20;
        int y = a2;
        int x = a1;
        // Ascent is negative, so a top anchor moves the baseline down: ascent -12 at y 10 puts the
        // baseline at 22. A bottom anchor lifts it by the descent.
        if((a3 & 0x10) != 0)
            y = a2 - this.font.getFontMetricsInt().ascent;
        else if((a3 & 0x20) != 0)
            y = a2 - this.font.getFontMetricsInt().descent;
        // The float width is subtracted and then truncated: a 41-pixel string centered at 100
        // starts at 79.
        if((a3 & 1) != 0)
            x = (int) ((float) a1 - (this.font.measureText(a0) / 2.0f));
        else if((a3 & 8) != 0)
            x = (int) ((float) a1 - this.font.measureText(a0));
        this.font.setColor(this.paint.getColor());
        this.canvas.drawText(a0, x, y, this.font);
    }

    @Override
    public void drawTexture(BitmapImage a0, int a1, int a2, int a3, int a4, boolean a5) {
        // A recycled bitmap is skipped without drawing.
        if (!a0.bitmap.isRecycled()) {
            if (a5) {
                this.paint.setFilterBitmap(true);
            }
            this.srcRect.set(0, 0, a0.getImageWidth(), a0.getImageHeight());
            // a3 and a4 are the right and bottom edges, not sizes, and the whole image is scaled
            // into that rectangle; a5 turns on filtering for this draw only.
            this.dstRect.set(a1, a2, a3, a4);
            this.canvas.drawBitmap(a0.bitmap, this.srcRect, this.dstRect, this.paint);
            if (a5) {
                this.paint.setFilterBitmap(false);
            }
        }
    }

    // anchor bits: 8 right, 1 hcenter, 0x20 bottom, 2 vcenter; 0 means top-left
    public void drawImage(BitmapImage a0, int a1, int a2, int a3) {
        // A null image is ignored. Half-size offsets use integer division, so a 5-pixel image
        // centered at 10 starts at 8.
        if (a0 != null) {
            if (a3 == 0)
                a3 = 20;
            int left = a1;
            int top = a2;
            if ((a3 & 8) != 0)
                left = a1 - a0.getImageWidth();
            else if ((a3 & 1) != 0)
                left = a1 - a0.getImageWidth() / 2;
            if ((a3 & 0x20) != 0)
                top = a2 - a0.getImageHeight();
            else if ((a3 & 2) != 0)
                top = a2 - a0.getImageHeight() / 2;
            if (a0.bitmap != null && !a0.bitmap.isRecycled()) {
                if (a0.isMutable()) {
                    this.canvas.drawBitmap(a0.bitmap, left, top, null);
                } else {
                    this.canvas.drawBitmap(a0.bitmap, left, top, null);
                }
            }
        }
    }

    /**
     * Static scratch rectangles shared by all instances; as the drawBitmap calls pass them,
     * tmpDstRect holds the source area and tmpSrcRect the destination.
     */
    static final Rect tmpSrcRect = new Rect();
    static final Rect tmpDstRect = new Rect();
    public void drawRegion(BitmapImage a0, int a1, int a2, int a3, int a4, int a5, int a6, int a7, int a8) {
        // a1 to a4 give the source region, a5 the transform, a6/a7 the anchor point and a8 its
        // anchor bits.
        if(a0 != null && a0.bitmap != null && !a0.bitmap.isRecycled()) {
            // The checks run in this order: region past the right or bottom edge, negative size,
            // negative origin, then a mutable image whose own Graphics is this one.
            if(a1 + a3 > a0.width)
                throw new IllegalArgumentException("Area out of Image");
            else if (a2 + a4 > a0.height)
                throw new IllegalArgumentException("Area out of Image");
            else if (a3 < 0)
                throw new IllegalArgumentException("Area out of Image");
            else if(a4 < 0)
                throw new IllegalArgumentException("Area out of Image");
            else if(a1 < 0)
                throw new IllegalArgumentException("Area out of Image");
            else if(a2 < 0)
                throw new IllegalArgumentException("Area out of Image");
            else if(a0.mutable && a0.canvasCache == this)
                    throw new IllegalArgumentException("Image is source and target");
            else {
                Bitmap b = null;
                // Codes 1 to 7 build a transformed copy of the region. Code 0 leaves b null, so
                // the region is drawn straight from the source, and any other code throws.
                switch(a5) {
                    case 0: break;
                    case 1:
                    {
                        Matrix m = new Matrix();
                        m.preRotate(180);
                        m.preScale(-1, 1);
                        b = Bitmap.createBitmap(a0.bitmap, a1, a2, a3, a4, m, true);
                        break;
                    }
                    case 2:
                    {
                        Matrix m = new Matrix();
                        m.preScale(-1, 1);
                        b = Bitmap.createBitmap(a0.bitmap, a1, a2, a3, a4, m, true);
                        break;
                    }
                    case 3:
                    {
                        Matrix m = new Matrix();
                        m.preRotate(180);
                        b = Bitmap.createBitmap(a0.bitmap, a1, a2, a3, a4, m, true);
                        break;
                    }
                    // Transforms 4 and 7 make a mirrored and rotated copy, so the width and
                    // height swap.
                    case 4:
                    {
                        Matrix m = new Matrix();
                        m.preRotate(270);
                        m.preScale(-1, 1);
                        b = Bitmap.createBitmap(a0.bitmap, a1, a2, a3, a4, m, true);
                        int t = a3;
                        a3 = a4;
                        a4 = t;
                        break;
                    }
                    case 5:
                    {
                        // Plain 90 and 270 degree rotations also swap width and height, so the
                        // anchor math below uses the rotated size.
                        Matrix m = new Matrix();
                        m.preRotate(90);
                        b = Bitmap.createBitmap(a0.bitmap, a1, a2, a3, a4, m, true);
                        int t = a3;
                        a3 = a4;
                        a4 = t;
                        break;
                    }
                    case 6:
                    {
                        Matrix m = new Matrix();
                        m.preRotate(270);
                        b = Bitmap.createBitmap(a0.bitmap, a1, a2, a3, a4, m, true);
                        int t = a3;
                        a3 = a4;
                        a4 = t;
                        break;
                    }
                    case 7:
                    {
                        Matrix m = new Matrix();
                        m.preRotate(90);
                        m.preScale(-1, 1);
                        b = Bitmap.createBitmap(a0.bitmap, a1, a2, a3, a4, m, true);
                        int t = a3;
                        a3 = a4;
                        a4 = t;
                        break;
                    }
                    default:throw new IllegalArgumentException("Bad transform");
                }
                // 0 becomes 20, which is top (0x10) plus left (4).
                if(a8 == 0)
                    a8 = 20;
                // only the low seven anchor bits are allowed, and 0x40 (baseline) is rejected
                boolean validAnchor = ((a8 & 0x7f) == a8) && ((a8 & 0x40) == 0);
                // Exactly one vertical bit must be set: top keeps a7, bottom subtracts height - 1,
                // and vcenter (2) subtracts half of that; no bit or two bits throws. A 10-pixel
                // region anchored at the bottom at 50 starts at 41.
                if((a8 & 16) != 0 ) {
                    if ((a8 & 34) != 0 )
                        validAnchor = false;
                } else {
                    if ((a8 & 32) != 0 ) {
                        if((a8 & 2) != 0 ) {
                            validAnchor = false;
                        } else {
                            a7 -= (a4-1);
                        }
                    } else {
                        if ((a8 & 2) != 0) {
                            a7 -= ((a4-1) >>> 1);
                        } else {
                            validAnchor = false;
                        }
                    }
                }
                // Horizontally, left (4) keeps a6, right (8) subtracts width - 1 and hcenter (1)
                // half of it: width 9 centered at 20 starts at 16.
                if((a8 & 4) != 0) {
                    if ((a8 & 9) != 0 )
                        validAnchor = false;
                } else {
                    if ((a8 & 8) != 0) {
                        if((a8 & 1) != 0){
                            validAnchor = false;
                        } else {
                            a6 -= (a3 - 1);
                        }
                    } else {
                        if ((a8 & 1) != 0) {
                            a6 -= ((a3 - 1) >>> 1);
                        } else {
                            validAnchor = false;
                        }
                    }
                }
                if(!validAnchor)
                    throw new IllegalArgumentException("Bad Anchor");
                else {
                    this.tmpSrcRect.left = a6;
                    this.tmpSrcRect.top = a7;
                    this.tmpSrcRect.right = a6 + a3;
                    this.tmpSrcRect.bottom = a7 + a4;
                    // Without a transform the region of the original bitmap is drawn directly;
                    // otherwise the whole transformed copy fills the destination.
                    if(b == null) {
                        this.tmpDstRect.left = a1;
                        this.tmpDstRect.top = a2;
                        this.tmpDstRect.right = a1 + a3;
                        this.tmpDstRect.bottom = a2 + a4;
                        this.canvas.drawBitmap(a0.bitmap, this.tmpDstRect, this.tmpSrcRect, this.paint);
                    } else {
                        this.canvas.drawBitmap(b, (Rect) null, this.tmpSrcRect, this.paint);
                    }
                }

            }
        }
    }

    /**
     * Arguments follow Canvas.drawBitmap's color-array form: offset, stride, x, y, width, height,
     * alpha flag. Zero width or height draws nothing.
     */
    public void drawPixels(int[] a0, int a1, int a2, int a3, int a4, int a5, int a6, boolean a7) {
        if(a0 == null)
            throw new NullPointerException();
        else if(a5 == 0)
            return;
        else if(a6 == 0)
            return;
        int length = a0.length;
        // The offset must index into the array and sizes must not be negative. A negative stride
        // is refused when height exceeds 1. Otherwise (height - 1) * stride + width - 1 must stay
        // below the length: 10x10 at stride 10 reaches 99, so a 100-int array passes.
        if(a5 >= 0 && a6 >= 0 && a1 >= 0 && a1 < length)
            if((a2 < 0 && ((a6 - 1) * a2) < 0) ||
               (a2 >= 0 && ((a6 - 1) * a2) +  a5 - 1  >= length))
                throw new ArrayIndexOutOfBoundsException();
            else {
                this.canvas.drawBitmap(a0, a1, a2, a3, a4, a5, a6, a7, this.paint);
            }
        else {
            throw new ArrayIndexOutOfBoundsException();
        }
    }

    @Override
    public void scale(float factor) {
        // The pivot is the center of the width and height given at construction; a Graphics from
        // the empty constructor pivots on (0, 0).
        canvas.scale( factor, factor, width / 2, height / 2);
    }

    @Override
    public void scaleAtOrigin(float factor) {
        canvas.scale( factor, factor, 0, 0);
    }

    @Override
    public void rotate(float degrees) {
        canvas.rotate( degrees, width / 2, height / 2);
    }

    @Override
    public void begin() {
        // begin and end must be paired and nested, since each end restores one canvas save and
        // copies back the clip that begin stored.
        clipRect.set(clip);
        canvas.save();
    }

    @Override
    public void end() {
        clip.set(clipRect);
        canvas.restore();
    }

    @Override
    public void setEnabled(boolean enable) {
        // Turns bitmap filtering on or off for later image draws through this paint.
        paint.setFilterBitmap(enable);
    }

    public void setSize(int width, int height) {

    }

    public void release() {

    }
}
