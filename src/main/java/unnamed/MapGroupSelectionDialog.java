/*
 * Group dialog tied to a map management dialog. Hiding returns the display to the dialog's owner
 * screen; creating a group adds its entry with the item at groupIndex, then finishes the owner's
 * load with true.
 */
package unnamed;

import fendelor.map.MapGroupDialog;
import fendelor.map.MapManagementDialog;

/**
 * Subclass of base dialog, bound to a map management dialog instance
 * 
 */
public class MapGroupSelectionDialog extends MapGroupDialog
{
   final MapManagementDialog owner;
   final int groupIndex;
   
   public MapGroupSelectionDialog(MapManagementDialog owner, PointList groups, int groupIndex)
   {
      super(groups);
      this.owner = owner;
      this.groupIndex = groupIndex;
   }

   @Override
   public void hide()
   {
      GuiMaster.getDisplay().setCurrent(MapManagementDialog.getOwner(owner));
   }
   
   @Override
   public void createGroup(String name)
   {
      MapManagementDialog.addGroupEntryFor(owner,name, owner.c(groupIndex));
      MapManagementDialog.finishLoadFor(MapManagementDialog.getOwner(owner), true);
   }

}
