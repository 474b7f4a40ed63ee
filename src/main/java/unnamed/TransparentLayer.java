/*
 * Draws onto an off-screen BitmapImage through its Graphics. When that Graphics is a Renderer that
 * reports ready, drawing goes straight through and toImage returns the image unchanged. Otherwise,
 * whenever keyColor differs from its starting value, each primitive compares one pixel row before
 * and after drawing and records the first changed RGB in a six-slot palette. toImage then rewrites
 * every pixel that matches a palette RGB with the stored ARGB value. Static helpers draw an image
 * either directly or through a translucent grayscale fallback.
 */
package unnamed;

public class TransparentLayer
{
  /**
   * Scratch row shared by all drawGrayscale calls. It is replaced only when too short, so it may
   * be longer than the current image.
   */
  private static int[] rowBuffer = null;
  private int colorCount;
  /**
   * Written at colorCount modulo six, so a seventh distinct color overwrites slot 0.
   */
  private int[] palette = new int[6];
  /**
   * Drawing compares against this starting value to decide whether to capture colors, and setColor
   * resets it to that value.
   */
  private int keyColor = -16777216;
  private boolean keyed = false;
  private BitmapImage image;
  private Graphics graphics;
  private Renderer keyedCanvas;

  public TransparentLayer(int paramInt1, int paramInt2)
  {
//creates an off-screen Image sized according to the supplied dimensions
    this.image = BitmapImage.create(paramInt1, paramInt2);
    this.graphics = this.image.getCanvas();

        // keyed is true only for a ready Renderer; in that case every primitive and toImage take
        // their direct path.
        if ((this.graphics instanceof Renderer)) {
      this.keyedCanvas = ((Renderer)this.graphics);
      this.keyed = this.keyedCanvas.isReady();
    }
  }

  
  public void clear() {
    // Sets the colour through fillBackground, which leaves keyColor alone, then fills the whole
    // image.
    fillBackground(16777216);
    int i = 0;int j = 0;int k = this.image.getImageWidth();int m = this.image.getImageHeight();
    fillRect(i, j, k, m);
  }

  public void setColor(int paramInt) {
    this.graphics.setColor(paramInt);
    // After this reset, drawing takes the direct path and records no colour.
    this.keyColor = -16777216;
  }

  public void fillBackground(int paramInt) {
    // Unlike setColor, this keeps keyColor.
    this.graphics.setColor(paramInt);
  }

  public void drawLine(int paramInt1, int paramInt2, int paramInt3, int paramInt4)
  {
    if ((this.keyed) || (this.keyColor == -16777216)) {
      this.graphics.drawLine(paramInt1, paramInt2, paramInt3, paramInt4); return;
    }

    // Only row y is sampled. A line that does not change that row records no colour, and only the
    // first changed pixel counts.
    int[] arrayOfInt1 = readRow(paramInt2);
    this.graphics.drawLine(paramInt1, paramInt2, paramInt3, paramInt4);
    int[] arrayOfInt2 = readRow(paramInt2);

    int i = firstDifference(arrayOfInt1, arrayOfInt2);
    if (i != -1)
      addColor(i);
  }

  public void fillRect(int paramInt1, int paramInt2, int paramInt3, int paramInt4)
  {
    if ((this.keyed) || (this.keyColor == -16777216)) {
      this.graphics.fillRect(paramInt1, paramInt2, paramInt3, paramInt4); return;
    }

    // The same capture as drawLine, sampling the rectangle's top row.
    int[] arrayOfInt1 = readRow(paramInt2);
    this.graphics.fillRect(paramInt1, paramInt2, paramInt3, paramInt4);
    int[] arrayOfInt2 = readRow(paramInt2);

    int i = firstDifference(arrayOfInt1, arrayOfInt2);
    if (i != -1)
      addColor(i);
  }

