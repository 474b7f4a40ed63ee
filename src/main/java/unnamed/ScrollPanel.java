/*
 * Lays out and draws a translucent panel made of a wide body (leftPart) and a header tab above its
 * right end, and supplies the rectangles other parts are placed in. layout derives the rectangles
 * from area, the padding and maxValue. offsetY raises the body's usable bottom for hit testing and
 * getLeftRect without laying out again. StatisticView reads getHeader, getLeftRect and
 * getButtonRect after each area or offset change.
 */
package unnamed;

public class ScrollPanel extends StatisticPart {

	private Bounds leftPart = null;
	private Bounds headerPart = null; 
	private Bounds buttonPart = null; 
	private int maxValue = 0;
	private int offsetY = 0;

	//////////////////////////////////////////////////////////////////

	public ScrollPanel() {

		super();

		leftPart = new Bounds();
		headerPart = new Bounds();
		buttonPart = new Bounds();

		// Defaults until setValue and setOffset supply values; the negative offset raises the
		// body's usable bottom by 60 pixels.
		maxValue = 50; 
		offsetY = -60; 
	}

	/////////////////////////////////////////////////////////////////

	public void paint( Graphics canvas ) {

		int oldColor = canvas.getColor();

		ViewTransform.drawOverlay( canvas, color );
		canvas.fillRect( leftPart.left, leftPart.top, leftPart.width, leftPart.height );
		canvas.fillRect( headerPart.left, headerPart.top, headerPart.width, headerPart.height );

		canvas.setColor( 0xE0E0E0 );

		// leftX1 is the body's right edge minus the header width, which is headerPart.left when
		// both share a right edge; the lines trace the header top, the body top up to that point,
		// and the step between them.
		int leftX1 = leftPart.left + leftPart.width - headerPart.width;
		int rightX1 = headerPart.left + headerPart.width;

		canvas.drawLine( headerPart.left, headerPart.top, rightX1, headerPart.top );
		canvas.drawLine( leftPart.left, leftPart.top, leftX1, leftPart.top );
		canvas.drawLine( leftX1, headerPart.top, leftX1, leftPart.top );

		// Restores the caller's colour so later parts draw unaffected.
		canvas.setColor(oldColor);
	}
		
	/////////////////////////////////////////////////////////////////
	
	@Override
	public boolean contains( int x, int y ) 
	{
		// A point hits the body down to its offset-raised bottom, or anywhere in the header's rows
		// at or right of headerPart.left.
		return ( ( leftPart.top <= y && y <= ( leftPart.bottom + offsetY ) && leftPart.left <= x && x <= leftPart.right ) ||
			 	 ( headerPart.top <= y && y <= headerPart.bottom && x >= headerPart.left ) );
	}  

	//////////////////////////////////////////////////////////////////

	public void setValue( int maxValue ) {

		if ( this.maxValue != maxValue ) {

			this.maxValue = maxValue;
			// Only a change in maxValue lays the panel out again, since only the header and button
			// rectangles depend on it.
			layout();
		}
	}

	//////////////////////////////////////////////////////////

	public void setOffset( int offsetY ) {

		// No layout here: offsetY is applied only when getLeftRect or contains is called next.
		if ( this.offsetY != offsetY ) {

			this.offsetY = offsetY;
		}
	}

	///////////////////////////////////////////////////////////////////

	public Bounds getHeader() {
		return headerPart;
	} 

	////////////////////////////////////////////////////////////////////

	public Bounds getLeftRect() {
		// Body below a 7% top margin, ending offsetY from the bottom: top 0, height 400 and offset
		// -60 give y 28..340.
		return new Bounds( leftPart.left, leftPart.top + ( ( leftPart.height * 70 ) / 1000 ), leftPart.right, leftPart.bottom + offsetY );
	}

	///////////////////////////////////////////////////////////////////
	
	public Bounds getButtonRect() {
		// A button slot one eighth of the body wide, from 1% to 6% of its height: height 400 gives
		// y 4..24.
		return new Bounds( leftPart.left, leftPart.top + ( ( leftPart.height * 10 ) / 1000), 
					   leftPart.left + leftPart.width / 8, leftPart.top + ( ( leftPart.height * 60 ) / 1000) );
	}    
	
	///////////////////////////////////////////////////////////////////
	
	@Override
	protected void layout() {	

		leftPart.set( area.left + paddingX, area.top + paddingY, area.right + paddingX, area.bottom + paddingY  );
		// The header is 3*maxValue wide and maxValue tall, directly above the body's top-right:
		// maxValue 40 and area.right 480 give x 360..480.
		headerPart.set( area.right - (int)(maxValue * 2 * 1.5) + paddingX, area.top - maxValue + paddingY, area.right + paddingX, area.top + paddingY);
		buttonPart.set( area.right - (int)(maxValue * 2 * 1.5) - maxValue, area.top + paddingY, area.right - (int)(maxValue * 2 * 1.5), area.top - ( maxValue + 10 ) + paddingY  );
	}


}
