/*
 * Draws up to three icons in a header strip and works out which one a touch lands on. layout
 * places two slots, each maxWidth wide, 10 pixels in from the left and right edges of area. paint
 * shows iconA or iconB in the left slot, depending on whether the statistics service reports
 * running, and iconC in the right slot. OnPress records pressed and activeSide (2 left, 1 right,
 * -1 none), and paint lifts the pressed icon. OnRelease keeps the side only if the release lands
 * on that same slot. The icon setters only grow maxWidth, so the slots fit the widest icon given
 * so far.
 */
package unnamed;

public class ButtonArea extends StatisticPart {

	private Bounds   leftRect   = null;
	private Bounds   rightRect  = null;

	private BitmapImage   iconA     = null; 
	private BitmapImage   iconB 	= null;   
	private BitmapImage   iconC 	= null;
	/**
	 * Set by any press inside area, even one between the slots, and cleared by every release.
	 */
	private boolean pressed     = false;

	private StatisticsService device = null;
	/**
	 * Widest icon width seen so far; a narrower replacement icon keeps the larger slots.
	 */
	private int maxWidth = 0;
	/**
	 * -1 when no slot is chosen, 2 for the left slot, 1 for the right; read by getActiveSide after
	 * a release.
	 */
	private int activeSide = -1;

	////////////////////////////////////////////////////////////////////

	public ButtonArea() {

		super();

		leftRect = new Bounds();
		rightRect = new Bounds();

		device = StatisticsProvider.getInstance();
	}

	//////////////////////////////////////////////////////////////
		
	public void paint( Graphics canvas ) {

		if ( !device.isRunning() ) {

			if ( iconA != null ) {

				int y = leftRect.top + 2;
				// The pressed left icon is drawn 4 pixels higher as feedback: top 100 draws at
				// 102, or at 98 while pressed.
				if ( pressed && activeSide == 2 ) y = y - 4;

				canvas.drawImage( iconA, leftRect.left, y, 20 );
			}
		}
		else {

			if ( iconB != null ) {

				int y = leftRect.top + 2;
				if ( pressed && activeSide == 2 ) y = y - 4;

				canvas.drawImage( iconB, leftRect.left, y, 20 );
			}


		}

		if ( iconC != null ) {

			int y = leftRect.top + 2;
			if ( pressed && activeSide == 1 ) y = y - 4;

			canvas.drawImage( iconC, rightRect.left, y, 20 );
		}
	}

	/////////////////////////////////////////////////////////////

	@Override
	public boolean OnPress( int x, int y ) {

		boolean handled = true;

		if ( contains( x, y ) ) {

			pressed = true;
			
			// The hit test uses the icon's own width, inclusive at both ends, not the slot width.
			if ( leftRect.left <= x && 
			 	 x <= (leftRect.left + iconA.getImageWidth()) ) {
			
				activeSide = 2;
			}
			else if ( rightRect.left <= x && 
					  x <= (rightRect.left + iconC.getImageWidth()) ) {
			
				activeSide = 1;
			}
			else {
				
				activeSide = -1;
				handled  = false;
			}
		}
		else {

			activeSide = -1;
			handled = false;
		}

		return handled;
	} 

	////////////////////////////////////////////////////////////////////////////

	@Override
	public boolean OnRelease( int x, int y ) {

		boolean handled = true;

		pressed = false;  
		
		if ( contains( x, y ) ) {

			// The release counts only on the slot chosen at press time; releasing on the other
			// slot or between them clears activeSide.
			if ( ( x < leftRect.left || x > (leftRect.left + iconA.getImageWidth() ) || activeSide != 2 ) &&
				 ( x < rightRect.left || x > (rightRect.left + iconC.getImageWidth() ) || activeSide != 1 ) ) {

				activeSide = -1;
				handled = false;
			}
		}
		else {

			activeSide = -1;
			handled = false;
		}

		return handled;
	} 
	
	/////////////////////////////////////////////////////////////////////////////

	public void setIconA( BitmapImage icon ) {

		iconA = icon;
		if ( iconA.getImageWidth() > maxWidth ) {

			maxWidth = iconA.getImageWidth();
			// layout reads area, so setArea must come before the first icon setter that widens
			// maxWidth.
			layout();
		}
	}
	
	////////////////////////////////////////////////////////////////////////////

	public void setIconB( BitmapImage icon ) {

		iconB = icon;
		
		if ( iconB.getImageWidth() > maxWidth ) {

			maxWidth = iconB.getImageWidth();
			layout();
		}
	}

	////////////////////////////////////////////////////////////////////////////

	public void setIconC( BitmapImage icon ) {

		iconC = icon;
		
		if ( iconC.getImageWidth() > maxWidth ) {

			maxWidth = iconC.getImageWidth();
			layout();
		}
	}

	///////////////////////////////////////////////////////////////////////////

	public int getActiveSide() {
		return activeSide;
	}

	////////////////////////////////////////////////////////////////////////

	@Override
	protected void layout() {
		
		// Both slots run from area.top to 5 pixels above area.bottom: area 0..300 wide with
		// maxWidth 40 gives left 10..50 and right 250..290.
		rightRect.set( area.right - 10 - maxWidth, area.top, area.right - 10, area.bottom - 5 );
		leftRect.set( area.left + 10, area.top, area.left + 10 + maxWidth, area.bottom - 5 );
	}
}
