package unnamed;

/**
 * Rendering surface that draws text and images, with zoom, rotation, alpha and mode settings.
 */
public interface Renderer {
   float scale(float value);

   void setItemRenderer(ItemRenderer renderer);

   void setZoom(float zoom);

   void begin();

   float getZoom();

   void drawText(String text, int x, int y, int layer, int angle);

   void end();

   void drawImage(BitmapImage img, int clipX, int clipY, int width, int height,
         boolean smooth);

   void setRotation(float pitch);

   void setMode(int mode);

   void setAlpha(float alpha);

   boolean isReady();

   void setEnabled(boolean enabled);

}
