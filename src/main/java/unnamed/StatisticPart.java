/*
 * Base for the rectangular parts of the statistics view. It holds the area, state flags, colour
 * and padding, gives an inclusive hit test and touch handlers that report unhandled, and calls the
 * subclass's layout each time the area is set. Subclasses override layout to derive their own
 * rectangles from area.
 */
package unnamed;

public abstract class StatisticPart {	
	
	protected Bounds area = null;
	protected boolean visible = false;
	protected boolean enabled = false;
	protected int color = 0xFFFFFF;
	protected int paddingX = 0;
	protected int paddingY = 0;
	
	///////////////////////////////////////////////////////////////
	
	public boolean contains( int x, int y ) {
		// All edges are inclusive, and a part with no area never contains a point.
		return area != null ? ( ( area.left <= x & x <= area.right ) & ( area.top <= y & y <= area.bottom ) ) : false;
	}  
	
	///////////////////////////////////////////////////////////////

	public boolean OnPress( int x, int y ) {
		return false;
	} 

	//////////////////////////////////////////////////////////////////

	public boolean OnDrag( int x, int y ) {
		return false;
	}

	/////////////////////////////////////////////////////////////////
	
	public boolean OnRelease( int x, int y ) {
		return false;
	}   
			
	/////////////////////////////////////////////////////////////////
	
	public void setArea(int x1, int y1, int x2, int y2) {
			
		// A new Bounds is built from the corners, and layout runs at once, so subclass rectangles
		// follow every area change.
		area = new Bounds( x1, y1, x2, y2 );
		layout();
	} 

	///////////////////////////////////////////////////////////////////

	public void setArea( Bounds region ) {

		// The given Bounds object itself is stored, so a region shared with another part, such as
		// ScrollPanel's header, moves when that part lays itself out again.
		area = region;
		layout();
	}
	
	///////////////////////////////////////////////////////////////////

	public void setEnabled( boolean enabled ) {

		this.enabled = enabled;
	}

	///////////////////////////////////////////////////////////////////

	public void setVisible( boolean value ) {

		visible = value;
	}

	///////////////////////////////////////////////////////////////////

	public void setColor( int color ) {

		this.color = color;
	}
	
	///////////////////////////////////////////////////////////////////
	
	protected abstract void layout();

	//////////////////////////////////////////////////////////////////////////

}
