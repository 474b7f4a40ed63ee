/*
 * Background task that opens a map in the management dialog; on success it refreshes the display,
 * on failure it closes the dialog and logs the error.
 */
package unnamed;

import fendelor.map.MapManagementDialog;

public class OpenMapTask extends BackgroundTask
{
   final MapManagementDialog dialog;
   final ItemRenderer map;

   public OpenMapTask(MapManagementDialog dialog, ItemRenderer map)
   {
      this.dialog = dialog;
      this.map = map;
   }

   @Override
   public void execute() throws InterruptedException
   {
      dialog.openMap(map);
   }

   @Override
   public void onComplete()
   {
      if (error == null)
      {
         dialog.refreshDisplay();
      }
      else
      {
         dialog.closeDialog();
         AppLog.logFailure("Karten konnte nicht geöffnet werden", error);
      }
   }
}
