/*
 * Answers a yes/no question for the map management dialog: it returns the display to the dialog's
 * owner and starts loading with three true flags, passing the answer as the fourth.
 */
package unnamed;

import fendelor.map.MapManagementDialog;

public class MapManagementCallback implements CommandListener
{
   final MapManagementDialog dialog;
   
   public MapManagementCallback(MapManagementDialog dialog)
   {
      this.dialog=dialog;
   }

   @Override
   public void commandAction(Segment action, ScreenItem source)
   {
      GuiMaster.getDisplay().setCurrent(MapManagementDialog.getOwner(dialog));
      if (action == Dialogs.btnYes)
      {
         MapManagementDialog.startLoadFor(dialog,
               true, true, true,true);
      }
      else
      {
         MapManagementDialog.startLoadFor(dialog,
               true, true, true,false);
      }
   }
}
