/*
 * Draws content made by renderToCache. drawCached drops the cached images whenever the key changes
 * or either key is null, then calls drawCachedImage. While cacheDisabled is false, its initial
 * value, drawCachedImage renders straight onto the target. When it is true, drawCachedImage
 * renders once into one or two bitmaps of the given size and draws those on later calls.
 */
package unnamed;

public abstract class CachedRenderer {
   private static boolean cacheDisabled = false;
   private Object key;
   private BitmapImage cachedImage;
   private BitmapImage cachedAltImage;
   private boolean withAltImage;

   public CachedRenderer(boolean withAltImage) {
      this.withAltImage = withAltImage;
   }

   public void clearCache() {
      this.cachedImage = null;
      this.cachedAltImage = null;
   }

   public void drawCached(Object key, boolean alt, Graphics g, int x, int y, int width, int height) {
      // A null key on either side always clears, so null keys never reuse images.
      if (this.key == null || key == null || !this.key.equals(key)) {
         this.clearCache();
         this.key = key;
      }

      this.drawCachedImage(alt, g, x, y, width, height);
   }

   public void drawCachedImage(boolean alt, Graphics g, int x, int y, int width, int height) {
      try {
         if (!cacheDisabled) {
            this.renderToCache(x, y, alt, g);
         } else {
            BitmapImage item = this.cachedImage;
            BitmapImage altItem = this.cachedAltImage;
            if (item == null) {
               item = BitmapImage.create(width, height);
               this.renderToCache(0, 0, false, item.getCanvas());
               if (this.withAltImage) {
                  altItem = BitmapImage.create(width, height);
                  this.renderToCache(0, 0, true, altItem.getCanvas());
               }

               this.cachedImage = item;
               this.cachedAltImage = altItem;
            }

            // Falls back to the main image when no alt image was made, which is the case when
            // withAltImage is false.
            if (alt && altItem != null) {
               g.drawImage(altItem, x, y, 20);
            } else {
               g.drawImage(item, x, y, 20);
            }
         }
      } catch (Exception e) {
         // Dropping both images after a failure makes the next call render them again.
         this.cachedImage = null;
         this.cachedAltImage = null;
      }

   }

   protected abstract void renderToCache(int x, int y, boolean alt, Graphics g);
}
