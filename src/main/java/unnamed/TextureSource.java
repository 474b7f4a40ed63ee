package unnamed;

/**
 * Supplies an image and accepts a visibility toggle.
 */
public interface TextureSource {
   BitmapImage getImage();

   void setVisible(boolean show);

}
