/*
 * Form item that draws an elevation chart and scrolls it sideways by dragging, by taps on the
 * arrow row above it, or with the left and right keys. The chart is built on the first paint that
 * finds the track with points, altitude and min/max data, so setPosition keeps the cursor fraction
 * until then. Scrolling changes profile.scrollX, clamps it between zero and the chart width minus
 * the item width, then repaints.
 */
package unnamed;

import javax.microedition.lcdui.CustomItem;

class ElevationItem extends CustomItem
{
    ElevationChart profile;
    float position;
    /**
     * These hold the last pointer coordinates, not a scroll offset; the offset lives in
     * profile.scrollX.
     */
    int scrollX, scrollY;

    BitmapImage move;
    /**
     * Side length of the square arrow region, taken from the icon's height.
     */
    int moveWidth;
    int width, height;
    Track tour;

    public ElevationItem( Track tour, int width, int height )
    {
        super( null );

        this.move = ImageLoader.getIcon( "move.png" );
        this.moveWidth = move.getImageHeight();
        this.width = width;
        // Only half the given height goes to the chart area; ElevationForm passes the full screen
        // height.
        this.height = height / 2;

        // Leaves room for the chart plus one arrow row and an 8 pixel margin.
        setPreferredSize( this.width, this.height + this.moveWidth + 8 );
        this.tour = tour;
    }
    
    public void setPosition(float f)
    {
        if ( profile != null )
            profile.setCursorFraction( f );

        position = f;
    }
    
    @Override
    protected void pointerPressed( int x, int y )
    {
        scrollX = x;
        scrollY = y;
    }
    
    @Override
    protected void pointerDragged( int x, int y )
    {
        if ( scrollX != -1 && profile != null )
        {
            // Dragging the finger left makes movedY positive, which moves the view toward later
            // parts of the chart before clamping.
            int movedY = scrollX - x;
            int scrollMax = profile.width - width;

            profile.scrollX += movedY;
            
            if ( profile.scrollX < 0 )
                profile.scrollX = 0;
                
            if ( profile.scrollX >= scrollMax )
                profile.scrollX = scrollMax;
                
            repaint();
        }
        scrollX = x;
        scrollY = y;
    }
    
    @Override
    protected void pointerReleased( int x, int y )
    {
        if ( profile != null )
        {
            int width = this.width;
            int scrollMax = profile.width - width;
            int rightX = width - 8;

            // Taps count only in a band twice the icon height from the top. At the far end any tap
            // scrolls left; otherwise a tap within moveWidth of the right margin scrolls right.
            // With width 240 and a 24 pixel icon, that means x above 208.
            if ( y < moveWidth * 2 )
            {
                if ( profile.scrollX == scrollMax )
                {
                    scrollBy( 2 );
                }
                else if ( x > rightX - moveWidth )
                {
                    scrollBy( 5 );
                }
                else
                {
                    scrollBy( 2 );
                }
            }
        }
    }
    
    @Override
    protected void keyPressed( int keyCode )
    {
        // MIDP game actions LEFT and RIGHT are 2 and 5, the two cases scrollBy handles.
        scrollBy( this.getGameAction(keyCode) );
    }
    
    // Game actions: 2 scrolls left, 5 scrolls right
    protected void scrollBy( int action )
    {
        if ( profile != null )
        {
            int width = this.width;
            // Each step moves half a view. Width 240 and a chart 600 wide give scrollMax 360, so
            // right steps go 0, 120, 240, 360.
            int half = width / 2;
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
            }
            repaint();
        }
        return;
    }

    @Override
    protected void paint( Graphics g, int width, int height )
    {
        g.setColor( 0xffffff );
        g.fillRect( 0, 0, width, height );

        // Update view size
        if ( this.width != width )
            this.width = width;

        if ( profile == null && tour != null && tour.getPointCount() > 0 && tour.hasAltitude() && tour.hasMinMax() )
        {
            profile = new ElevationChart( tour,  
                                          0, moveWidth + 8,
                                          -1, this.height - GuiMaster.fontPlainSmall.getHeight() * 2 - 3, this.width - 8,
                                          null );
            profile.setCursorFraction( position );
            // Clearing tour ensures the chart is built only once.
            tour = null;
        }

        if ( profile == null )
            return;

        int scrollMax = profile.width - width;

        // Transforms 6 and 5 draw the arrow pointing right and left; anchor 20 is top-left
        if ( profile.scrollX == 0 )
        {
            g.drawRegion( move, 0, 0, moveWidth, moveWidth, 6, width - moveWidth, 4, 20 );
        }
        else if ( profile.scrollX == scrollMax )
        {
            g.drawRegion( move, 0, 0, moveWidth, moveWidth, 5, 0, 4, 20 );
        }
        else
        {
            g.drawRegion( move, 0, 0, moveWidth, moveWidth, 6, width - moveWidth, 4, 20 );
            g.drawRegion( move, 0, 0, moveWidth, moveWidth, 5, 0, 4, 20 );
        }

        profile.drawChart( g );
    }
}
