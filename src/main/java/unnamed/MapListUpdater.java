package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

import fendelor.map.MapManagementDialog;

/**
 * Rebuilds each list row's name and icon and, when requested, the icons of the group rows. The
 * selection is restored at the end.
 */
public class MapListUpdater implements Runnable
{
   final MapManagementDialog dialog;
   final boolean refreshGroups;
   
   public MapListUpdater(MapManagementDialog owner, boolean refreshGroups)
   {
      dialog=owner;
      this.refreshGroups = refreshGroups;
   }

   @Override
   public void run()
   {
      if (MapManagementDialog.getMaps(dialog) != null)
      {
         MapManagementDialog.getOwner(dialog);
         Hashtable groups = null;
         if (refreshGroups)
            groups = new Hashtable();
         int idx_ = dialog.getSelectedIndex();
         for (int j = 0; j < MapManagementDialog.getMaps(dialog).length; j++)
         {
            ItemRenderer map = MapManagementDialog.getMaps(dialog)[j];
            // get the icon according to currently used map, load
            // ok,availability
            boolean isCurrent = map.equals(dialog.getCurrentMap());
            boolean available = dialog.mapLoader != null ? map.contains(dialog.mapLoader) : false;

            String name = map.name;
            // Flag 8 and flag 0x10 entries get a "net." prefix unless groups are refreshed. The
            // group lookup below therefore uses the unprefixed name only when groups are
            // collected.
            if ((map.flags & 8) != 0)
            {
               if (map.name.equalsIgnoreCase("Österreich"))
               {
                  name = map.name + "/Südtirol";
               }
               if (!refreshGroups)
                  name = "net." + name;
            }
            else if ((map.flags & 0x10) != 0)
            {
               if (!refreshGroups)
                  name = "net." + name;
               // check the availability of this map offline
               map.contains(dialog.mapLoader);
            }

            // add the mapname with prefixed checkmark in front
            dialog.setItem(j, name,
                  ImageLoader.getMapImage(false, available, isCurrent));

            // collect the available groups and their properties
            if (groups != null)
            {
               String group = MapManagementDialog.getGroupOfMap(dialog, name);
               if (group != null)
               {
                  // append new entry, means group selectable or not
                  groups.put(group, new Boolean(available));
               }
            }
         }
         // replace the group names and their icon
         if (groups != null)
         {
            for (Enumeration keys = groups.keys(); keys.hasMoreElements();)
            {
               String group = (String) keys.nextElement();
               Boolean value = (Boolean) groups.get(group);
               // The index is looked up on the owner screen, and groups with no row there are
               // skipped.
               int groupIdx = MapManagementDialog.getOwner(dialog).indexOfItem(group);
               // skip missing groups
               if (groupIdx >= 0)
               {
                  dialog.setItem(groupIdx, group, ImageLoader.getMapImage(true,
                        value.booleanValue(), false));
               }
            }
         }
         if (idx_ != -1)
         {
            dialog.restoreSelection(idx_, true);
         }
      }
   }
}
