/*
 * A cache renderer whose rendering step calls the owning MenuItem4's paintItem with the selection
 * state.
 */
package unnamed;

class MenuItemRenderer extends CachedRenderer
{
   final MenuItem4 owner;

   MenuItemRenderer(MenuItem4 menuItem4, boolean b)
   {

      super(b);
      owner = menuItem4;

   }

   @Override
   protected void renderToCache(int x, int y, boolean selected, Graphics g)
   {
      owner.paintItem(selected, x, y, g);
   }
}
