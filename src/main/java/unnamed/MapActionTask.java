/*
 * When the value changes, puts the owner's map screen back in the configured full-screen mode and
 * makes it current.
 */
package unnamed;

class MapActionTask extends ValueHolder
{
	final MapLayer owner;
	
	MapActionTask(MapLayer layer)
	{
		owner= layer;
	}
	
	@Override
	public void onChanged()
	{
		owner.selfRef.setFullScreen(GuiMaster.fullDisplay);
		GuiMaster.getDisplay().setCurrent(owner.selfRef);
	}
}
