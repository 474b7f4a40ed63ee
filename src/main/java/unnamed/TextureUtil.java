package unnamed;

import java.io.InputStream;

import javax.microedition.khronos.opengles.GL10;

/**
 * Provides utility methods for loading and uploading textures to OpenGL ES.
 */
public class TextureUtil {
   /**
    * Loads a bitmap image from the given input stream.
    * @param stream the input stream containing the encoded image data
    * @param scale the scale value passed to the decoder
    * @return the decoded image
    */
   public static BitmapImage readTexture(InputStream stream, int scale) {
      return BitmapImage.decodeSampledStream(stream, scale);
   }

   /**
    * Passes the given image to {@link BitmapImage#buildScaledLevels()}.
    * @param img the image, not null
    */
   public static void releaseTexture(BitmapImage img) {
      img.buildScaledLevels();
   }

   /**
    * Creates and configures a new OpenGL texture with default sampling and clamping settings.
    * @param gl the OpenGL context, not null
    * @return the texture name
    */
   public static int createTexture(GL10 gl) {
      // glGenTextures writes the new texture name into this one-element array.
      int[] textures = new int[1];

      gl.glGenTextures(1, textures, 0);

      int retVal = textures[0];

      // Binding first makes the parameter calls below apply to this new texture.
      gl.glBindTexture(3553 /*GLES10.GL_TEXTURE_2D*/, retVal);
      // The minifying filter uses mipmaps, so the texture should have mipmap levels before it is
      // sampled smaller.
      gl.glTexParameterf(3553 /*GLES10.GL_TEXTURE_2D*/, 10241 /*GLES10.GL_TEXTURE_MIN_FILTER*/,
            9985 /*GLES10.GL_LINEAR_MIPMAP_NEAREST*/);
      gl.glTexParameterf(3553 /*GLES10.GL_TEXTURE_2D*/, 10240 /*GLES10.GL_TEXTURE_MAG_FILTER*/,
            9729 /*GLES10.GL_LINEAR*/);
      // Clamping on both axes keeps edge texels from wrapping across the opposite border.
      gl.glTexParameterf(3553 /*GLES10.GL_TEXTURE_2D*/, 10242 /*GLES10.GL_TEXTURE_WRAP_S*/,
            33071 /*GLES10.GL_CLAMP_TO_EDGE*/);
      gl.glTexParameterf(3553 /*GLES10.GL_TEXTURE_2D*/, 10243 /*GLES10.GL_TEXTURE_WRAP_T*/,
            33071 /*GLES10.GL_CLAMP_TO_EDGE*/);
      // The texture environment is global state, not per texture; MODULATE multiplies texel colour
      // by the current colour.
      gl.glTexEnvf(8960 /*GLES10.GL_TEXTURE_ENV*/, 8704 /*GLES10.GL_TEXTURE_ENV_MODE*/,
            8449 /*GLES10.GL_MODULATE*/);
      // The texture stays bound when this returns.
      return retVal;
   }
}
