package unnamed;

class AutoHideTask extends InputListener
{
	final MapLayer owner;
	
	AutoHideTask(MapLayer layer, int time)
	{
		super(time);
		owner= layer;
	}
	
	@Override
	public void onTick()
	{
		// This runs once per timer: stop() is always called, whether or not menus were open.
		if (owner.menuBar.isDone() || owner.toolbarPanel.isDone())
		{
			// hide open menus
			owner.toolbarPanel.setActive(false);
			owner.menuBar.setActive(false);
			owner.refresh();
		}
		stop();
	}
	
	@Override
	public String toString()
	{
		return "autoHide - " + super.toString();
	}
}
