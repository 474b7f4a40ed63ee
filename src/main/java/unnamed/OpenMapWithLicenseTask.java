package unnamed;

import fendelor.map.MapManagementDialog;

/**
 * Checks the license, then opens the map. Status 2 asks to request a licence, 3 means expired,
 * any other non-zero value fails, and 0 opens the map.
 */
public class OpenMapWithLicenseTask extends BackgroundTask
{
   CommandListener callback;
   final MapManagementDialog dialog;
   final ItemRenderer map;
   int licenseNr;

   public OpenMapWithLicenseTask(MapManagementDialog dialog, ItemRenderer map)
   {
      this.dialog = dialog;
      this.map = map;
   }

   @Override
   public void execute() throws InterruptedException
   {
      StringBuffer sb = new StringBuffer();
      int licenseStatus = this.map.appendInfo(sb);

      // Status 2 (no licence for the map's content) asks whether to request one; the answer goes
      // to the callback.
      callback = null;
      if (licenseStatus == 2)
      {
         final MapInfo info = this.map.getCurrentMap().getInfo();
         licenseNr = info.remoteKeyNr;
         callback = new CommandListener()
         {
            public void commandAction(Segment c, ScreenItem s)
            {
               GuiMaster.getDisplay().setCurrent(dialog);
               if (c == Dialogs.btnYes)
               {
                  LicenseManager.getInstance().requestLicense(new LicenseKey(StringUtil.toHexString(info.contentId)));
               }
            }
         };
      }
      // Flag 0x10 marks 3D maps; they are only announced here and not opened.
      if (this.map instanceof MapAtlas
            && (((MapAtlas) this.map).flags & 0x10) != 0)
      {
         // 3D maps are not opened here
         Dialogs.showToast("Info",
               "3D Karten bitte unter den 3D mit dem Hot-Menu öffen.");
      }
      else if (licenseStatus != 2)
      {
         if (licenseStatus == 3)
         {
            this.error = new Exception(
                  "0125 Deine Lizenz für TrailView ist abgelaufen, bitte hole dir eine neue version von www.trailview.example!");
         }
         else if (licenseStatus != 0)
         {
            this.error = new Exception("0002 Öffnen der Karte \"" + "@"
                  + "\" fehlgeschlagen!\n" + sb.toString() + "," + this.map.name);
         }
         else
         {
            if (this.map instanceof MapAtlas)
            {
               // remember current map
               MapAtlas atlas = (MapAtlas) this.map;
               // The location is set before openMap so the atlas starts at the current position.
               atlas.setCurrentByLocation(dialog.mapLoader);
               
               // disable net loading for maps with this flag
               if ((atlas.flags & 4) != 0)
               {
                  MapLoader.getInstance().setLoadEnabled(false);
               }
            }
            dialog.openMap(this.map);
         }
      }
   }

   @Override
   public void onComplete()
   {
      if (error == null)
      {
         if (callback != null)
         {
            // show the download screen on licences
            Dialogs.showYesNoAlert("Info",
                  StringUtil.format(
                        "0132 Du hast noch keine Lizenz für \"@\" (Nr.@)!\n\n"
                        + "Um eine Lizenz zu erhalten musst du eine Lizenz anfordern (via SMS).\n"
                        + "Lizenz jetzt anfordern?",
                        new String[]
                        { map.name, "" + licenseNr }),
                  callback);
         }
         else
         {
            // open with no error, close this screen
            dialog.refreshOptions();
            dialog.closeDialog();
         }
      }
      else
      {
         dialog.closeDialog();
         AppLog.logFailure("Karten konnte nicht geöffnet werden", error);
      }
   }
}
