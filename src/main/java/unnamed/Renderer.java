package unnamed;

/**
 * Rendering surface that draws text and images, with scale, rotation and alpha settings.
 */
public interface Renderer {
   float computeScale(float value);

   void drawPath(PathPainter renderer);

   void rotate(float degrees);

   void begin();

   float measureHeight();

   void drawText(String text, int x, int y, int layer, int angle);

   void end();

   void drawTexture(BitmapImage img, int clipX, int clipY, int width, int height,
         boolean smooth);

   void scaleAtOrigin(float factor);

   void setAlpha(int alpha);

   void scale(float factor);

   boolean isReady();

   void setEnabled(boolean enabled);

}
