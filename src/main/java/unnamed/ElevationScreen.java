/*
 * Full-screen layer that shows a track's elevation chart inside a white frame, with a grey title
 * band and scroll arrows. The chart scrolls by half a screen per step on swipes over 32 pixels,
 * taps in the arrow band, or keys. A tap below the frame closes the layer, and so does any other
 * action. The static screen field refers to the latest instance until close or clearScreen drops
 * it.
 */
package unnamed;

public class ElevationScreen extends CanvasLayer implements CursorListener
{
    private static CanvasLayer screen;
    private ElevationChart profile;
    private int touchX;
    private int touchY;
    private int iconHeight;

    /**
     * The profile of the track in the upper half of the screen, inside the frame that paintContent
     * draws below the title bar, two or three screens wide to scroll.
     */
    public ElevationScreen( Track track )
    {
        // The icon height sets the height of the title band, so the chart starts below it at 12 +
        // iconHeight.
        iconHeight = ImageLoader.getIcon( "move.png" ).getImageHeight();
        profile = new ElevationChart( track, 12, 12 + iconHeight, -1,
                                      getHeight() / 2 - GuiMaster.fontPlainSmall.getHeight() - 12, getWidth() - 24, null );
        screen = this;
    }

    public static void clearScreen()
    {
        screen = null;
    }

	@Override
	public void setCursorFraction( float f )
	{
		profile.setCursorFraction(f);
	}

    private int iconOffset()
    {
        BitmapImage move = ImageLoader.getIcon( "move.png" );
        // Half the screen height plus one icon height: the lower edge of the frame, below which
        // taps close the screen.
        int imageOffset = this.getHeight() / 2 + move.getImageHeight();
        return imageOffset;
    }
    
    @Override
    public void paintContent( Graphics g )
	{
        BitmapImage move = ImageLoader.getIcon( "move.png" );
        iconHeight = move.getImageHeight();
		int width = this.getWidth();
        int scrollMax = profile.width - width;
        // The frame covers the upper half of the screen plus one icon height, matching iconOffset.
        int height = getHeight() / 2 + iconHeight;

        int rightX = width - 8;

		g.setColor( 0xffffff );
		g.fillRect( 4, 4, rightX, height );
        g.setColor( 0xd0d0d0 );
		g.drawRect( 4, 4, rightX, height );
        g.fillRect( 4, 4, rightX, iconHeight );

        g.setColor( 0x0090FF );
        g.setFont( GuiMaster.fontMenuPlain );
        // Centres the title vertically in the grey band, which starts at y 4.
        g.drawAnchoredString("Höhenverlauf", 8, ( iconHeight - GuiMaster.fontMenuPlain.getHeight() ) / 2 + 4, 20 );

        // Transforms 6 and 5 draw the arrow pointing right and left; anchor 20 is top-left
        if ( profile.scrollX == 0 )
        {
		    g.drawRegion( move, 0, 0, iconHeight, iconHeight, 6, rightX - iconHeight, 4, 20 );
        }
        else if ( profile.scrollX == scrollMax )
        {
		    // At the end of the chart only the left arrow is drawn, in the slot the right arrow
		    // normally uses.
		    g.drawRegion( move, 0, 0, iconHeight, iconHeight, 5, rightX - iconHeight, 4, 20 );
        }
        else
        {
		    g.drawRegion( move, 0, 0, iconHeight, iconHeight, 6, rightX - iconHeight, 4, 20 );
		    // With both arrows shown, the left one sits one icon width to the left of the right
		    // one.
		    g.drawRegion( move, 0, 0, iconHeight, iconHeight, 5, rightX - 2 * iconHeight, 4, 20 );
        }

        profile.setOrigin( 12, 12 + iconHeight, g );
        return;
	}

    public void close()
    {
        super.close();
        profile = null;
        ElevationScreen.screen = null;
    }

    @Override
    public boolean pointerPressed( int x, int y )
    {
        touchX = x;
        touchY = y;
        
        // A touch below the frame closes the screen immediately, before any drag or release
        // handling.
        if ( y > iconOffset() )
            close();

        return true;
    }

    @Override
    public boolean pointerDragged( int x, int y )
    {
        if ( touchX != -1 )
        {
            int movedX = touchX - x;
            int movedY = touchY - y;
            
            // A swipe beyond 32 pixels fires one step and sets touchX to -1, so further dragging
            // is ignored until the next press. Swiping left or up moves toward the chart's end.
            if ( movedX > 32 || movedY > 32 )
            {
                touchX = -1;
                scrollProfile( 5 );
            }
            else if ( movedX < -32 || movedY < -32 )
            {
                touchX = -1;
                scrollProfile( 2 );
            }
        }
        return true;
    }

	@Override
	public boolean pointerReleased( int x, int y )
	{
		if ( profile != null )
		{
            int width = this.getWidth();
            int scrollMax = profile.width - width;
            int rightX = width - 8;

			// Same tap rules as ElevationItem: at the far end any tap goes left, near the right
			// margin a tap goes right, and elsewhere left.
			if ( y < iconHeight * 2 )
			{
				if ( profile.scrollX == scrollMax )
				{
					scrollProfile( 2 );
				}
				else if ( x > rightX - iconHeight )
				{
					scrollProfile( 5 );
				}
				else
				{
					scrollProfile( 2 );
				}
			}
		}

		return true;
	}

	@Override
	public boolean keyPressed( int key )
	{
        // Whatever getColorAt returns for the key is taken as the action, so any value other than
        // 2 or 5 closes the screen.
        int color = getColorAt( key );
		scrollProfile( color );
        return true;
    }

    /**
     * Shown over the map layers, whose ranks are 0 to 2.
     */
    @Override
    public int getRank()
    {
        return 3;
    }

    // Game actions: 2 scrolls left, 5 scrolls right, anything else closes
    public void scrollProfile( int action )
    {
        int width = this.getWidth();
        int half = width / 2;
        // Example: a screen 240 wide with a chart 600 wide gives scrollMax 360 and steps of 120.
        int scrollMax = profile.width - width;

        switch ( action )
        {
            case 2:

                if ( scrollMax > 0 )
                {
                    if ( profile.scrollX > 0 )
                    {
                        profile.scrollX = profile.scrollX - half;

                        if ( profile.scrollX < 0 )
                            profile.scrollX = 0;
                    }
                }
                break;

            case 5:

                if ( scrollMax > 0 )
                {
                    if ( profile.scrollX <= scrollMax )
                    {
                        profile.scrollX = profile.scrollX + half;

                        if ( profile.scrollX >= scrollMax )
                            profile.scrollX = scrollMax;
                    }
                }
                break;

            default:
                // Any other action closes the layer; the refresh below still runs.
                close();
                break;
        }
        refresh();
    }
}
