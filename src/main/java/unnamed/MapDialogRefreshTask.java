/*
 * Background task that reloads the dialog's list in execute; onComplete then closes the dialog
 * without checking the task error.
 */
package unnamed;

import fendelor.map.MapManagementDialog;

public class MapDialogRefreshTask extends BackgroundTask
{
   final MapManagementDialog dialog;

   public MapDialogRefreshTask(MapManagementDialog dialog)
   {
      this.dialog = dialog;
   }

   @Override
   public void execute()
   {
      dialog.reloadList();
   }

   @Override
   public void onComplete()
   {
      dialog.closeDialog();
   }
}
