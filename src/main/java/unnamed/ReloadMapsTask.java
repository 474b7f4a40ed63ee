package unnamed;

import fendelor.map.MapManagementDialog;

/**
 * Reloads the map list. The full mode disables net loading, reloads with mask 39, reparses groups
 * and can delete obsolete directories. The light mode reloads with mask 7 and parses groups only
 * if none exist yet.
 */
public class ReloadMapsTask extends BackgroundTask
{
   final MapManagementDialog dialog;
   final boolean reloadGroups;
   final boolean deleteObsolete;
   final boolean showBusy;
   final boolean notifyDone;

   public ReloadMapsTask(MapManagementDialog dialog, boolean reloadGroups,
         boolean deleteObsolete, boolean showBusy, boolean notifyDone)
   {
      this.dialog = dialog;
      this.reloadGroups = reloadGroups;
      this.deleteObsolete = deleteObsolete;
      this.showBusy = showBusy;
      this.notifyDone = notifyDone;
   }

   @Override
   public void execute()
   {
      StringBuffer errDescr = new StringBuffer();
      if (reloadGroups)
      {
         // disable net loading
         MapLoader.getInstance().setLoadEnabled(false);
         // force a map list reload
         try
         {
            MapManagementDialog.setMapsFor(dialog, MapAtlas.load(39, errDescr));
         }
         catch (Exception e)
         {
            // Without the map server (offline, or no catalogue there) the local maps are listed.
            AppLog.logErrorWithCause("Karten konnte nicht geladen werden", e);
            MapManagementDialog.setMapsFor(dialog, MapAtlas.load(7, errDescr));
         }
         PropertyTable prop = MapLoader.getInstance().getProperties();
         String groups = prop == null ? "" : prop.getOrEmpty("map_groups");
         MapManagementDialog.parseGroupsFor(dialog, groups);
         // check the props and delete obsolete dirs
         if (deleteObsolete)
         {
            MapDownloadTask.deleteObsoleteMaps();
         }
         // Runs after the obsolete directories are deleted, so the reopened map refers to a
         // directory that still exists.
         MapManagementDialog.reopenMatchingMapFor(dialog, MapManagementDialog.getMaps(dialog));
      }
      else
      {
         // reload root content
         MapManagementDialog.setMapsFor(dialog, MapAtlas.load(7, errDescr));
         if (MapManagementDialog.getGroups(dialog) == null || MapManagementDialog.getGroups(dialog).size() == 0)
         {
            PropertyTable prop = MapLoader.getInstance().getProperties();
            // Without the online catalogue (offline, or none on the server) there are no groups
            // from the server, and the local maps are listed all the same.
            String groups = prop == null ? "" : prop.getOrEmpty("map_groups");
            MapManagementDialog.parseGroupsFor(dialog, groups);
         }
      }
      if (errDescr.length() > 0)
         this.error = new Exception(
               "Fehlerhafte(r) Mapdescriptor(en) gefunden! "
                     + errDescr.toString());
   }

   @Override
   public void onComplete()
   {
      // Busy after the load is treated as a cancel by the user, and this decides the failure log
      // below.
      dialog.initialized = GuiMaster.isBusy();
      // Busy mode uses a ticker on the owner screen instead of the wait dialog; each mode clears
      // its own.
      if (!showBusy)
         GuiMaster.showWaitDialog(false);
      else
         MapManagementDialog.getOwner(dialog).setTicker(null);
      if (error == null)
      {
         // the dialog should be open now and require a folder fill
         if (notifyDone)
         {
            MapManagementDialog.finishLoadFor(MapManagementDialog.getOwner(dialog), true);
         }
      }
      else
      {
         dialog.closeDialog();
      }
      if (!dialog.initialized && this.error != null)
      {
         AppLog.logFailure("Karten konnte nicht geladen werden", this.error);
      }

   }
}
