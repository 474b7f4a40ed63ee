/*
 * Submenu pane for the map view. resolveItem returns 1 for ids 2 and 3, and for 5 when NMS is off
 * or there is no map. It returns 2 for other ids and for id 5 after opening the NMS send dialog at
 * the map center. Animation and zoom calls go to the owner's screen.
 */
package unnamed;

/**
 * Submenu listener for the map view. Forwards animations and zoom changes
 * to the map view.
 */
class ModeCommandListener extends MenuBarPane
{
	final MapLayer controller;
	
	ModeCommandListener(MapLayer c, int lastAction, int defaultAction)
	{
		super(lastAction, defaultAction);
		controller= c;		
	}
	
	@Override
	public int resolveItem(MenuItem5 item)
	{
		switch(item.id)
		{
			case 2:
				break;
			case 3:
				break;
			case 5:
				if (controller.mapModel != null && controller.useNms)
				{
					controller.showNmsSendDialog(controller.mapModel.getCenter());
					return 2;
				}
				break;
			default:
				return 2;
		}
		return 1;
	}
	
	@Override
	public void startAnimation(Animation animation)
	{
		controller.selfRef.setAnimation(animation);
	}
	
	@Override
	public void setZoomLevel(int index)
	{
		controller.selfRef.setZoom(index);
	}
	
	@Override
	public int getZoomFactor()
	{
		return controller.selfRef.getZoomLevel();
	}
}
