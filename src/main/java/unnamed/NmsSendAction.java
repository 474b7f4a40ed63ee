/*
 * Send dialog callback that, on a value change, restores the map screen in the configured
 * full-screen mode.
 */
package unnamed;

class NmsSendAction extends ValueHolder
{
	final NmsSendListener owner;
	
	NmsSendAction(NmsSendListener listener)
	{
		owner= listener;
	}

	@Override
	public void onChanged()
	{
		owner.owner.selfRef.setFullScreen(GuiMaster.fullDisplay);
		GuiMaster.getDisplay().setCurrent(owner.owner.selfRef);
	}
}
