/*
 * Background task that deletes a map's folder and rebuilds the dialog's map list; onComplete logs
 * any descriptor errors found while reloading.
 */
package unnamed;

import fendelor.map.MapManagementDialog;

public class DeleteMapTask extends BackgroundTask
{
   final MapManagementDialog dialog;
   final ItemRenderer map;

   public DeleteMapTask(MapManagementDialog dialog, ItemRenderer map)
   {
      this.dialog = dialog;
      this.map = map;
   }

   @Override
   public void execute()
   {
      String path = map.fileName;
      // The folder is everything up to the last slash: "a/b/map.mf" deletes "a/b/". A name without
      // a slash deletes nothing and sets no error.
      int cut = path.lastIndexOf('/');
      if (cut != -1)
      {
         StringBuffer errDescr = new StringBuffer();
         // Holding the owner's lock keeps the delete, the list reload and the hash update together
         // for any code that locks the same owner.
         synchronized (MapManagementDialog.getOwner(dialog))
         {
            // clear all subsequent folder data on reload
            FileTask.deletePath(path.substring(0, cut + 1), true);
            MapManagementDialog.setMapsFor(dialog, MapAtlas.load(7, errDescr));
            // store the new maps hash
            Settings2.getInstance().set("maps_hash", ""
                  + MapAtlas.computeFileHash());
         }
         if (errDescr.length() > 0)
            this.error = new Exception("Fehlerhafte(r) Mapdescriptor(en) gefunden! "
                  + errDescr.toString());
      }
   }

   @Override
   public void onComplete()
   {
      if (error != null)
      {
         AppLog.logFailure("0034 Delete file failed!", error);
      }
   }
}
