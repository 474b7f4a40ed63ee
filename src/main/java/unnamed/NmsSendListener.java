/*
 * Choice list of NMS entries for the map view, acting only when result is true, and always
 * returning true. The last entry reopens the main list of an active management dialog. An entry
 * carrying an NmsMessage opens a send dialog at a valid map center with that message; otherwise it
 * shows an alert. Other entries open a send dialog at the center when there is a map and the index
 * is above 0; otherwise they open one without a position.
 */
package unnamed;

import fendelor.nms.NmsManagementDialog;
import fendelor.nms.NmsSendDialog;

class NmsSendListener extends ChoiceList
{
	final MapLayer owner;
	
	NmsSendListener(MapLayer c)
	{
		owner= c;
	}
	
	@Override
	public boolean handleEvent(boolean result, Object sender, int index)
	{
		// The cast runs before result is checked, so every sender must be a MenuItem4.
		MenuItem4 menuItem= (MenuItem4)sender;
		
		if (result)
		{
			GeoPoint2 center;
			
			if (index == size() - 1)
			{
				NmsManagementDialog dialog=NmsManagementDialog.getActiveInstance();
				if (dialog != null)
				{
					dialog.setListener(null);
					dialog.showMainList();
				}				
			}
			else if (owner.mapModel != null && menuItem.userData != null && menuItem.userData instanceof NmsMessage)
			{
				NmsMessage msgTpl = (NmsMessage)menuItem.userData;
				center=owner.mapModel.getCenter();
				if (center != null && center.isValid())
				{
					NmsSendDialog dialog = NmsSendDialog.openAt(new NmsSendAction(this), center);
					dialog.setMessage(msgTpl);
					dialog.refresh();
				}
				else
				{
					Dialogs.showAlert("NMS", "Keine gültige Position zum Versenden vorhanden!");
				}
			}
			else
			{
				if (owner.mapModel != null && index > 0)
				{
					NmsSendDialog form = NmsSendDialog.openAt(new NmsSendAltAction(this), owner.mapModel.getCenter());
					form.refresh();
				}
				else
				{
					NmsSendDialog form = NmsSendDialog.openAt(new NmsSendFallbackAction(this), null);
					form.refresh();
				}
			}
		}
		return true;
	}
	
	@Override
	public void setActive(boolean active)
	{
		super.setActive(active);
	}
}
