package unnamed;

/**
 * Rendering surface that draws text and images, with zoom, rotation, alpha and mode settings.
 */
public interface Renderer {
   float computeScale(float value);

   void drawPath(PathPainter renderer);

   void setZoom(float zoom);

   void begin();

   float measureHeight();

   void drawText(String text, int x, int y, int layer, int angle);

   void end();

   void drawTexture(BitmapImage img, int clipX, int clipY, int width, int height,
         boolean smooth);

   void setRotation(float pitch);

   void setMode(int mode);

   void setAlpha(float alpha);

   boolean isReady();

   void setEnabled(boolean enabled);

}
