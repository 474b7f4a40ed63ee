/*
 * Wraps an Android Bitmap as a drawable image. Static factories make blank images, decode bytes or
 * streams, copy pixel arrays, or crop and rotate or mirror an existing image, and each ends in one
 * of the two constructors, which record width, height and mutability. getCanvas hands out one
 * reused Graphics per image. buildScaledLevels adds halved copies, and run frees them with the
 * bitmap, either directly or through setVisible, which can defer the work to ScreenManager.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;

import java.io.InputStream;

public class BitmapImage implements TextureSource, Runnable {

    /**
     * Shared by every decode method, so each one sets both inSampleSize and inPreferredConfig
     * before decoding; otherwise the previous call's settings would carry over.
     */
    static BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
    public Bitmap bitmap;
    /**
     * Index 0 is the original bitmap and each later entry is half the previous one; levelCount
     * counts the filled entries, original included.
     */
    public Object[] scaledLevels;
    public int levelCount;
    Graphics canvasCache;
    /**
     * Copied at construction, so the getters keep answering after the bitmap is recycled.
     */
    int width;
    int height;
    boolean mutable;

    @Override
    public BitmapImage getTexture() {
        return null;
    }

    // builds up to ten halved copies, stopping once the size reaches 1x1
    public void buildScaledLevels() {
        Bitmap _bitmap = bitmap;
        int w = getImageWidth();
        int h = getImageHeight();
        Object[] levels = new Object[11];
        int i;
        boolean done = false;
        levels[0] = this.bitmap;

        // Each pass halves both sides with integer division, never below 1, and scales from the
        // previous level rather than the original. For 8x2 the levels are 4x1, 2x1, then 1x1,
        // which sets done, so levelCount becomes 4. A 1x1 image gets one 1x1 copy and levelCount
        // 2.
        for(i = 1; i < 11; ) {

            if(w > 1)
                w /= 2;
            if(h > 1)
                h /= 2;

            if(w == 1 && h == 1)
                done = true;

            _bitmap = Bitmap.createScaledBitmap(_bitmap, w, h, true);
            levels[i] = _bitmap;
            i++;

            if(done)
                break;
        }

        scaledLevels = levels;
        levelCount = i;
    }

    BitmapImage(int a0, int a1, boolean alpha) {
        bitmap = Bitmap.createBitmap(a0, a1, alpha ? Bitmap.Config.ARGB_4444 : Bitmap.Config.RGB_565);
        if (bitmap != null) {
            this.width = bitmap.getWidth();
            this.height = bitmap.getHeight();
            this.mutable = bitmap.isMutable();
        }
    }

    public BitmapImage(Bitmap image) {
        bitmap = image;
        // BitmapFactory returns null when decoding fails, and that null is rejected here, so a
        // failed decode surfaces as this exception.
        if(bitmap == null) {
            throw new IllegalArgumentException("Bitmap Format");
        } else {
            this.width = bitmap.getWidth();
            this.height = bitmap.getHeight();
            this.mutable = bitmap.isMutable();
        }
    }

    public static BitmapImage create(int a0, int a1) {
        return BitmapImage.create(a0, a1, true);
    }

    public static BitmapImage create(int a0, int a1, boolean alpha) {
        if(a0 <= 0 || a1 <= 0) {
            throw new IllegalArgumentException("w " + a0 + " h " + a1);
        }

        BitmapImage image;
        // Any failure while allocating, OutOfMemoryError included, is rethrown as
        // IllegalArgumentException carrying the size and the cause's text.
        try {
            image = new BitmapImage(a0, a1, alpha);
        } catch (Throwable e) {
            throw new IllegalArgumentException("w " + a0 + " h " + a1 + " " + e);
        }

        return image;
    }

    public static BitmapImage decodeBytes(byte[] a0, int a1, int a2, boolean alpha) {
        // For a 10-byte array, offset 4 with length 6 passes, while length 7 throws.
        if(a1 < 0 || a1 >= a0.length || a2 < 0 || a1 + a2 > a0.length) {
            throw new ArrayIndexOutOfBoundsException();
        } else {
            decodeOptions.inSampleSize = 1;
            decodeOptions.inPreferredConfig = alpha ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
            Bitmap bitmap = BitmapFactory.decodeByteArray(a0, a1, a2, BitmapImage.decodeOptions);
            return new BitmapImage(bitmap);
        }
    }

    public static BitmapImage transform(BitmapImage a0, int a1, int a2, int a3, int a4, int a5) {
        // Only transform codes 0 to 7 pass this mask; the region must then lie inside the image
        // with positive width and height.
        if((a5 & (~0x7)) != 0 ) {
            throw new IllegalArgumentException();
        } else if(a1 >= 0 && a2 >= 0 && a1 + a3 <= a0.getImageWidth() && a2 + a4 <= a0.getImageHeight() && a3 > 0 && a4 > 0) {
            // The full image with no transform returns the same instance rather than a copy.
            if (a1 == 0 && a2 == 0 && a3 == a0.getImageWidth() && a4 == a0.getImageHeight()) {
                if(a5 == 0) {
                    return a0;
                }
            }

            Matrix m = new Matrix();
            float angle = 0;
            boolean mirror = false;
            // Mirroring transforms 1, 2, 4 and 7 flip horizontally before rotating.
            switch(a5) {
                case 1:
                    mirror = true;
                    angle = 180;
                    break;
                case 2:
                    mirror = true;
                    break;
                case 4:
                    mirror = true;
                    angle = 270;
                    break;
                case 7:
                    mirror = true;
                    angle = 90;
                    break;
                case 3:
                {
                    angle = 180;
                    break;
                }
                case 5:
                {
                    angle = 90;
                    break;
                }
                case 6:
                {
                    angle = 270;
                    break;
                }
            }
            // Code 0 reaches here only for a partial region and gets an identity matrix, so it is
            // a plain crop; 90 and 270 degree results have width and height swapped.
            m.preRotate(angle);
            if(mirror)
                m.preScale(-1, 1);
            a0 = new BitmapImage(Bitmap.createBitmap(a0.bitmap , a1, a2, a3, a4, m, true));
        } else {
            throw new IllegalArgumentException();
        }

        return a0;
    }

    public Graphics getCanvas() {
        // Android's Canvas rejects immutable bitmaps, so only mutable images can be drawn into.
        // drawRegion compares against the kept Graphics to refuse drawing an image onto itself.
        Canvas canvas = new Canvas(bitmap);
        canvas.clipRect(0, 0, getImageWidth(), getImageHeight());
        if(canvasCache == null) {
            canvasCache = new Graphics(canvas, this.getImageWidth(), this.getImageHeight());
        } else {
            canvasCache.setCanvas(canvas);
        }
        // 0 has no alpha byte, so Graphics.setColor turns it into opaque black.
        canvasCache.setColor(0);
        canvasCache.translate(-canvasCache.getOriginX(), -canvasCache.getOriginY());
        return canvasCache;
    }

    public int getImageWidth() {
        return width;
    }

    public int getImageHeight() {
        return height;
    }

    public boolean isMutable() {
        return mutable;
    }

    @Override
    public void run() {

        // The original bitmap is also level 0, so it is recycled here first and the isRecycled
        // check in the loop skips it.
        bitmap.recycle();

        if(scaledLevels != null) {
            for(int i = 0; i < scaledLevels.length; i++ ) {
                Bitmap bitmap = (Bitmap) scaledLevels[i];
                if(bitmap != null && !bitmap.isRecycled())
                    bitmap.recycle();
            }
        }
    }

    public void recycleLater() {
        setVisible(true);
    }

    @Override
    public void setVisible(boolean later) {

        if(bitmap == null || bitmap.isRecycled())
            return;

        // With later set, recycling is left to ScreenManager when an instance exists and is
        // skipped otherwise.
        if(later) {
            if(ScreenManager.instance != null)
                ScreenManager.instance.scheduleRecycle(this);
        } else {
            run();
        }
    }

    public static BitmapImage decodeStream(InputStream a0) {
        decodeOptions.inSampleSize = 1;
        decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;
        return new BitmapImage(BitmapFactory.decodeStream(a0, null, decodeOptions));
    }

    public static BitmapImage decodeSampledStream(InputStream a0, int a1) {
        // A sample size of 2 asks the decoder for about half the width and height.
        decodeOptions.inSampleSize = a1;
        decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;
        return new BitmapImage(BitmapFactory.decodeStream(a0, null, decodeOptions));
    }

    public static BitmapImage fromPixels(int[] a0, int a1, int a2, boolean alpha) {
        if(a1 <= 0 || a2 <= 0) {
            throw new IllegalArgumentException();
        } else if(a1 * a2 > a0.length) {
            throw new ArrayIndexOutOfBoundsException();
        } else {
            return new BitmapImage(Bitmap.createBitmap(a0, a1, a2, alpha ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565));
        }
    }

    public void getPixels(int[] a0, int a1, int a2, int a3, int a4, int a5, int a6) {
        bitmap.getPixels(a0, a1, a2, a3, a4, a5, a6);
    }
}
