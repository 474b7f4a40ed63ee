/*
 * Builds BitmapImage objects from streams or from scratch. Both decode methods close the stream in
 * a finally block. They rethrow Exceptions unchanged through rethrowUnchecked, so checked ones
 * escape without being declared. Other Throwables are logged and give null. The gray placeholder
 * image draws a map icon in its centre; the icon is loaded once and kept in static fields.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

public class ImageFactory{
  private static BitmapImage mapImage;
  private static int mapImageOffset;

  public static byte[] jpegHeader = new byte[]{(byte)0xFF, (byte)0xD8, (byte)0xFF, (byte)0xE0};

  private static int defaultScale = 2;

  public static BitmapImage decode(InputStream in){
    BitmapImage texture = null;
    try{

      // A null stream ends as an IOException thrown to the caller, not as a null result.
      if(in == null) throw new IOException("0110 Image dosen't exist.");

      try{
        if(in instanceof PackEntryStream){
          PackEntryStream memEntry = (PackEntryStream)in;
          // In-memory entries are read in full and decoded from the byte array. A null array from
          // readAll gives a null image.
          if(memEntry.isInMemory()){
            byte[] bytes = memEntry.readAll();
            texture = bytes != null ? BitmapImage.decodeBytes(bytes, 0, bytes.length, false) : null;
          }else{
            texture = BitmapImage.decodeStream(in);
          }
        }else{
          texture = BitmapImage.decodeStream(in);
        }
      }catch(Exception ex){
        throw ex;
      }catch(Throwable ex){
        // Only non-Exception throwables get here; the image stays null, is returned, and the
        // stream is still closed.
        AppLog.logFailure("0109 Bild kann nicht geladen werden (zu wenig Arbeitsspeicher)", ex);
      }finally{
        in.close();
      }
    }catch(Throwable ex){
      throw rethrowUnchecked(ex);
    }
    return texture;
  }

  public static BitmapImage decode(InputStream in, int scale){
    BitmapImage texture = null;
    try{

      if(in == null) throw new IOException("0110 Image dosen't exist.");

      try{
        texture = TextureUtil.readTexture(in, scale);
      }catch(Exception ex){
        throw ex;
      }catch(Throwable ex){
        AppLog.logFailure("0109 Bild kann nicht geladen werden (zu wenig Arbeitsspeicher)", ex);
      }finally{
        in.close();
      }
    }catch(Throwable ex){
      throw rethrowUnchecked(ex);
    }
    return texture;
  }

  public static BitmapImage createBlankImage(int width, int height){
    BitmapImage image = TransparentLayer.createImage(width, height, false);
    Graphics g = image.getCanvas();
    g.setColor(0xffffff);
    g.fillRect(0, 0, width, height);
    return image;
  }

  public static BitmapImage createGrayMapImage(int width, int height){
    BitmapImage image = TransparentLayer.createImage(width, height, false);
    Graphics g = image.getCanvas();
    // The background is filled, a border rectangle is drawn over it, and then the icon is centred
    // on top.
    g.setColor(0xffdddddd);
    g.fillRect(0, 0, width, height);
    g.setColor(0xff);
    g.drawRect(0, 0, width, height);

    // The icon and half its width are loaded on the first call only. That half-width is used as
    // the offset on both axes.
    if(mapImage == null){
      mapImage = ImageLoader.getIcon("l_map.png", false);
      mapImageOffset = mapImage.getImageWidth() / 2;
    }

    g.drawImage(mapImage, width / 2 - mapImageOffset, height / 2 - mapImageOffset, 20);
    return image;
  }

  //Rethrows any throwable without wrapping it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T{
    // The cast is erased at run time, so the original throwable, checked or not, propagates as it
    // is. The RuntimeException return type only lets callers write throw.
    throw (T)thrown;
  }
}
