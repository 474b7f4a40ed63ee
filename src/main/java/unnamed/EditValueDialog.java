/*
 * A dialog that collects new text for a TextPropertyItem. On confirmation it validates and stores
 * the text, then refreshes the field.
 */
package unnamed;

import fendelor.gui.MyGetValueDialog;
import fendelor.gui.PropertyViewerMe;

class EditValueDialog extends MyGetValueDialog
{
   final TextPropertyItem owner;

   EditValueDialog(TextPropertyItem textPropertyItem, String s, String value, String getString, int i, int any)
   {
      super(s, value, getString, i, any);
      owner = textPropertyItem;
   }

   @Override
   public void commandAction(Segment c, ScreenItem item)
   {
      // The entered text is read before the dialog is dismissed. Every command other than the back
      // command counts as confirmation.
      String s = ((MyGetValueDialog) item).getText();
      dismiss();
      if (c != GuiMaster.backCommand)
      {
         if (owner.helper.info != null)
         {
            try
            {
               // Invalid text is dropped without a message. After storing, the field shows the
               // value read back from the store, not the typed text.
               if (owner.helper.info.isValid(s))
               {
                  PropertyViewerMe.checkRestartNeededFor(owner.viewer, owner.helper.name, s);
                  PropertyViewerMe.getPropertyStore(owner.viewer).set(owner.helper.name, s);
                  owner.setString(PropertyViewerMe.getPropertyStore(owner.viewer).get(owner.helper.name));
               }


            }
            catch (Exception e)
            {
               AppLog.logFailure("Ändern fehlgeschlagen!", e);
            }
         }
      }
   }
}