  public void drawRoundRect(int paramInt1, int paramInt2, int paramInt3, int paramInt4, int paramInt5, int paramInt6)
  {
    if ((this.keyed) || (this.keyColor == -16777216)) {
      this.graphics.drawRoundRect(paramInt1, paramInt2, paramInt3, paramInt4, paramInt5, paramInt6); return;
    }

    int[] arrayOfInt1 = readRow(paramInt2);
    this.graphics.drawRoundRect(paramInt1, paramInt2, paramInt3, paramInt4, paramInt5, paramInt6);
    int[] arrayOfInt2 = readRow(paramInt2);

    int i = firstDifference(arrayOfInt1, arrayOfInt2);
    if (i != -1)
      addColor(i);
  }

  public void drawArc(int paramInt1, int paramInt2, int paramInt3, int paramInt4, int paramInt5, int paramInt6)
  {
    if ((this.keyed) || (this.keyColor == -16777216)) {
      this.graphics.drawArc(paramInt1, paramInt2, paramInt3, paramInt4, paramInt5, paramInt6); return;
    }

    // The arcs sample the row two below the y argument, not row y.
    int[] arrayOfInt1 = readRow(paramInt2 + 2);
    this.graphics.drawArc(paramInt1, paramInt2, paramInt3, paramInt4, paramInt5, paramInt6);
    int[] arrayOfInt2 = readRow(paramInt2 + 2);

    int i = firstDifference(arrayOfInt1, arrayOfInt2);
    if (i != -1)
      addColor(i);
  }

  public void fillArc(int paramInt1, int paramInt2, int paramInt3, int paramInt4, int paramInt5, int paramInt6)
  {
    if ((this.keyed) || (this.keyColor == -16777216)) {
      this.graphics.fillArc(paramInt1, paramInt2, paramInt3, paramInt4, paramInt5, paramInt6); return;
    }

    int[] arrayOfInt1 = readRow(paramInt2 + 2);
    this.graphics.fillArc(paramInt1, paramInt2, paramInt3, paramInt4, paramInt5, paramInt6);
    int[] arrayOfInt2 = readRow(paramInt2 + 2);

    int i = firstDifference(arrayOfInt1, arrayOfInt2);
    if (i != -1)
      addColor(i);
  }

  public BitmapImage toImage()
  {
    if (this.keyed)
      return this.image;

    // Every pixel is checked against each recorded color. For example, a pixel 0x00123456 that
    // matches palette entry 0xAB123456 becomes 0xAB123456.
    int i = this.image.getImageWidth();
    int j = this.image.getImageHeight();

    int[] arrayOfInt = new int[i * j];
    this.image.getPixels(arrayOfInt, 0, i, 0, 0, i, j);
    for (int k = 0; k < arrayOfInt.length; k++)
      for (int m = 0; m < this.colorCount; m++)
        if ((arrayOfInt[k] & 0xFFFFFF) == (this.palette[m] & 0xFFFFFF))
          arrayOfInt[k] = this.palette[m];
    // The rebuilt image replaces the field, so later calls read the processed pixels.
    this.image = BitmapImage.fromPixels(arrayOfInt, i, j, true);
    return this.image;
  }

  // remembers a drawn color combined with the key color's alpha
  private void addColor(int paramInt)
  {
    // Duplicates are compared by RGB only, so a colour already recorded is not stored twice.
    for (int i = 0; i < this.colorCount; i++) {
      if ((paramInt & 0xFFFFFF) == (this.palette[i] & 0xFFFFFF)) {
        return;
      }
    }

    this.palette[(this.colorCount % this.palette.length)] = (this.keyColor | paramInt);
    this.colorCount += 1;
  }

  private int[] readRow(int paramInt)
  {
    // Reads one full-width row at y into a new array.
    int i = this.image.getImageWidth();
    int[] arrayOfInt = new int[i];
    this.image.getPixels(arrayOfInt, 0, i, 0, paramInt, i, 1);
    return arrayOfInt;
  }

