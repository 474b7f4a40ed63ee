/*
 * Form that shows a track's elevation profile in a single ElevationItem. The back command returns
 * the display to the parent screen, and cursor fractions received as a CursorListener are
 * forwarded to the item.
 */
package unnamed;

import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;

class ElevationForm extends Form implements CommandListener, CursorListener
{
    ScreenItem parent;
    ElevationItem  profileItem;

    public ElevationForm( Track n, ScreenItem parent )
    {
        super( "Höhenverlauf" );

        this.parent = parent;

        // The item gets the form width and the screen height as its height.
        profileItem = new ElevationItem( n, this.getWidth(), MIDlet.getContext().getResources().getDisplayMetrics().heightPixels );
        append( profileItem );

        addCommand( GuiMaster.backCommand );
        setCommandListener( this );
    }

	/**
	 * Any command returns to the parent; the constructor adds only the back command.
	 */
	@Override
	public void commandAction( Segment c, ScreenItem s )
	{
		// Handle Back command
        GuiMaster.getDisplay().setCurrent( parent );
	}
	
	@Override
	public void setCursorFraction( float f )
	{
		this.profileItem.setPosition( f );
	}
}
