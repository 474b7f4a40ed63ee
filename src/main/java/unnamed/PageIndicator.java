/*
 * Draws a row of page dots and highlights the current page, driven by Observer updates. update
 * expects an int array of current page (1-based), page count and a repaint flag, where 1 asks the
 * host to repaint this area. A new page count rebuilds the dots and lays them out again. layout
 * splits area's width into equal slots and makes each dot half a slot wide.
 */
package unnamed;

public class PageIndicator extends StatisticPart implements Observer {

	private Bounds   		   dots[] = null;
	private int 			   dotCount = 0;
	private int 			   currentPage = 1;
	private int dotColor = 0xFFFFFF;
	private int activeColor = 0xFFFFFF;

	private CanvasLayer host = null;  

	////////////////////////////////////////////////////////////////////

	public PageIndicator( CanvasLayer host ) {

		super();

		this.host = host;

		// Five dots until the first update reports the real page count.
		dotCount = 5; 
		dots = new Bounds[ dotCount ];
	}

	///////////////////////////////////////////////////////////////////

	@Override
	public void update( Subject subject, Object data ) {

		int values[] = ( int[] )data;

		// Arrays of any other length are ignored.
		if ( values.length == 3 ) {

			currentPage = values[ 0 ];
			setDotCount( values[ 1 ] );

			if ( values[ 2 ] == 1 ) {

				host.repaintRegion( area.left, area.top, area.right, area.bottom );
			}
		}
	}

	///////////////////////////////////////////////////////////////

	public void paint( Graphics canvas ) {

		canvas.setColor( activeColor );

		// Every dot is first filled in activeColor, and the current one is then painted over in
		// dotColor.
		for ( int i = 0; i < dots.length; i++ ) {

			canvas.fillRect( dots[ i ].left, dots[ i ].top, dots[ i ].width, dots[ i ].height );
		}

		// A page number past the last dot leaves all dots in the base colour.
		if ( currentPage <= dots.length ) {

			canvas.setColor( dotColor );
			canvas.fillRect( dots[ currentPage - 1 ].left, dots[ currentPage - 1 ].top,
							 dots[ currentPage - 1 ].width, dots[ currentPage - 1 ].height );
		}
	}

	//////////////////////////////////////////////////////////////////////////

	private void setDotCount( int dotCount ) {

		// An unchanged count keeps the existing Bounds.
		if ( this.dotCount != dotCount ) {

			this.dotCount = dotCount;
			dots = new Bounds[ this.dotCount ];
			layout();
		}
	}

	///////////////////////////////////////////////////////////////////

	public void setActiveColor( int color ) {
		activeColor = color;
	}

	///////////////////////////////////////////////////////////////////

	public void setDotColor( int color ) {
		dotColor = color;
	}

	//////////////////////////////////////////////////////////////////////////

	@Override
	protected void  layout() {

		// With no area yet, the dot Bounds stay unset.
		if ( area != null ) {

			// Area 100 wide at left 0 with 5 dots gives 20-wide slots and dots at 5..15, 25..35,
			// and so on.
			int width = area.width / dotCount;
			int offset = area.left + 5;

			for ( int i = 0; i < dots.length; i++ ) {

				dots[ i ] = new Bounds( offset + i * width, area.top, offset + i * width + width / 2, area.bottom );

			}
		}
	}


}
