/*
 * An Action that stores a TextPropertyItem's current text in the viewer's property store.
 */
package unnamed;

import fendelor.gui.PropertyViewerMe;

class EditValueTask extends Action
{
   final TextPropertyItem owner;

   EditValueTask(TextPropertyItem textPropertyItem, String s)
   {
      super(s);
      owner = textPropertyItem;
   }


   @Override
   public void execute()
   {
      String s = owner.getString();
      // Empty text and text that fails the definition's isValid check are skipped, so nothing is
      // written.
      if (owner.helper.info != null && s.length() > 0
            && owner.helper.info.isValid(s))
      {
         PropertyViewerMe.checkRestartNeededFor(owner.viewer, owner.helper.name, s);
         PropertyViewerMe.getPropertyStore(owner.viewer).set(owner.helper.name, s);
      }
   }
}
