/*
 * Same map-screen restore, used for send dialogs opened at the map center without a message
 * template.
 */
package unnamed;

class NmsSendAltAction extends ValueHolder
{
	final NmsSendListener owner;
	
	NmsSendAltAction(NmsSendListener listener)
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