  private int firstDifference(int[] paramArrayOfInt1, int[] paramArrayOfInt2)
  {
    // Both arrays come from readRow at the same width. The result is masked to 0..0xFFFFFF, so -1
    // cannot be confused with a colour.
    for (int i = 0; i < paramArrayOfInt1.length; i++) {
        if (paramArrayOfInt1[i] != paramArrayOfInt2[i]) {
        return paramArrayOfInt2[i] & 0xFFFFFF;
      }
    }

    return -1;
  }

  public static BitmapImage createImage(int paramInt1, int paramInt2, boolean paramBoolean)
  {
    return BitmapImage.create(paramInt1, paramInt2, paramBoolean);
  }

  public static void drawTransparent(Graphics paramGraphics, BitmapImage paramImage, int paramInt1, int paramInt2, int paramInt3)
  {
    BitmapImage localObject = null;
    // Draws through a texture only when the image is a TextureSource and getTexture returns
    // non-null; otherwise localObject stays null.
    if ((paramImage instanceof TextureSource)) {
      localObject = paramImage.getTexture();
      if (localObject != null) {
        paramGraphics.drawImage(localObject, paramInt1, paramInt2, paramInt3);
      }
    }
    //paint.setAlpha(int a): Sets the current alpha to the given value.
    if (localObject == null) {
      // The grayscale copy is drawn at alpha 170, and alpha is put back to 255 so later draws are
      // not translucent.
      paramGraphics.paint.setAlpha(170);
      drawGrayscale(paramGraphics, paramImage, paramInt1, paramInt2, paramInt3);
      paramGraphics.paint.setAlpha(255);
    }
  }

  private static void drawGrayscale(Graphics paramGraphics, BitmapImage paramImage, int paramInt1, int paramInt2, int paramInt3) {
    int i = paramImage.getImageWidth();
    int j = paramImage.getImageHeight();
//vertically centered anchor
    if ((paramInt3 & 0x2) > 0) {
      // With a height of 30 and the 0x2 bit set, y moves up by 15.
      paramInt2 -= j / 2;
    }
//bottom anchor
    else if ((paramInt3 & 0x20) > 0) {
      paramInt2 -= j;
    }

//horizontally centered anchor
    if ((paramInt3 & 0x1) > 0) {
      // With a width of 40 and the 0x1 bit set, x moves left by 20.
      paramInt1 -= i / 2;
    }
//right anchor
    else if ((paramInt3 & 0x8) > 0) {
      paramInt1 -= i;
    }

    if ((rowBuffer == null) || (rowBuffer.length < i)) {
      rowBuffer = new int[i];
    }

    for (int k = 0; k < j; k++) {
      // The image is processed one row at a time into the shared buffer.
      paramImage.getPixels(rowBuffer, 0, paramImage.getImageWidth(), 0, k, paramImage.getImageWidth(), 1);

      for (int m = 0; m < i; m++)
      {
// copy the green channel into red and blue, keeping alpha
        int n = rowBuffer[m];

        // For example, 0xFF336699 has green 0x66 and becomes 0xFF666666.
        int i1 = (n & 0xFF00) >>> 8;
        i1 |= i1 << 16 | i1 << 8 | n & 0xFF000000;
 
        rowBuffer[m] = i1;
      }
      // Only the first i entries of the buffer are drawn.
      paramGraphics.drawPixels(rowBuffer, 0, i, paramInt1, paramInt2 + k, i, 1, true);
    }
  }

  public static void drawWithAlpha(Graphics paramGraphics, BitmapImage paramImage, int paramInt1, int paramInt2, int paramInt3, boolean paramBoolean)
  {
    // True draws the image as is; false goes through drawTransparent.
    if (paramBoolean) {
      paramGraphics.drawImage(paramImage, paramInt1, paramInt2, paramInt3);
    }
    else
      drawTransparent(paramGraphics, paramImage, paramInt1, paramInt2, paramInt3);
  }
}
