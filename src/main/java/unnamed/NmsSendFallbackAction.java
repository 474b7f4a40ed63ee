/*
 * Used for send dialogs opened without a position; after restoring the map screen it also rebuilds
 * the owner's NMS menu.
 */
package unnamed;

class NmsSendFallbackAction extends ValueHolder
{
	final NmsSendListener owner;
	
	NmsSendFallbackAction(NmsSendListener listener)
	{
		owner= listener;
	}

	@Override
	public void onChanged()
	{
		owner.owner.selfRef.setFullScreen(GuiMaster.fullDisplay);
		GuiMaster.getDisplay().setCurrent(owner.owner.selfRef);
		owner.owner.setupNmsMenu();
	}
}
