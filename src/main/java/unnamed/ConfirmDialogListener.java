/*
 * Acts on a choice from a two-entry list of the map layer, ignoring the passed reason. A MenuItem4
 * labelled "Speichern" counts as reason 0 and anything else as 1. On a busy map model detail is
 * turned off, and for reason 0 the HTTP listener is detached and a MapCloseLoader with the model's
 * points is shown. On an idle model, recording is set to reason 0. The menu bar is always closed.
 */
package unnamed;

class ConfirmDialogListener extends ChoiceList
{
	final MapLayer owner;
	
	ConfirmDialogListener(MapLayer c)
	{
		owner= c;
	}
	
	@Override
	public boolean handleEvent(boolean result, Object sender, int reason)
	{
		// The entries are "Zurück" (index 0) and "Speichern" (index 1, see MapLayer); "Speichern" is
		// the reason 0 acted on below.
		reason = sender instanceof MenuItem4 && "Speichern".equals(((MenuItem4) sender).getLabel()) ? 0 : 1;
		owner.infoBar.publish(null, -1);
		if (owner.mapModel != null)
		{
			if (owner.mapModel.isBusy())
			{
				if (reason == 0)
				{
					owner.mapModel.setDetailed(false);
					
					HttpClient.getInstance().setListener(null);					
					MapCloseLoader preloader= new MapCloseLoader(this, owner.mapModel.getPointArray(), 
						(MapAtlas)owner.mapModel.getTarget());				
					GuiMaster.getDisplay().setCurrent(preloader);
				}
				else
				{
					owner.mapModel.setDetailed(false);
				}
			}
			else
			{
				owner.mapModel.setRecording(reason == 0);
			}
		}
		owner.menuBar.setActive(false);
		return true;
	}
}
