/*
 * Loads icons and images, either from bundled resources in a drawable folder picked by screen size
 * or from file paths, and keeps them in one static Hashtable. Cache keys are the plain name, the
 * name plus "_g" for the derived variant, and "dlg/" plus the name for track-navigation variants.
 * When a cached resource is missing, "dot.png" can stand in for it. readBytes returns the raw
 * bytes of the same resources.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.io.file.FileConnection;

public class ImageLoader{
  public static Class resourceClass = new ImageLoader().getClass();

  /**
   * Shared by all callers and never cleared here; entries stay until they are overwritten.
   */
  private static Hashtable cache = new Hashtable();

  public static BitmapImage getImage(String image){
    return getImage(image, true);
  }

  public static BitmapImage getImage(String image, boolean cached){
    BitmapImage img = null;
    // The "dlg/" variant is tried first without a default. If it is missing, getIcon with caching
    // off gives null for a missing resource, because the default icon is only used when caching is
    // on.
    if(GuiMaster.hasTrackNavigation){
      String key = "dlg/" + image;
      img = loadImage(key, cached, false, false);
      if(img == null){
        img = getIcon(image, false);
        if(img != null && cached) cache.put(key, img);
      }
    }else{
      img = getIcon(image, cached);
    }
    return img;
  }

  public static BitmapImage getIcon(String image){
    return loadImage(image, true, true, false);
  }

  public static BitmapImage getIcon(String image, boolean cached){
    return loadImage(image, cached, true, false);
  }

  public static BitmapImage loadImage(String image, boolean cached, boolean loadDefault, boolean gray){
    BitmapImage img = null;
    BitmapImage grayImage = null;

    // The derived variant is looked up under its own key. After a miss, the base image is cached
    // under the plain name.
    if(gray){
      img = (BitmapImage)cache.get(image+"_g");
    }else{
      img = (BitmapImage)cache.get(image);
    }

    if(img == null){
      InputStream in = null;

      try{
        in = openResource(image, false);
        if(in != null){
          img = BitmapImage.decodeStream(in);
          if(cached) cache.put(image, img);
        }else{
          if(cached){
            if(loadDefault){
              //Fall back to a default dot icon
              img = loadImage("dot.png", true, false, false);
              if(img != null) cache.put(image, img);
            }else{
              img = null;
            }
          }
        }
      }catch(Exception ex){
        AppLog.logFailure("Icon "+image+" not found!", ex);
      }finally{
        if(in != null){
          try{in.close();}catch(Exception ex){}
        }
      }
      // A texture from a TextureSource is used when available. Otherwise a new image of the same
      // size is made and the base image is drawn into it.
      if(gray && img != null){
        if(img instanceof TextureSource){
          grayImage = ((TextureSource)img).getTexture();
        }
        if(grayImage == null){
          grayImage = BitmapImage.create(img.getImageWidth(), img.getImageHeight());
          Graphics g = grayImage.getCanvas();
          TransparentLayer.drawTransparent(g, img, 0, 0, 20);
        }

        // The base image is released only if the cache does not hold it, because a cached base
        // image may still be shared.
        if(!cache.containsValue(img)) img.recycleLater();
        if(cached) cache.put(image+"_g", grayImage);
        img = grayImage;
      }
    }
    return img;
  }

  public static byte[] readBytes(String image, boolean texture) throws IOException{
    InputStream in = openResource(image, texture);
    if(in != null){
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      byte[] buffer = new byte[512];
      int read = 0;
      // Copies 512 bytes at a time until read returns a negative count. A missing resource gives
      // null.
      while((read = in.read(buffer)) >= 0){
        out.write(buffer, 0, read);
      }
      in.close();
      buffer = out.toByteArray();
      return buffer;
    }
    return null;
  }

  private static InputStream openResource(String image, boolean texture) throws IOException{
    // Only names that begin with '/' are treated as file paths. "dlg/x.png" still resolves to the
    // resource "/res/drawable/dlg/x.png".
    if(image.indexOf('/') != 0){
      //Pick the drawable folder by the screen size class
      switch(texture ? 2 : ScreenManager.instance.sizeClass){
      case 1:
        return resourceClass.getResourceAsStream("/res/drawable-ldpi/"+image.toLowerCase());
      case 2:
        return resourceClass.getResourceAsStream("/res/drawable/"+image.toLowerCase());
      case 3:
        return resourceClass.getResourceAsStream("/res/drawable-mdpi/"+image.toLowerCase());
      case 4:
        return resourceClass.getResourceAsStream("/res/drawable-hdpi/"+image.toLowerCase());
      default:
        break;
      }
    }else{
      FileConnection conn = (FileConnection)ConnectionFactory.openConnection(image, 1);
      if(conn.m()){
        return conn.a();
      }
    }
    return null;
  }

  public static BitmapImage getMapImage(boolean atlas, boolean eastern, boolean notDigital){
    // Builds names such as "e_atlas.png", "d_map.png" or, with notDigital and eastern,
    // "ae_map.png".
    StringBuffer buf = new StringBuffer();
    if(atlas){
      if(eastern) buf.append("e_atlas.png");
      else buf.append("d_atlas.png");
    }else{
      if(notDigital) buf.append("a");
      if(eastern) buf.append("e");
      else buf.append("d");
      buf.append("_map.png");
    }
    return getImage(buf.toString());
  }
}
