/*
 * Declares access to a texture image and a visibility toggle.
 */
package unnamed;

public interface TextureSource {
   BitmapImage getTexture();

   void setVisible(boolean show);

}
