/*
 * An abstract overlay that combines a ScrollPanel background, a ButtonArea in its header, a
 * StatisticPager of statistic cards and a PageIndicator, and passes painting, touches and change
 * ticks to them. setSize picks layout values from the host size and orientation and gives each
 * child a rectangle from the background; setOffset recomputes them when the panel moves. Painting
 * and hit testing happen only while setActive(true) holds. A release on a header button calls the
 * subclass's selectSide, and onChanged turns pages automatically when the page-switch setting
 * allows.
 */
package unnamed;

import java.util.Timer;

public abstract class StatisticView implements Controllable, StatisticCallback, ChangeListener {

	private static int defaultDelay = 1000;
	private int lastWidth = 0;
	private int lastHeight = 0;
	
	private ScrollPanel	   background = null;
	private StatisticPager items = null;
	private ButtonArea 	   dots = null;
	private PageIndicator  pageIndicator = null;
	
	private CanvasLayer   host = null;
	private StatisticsService settings = null;

	private Timer timer = null;
	/**
	 * Time of the last automatic advance; onChanged compares it with pageSwitchMillis.
	 */
	private long lastTick = 0;
	private int updateDelay = 0;
	private boolean enabled = false;


	////////////////////////////////////////////////////////////////////////////

	public StatisticView( CanvasLayer component ) {

		settings = StatisticsProvider.getInstance();
		// Statistics changes arrive through statisticsChanged, which reloads the cards.
		settings.addListener( this );

		host = component;

		background = new ScrollPanel();
		dots = new ButtonArea();
		items = new StatisticPager( host );
		pageIndicator = new PageIndicator( host );

		updateDelay = 50;
		// The first layout uses the host's current size; later calls with an unchanged size are
		// ignored.
		setSize( host.getWidth(), host.getHeight() );
	}


	////////////////////////////////////////////////////////////////////////////


	@Override
	public boolean prepare( Graphics canvas ) {


		if ( enabled ) {
			// Painted back to front: panel, buttons, cards, then dots on top.
			background.paint( canvas );
			dots.paint( canvas );
			items.draw( canvas );
			pageIndicator.paint( canvas );
		}

		return enabled;
	}

	////////////////////////////////////////////////////////////////////////////

	public void autoAdvance() {

		// No advance while a swipe is active, while the pager is scrolling, or while auto page
		// switch is off.
		if ( enabled && !items.isSwipeActive() && StatisticSettings.getInstance().autoPageSwitch ) {

			if ( !items.isScrolling() ) items.advancePage();
		}
	}

	////////////////////////////////////////////////////////////////////////////

	public boolean containsPoint( int x, int y ) {
		return enabled ? background.contains( x, y ) : false;
	}

	////////////////////////////////////////////////////////////////////////////

	public void setSize( int width, int height ) {

		// pct is the panel's top edge in thousandths of the height: 675 on height 800 puts it at y
		// 540.
		int pct = 675;
		int scrollValueLimit = 11;
		boolean oneCol = false;
		int orientation = 0;

		if ( lastWidth != width || lastHeight != height ) {

			lastWidth = width;
			lastHeight = height;

			items.needsRedraw = true;

			// A square size counts as landscape (orientation 2).
			if ( width < height ) orientation = 1;
			else orientation = 2;


			if ( orientation == 1 ) {

				// Portrait: width 480 gives pct 725 and limit 16, width 300 gives 675 and 11, and
				// width 240 gives 650 and 8 with oneCol true.
				if ( width > 450 ) {

					pct = 725;
					scrollValueLimit = 16;
					oneCol = false;
				}
				else if ( width > 350 ) {

					scrollValueLimit = 16;
					oneCol = false;
				}
				else if ( width > 250 ) {

					scrollValueLimit = 11;
					oneCol = false;
				}
				else {

					pct = 650;
					scrollValueLimit = 8;
					oneCol = true;
				}
			}
			else {

				// Landscape: width 1024 gives pct 700 and limit 16, 640 gives 675 and 12, 480
				// gives 650 and 11, and 320 gives 650 and 8 with oneCol true.
				if (width >= 800) {

					pct = 700;
					scrollValueLimit = 16;
					oneCol = false;
				} else if (width >= 600) {

					scrollValueLimit = 12;
					oneCol = false;
				} else if (width >= 400) {

					pct = 650;
					scrollValueLimit = 11;
					oneCol = false;
				} else {

					pct = 650;
					scrollValueLimit = 8;
					oneCol = true;
				}
			}

			background.setArea( 0, (pct * height) / 1000, width, height );
			// maxValue is the start icon's width, so the header tab is sized to fit the button
			// icons.
			background.setValue( ImageLoader.getIcon( "statistic_start.png" ).getImageWidth() );
			background.setVisible( false );

			///////////////////////////////////////////////////////////////////////////////////////

			background.setColor( 0xC0E0E0E0 );
			// ButtonArea receives the header Bounds object itself, so later background layouts
			// move the buttons too.
			dots.setArea( background.getHeader() );

			///////////////////////////////////////////////////////////////////////////////////////

			dots.setIconA( ImageLoader.getIcon( "statistic_start.png" ) );
			dots.setIconB( ImageLoader.getIcon( "statistic_stop.png" ) );
			dots.setIconC( ImageLoader.getIcon( "statistic_prop.png" ) );

			dots.setVisible( false );
			items.setArea( background.getLeftRect() );
			items.setLayoutMode( orientation );

			items.setColor( 0xFFFFFF );
			items.setVisible( true );
			items.setSelected( oneCol );
			items.setScrollOffset( scrollValueLimit );
			items.setScrollListener( pageIndicator );
			pageIndicator.setArea( background.getButtonRect() );
			pageIndicator.setVisible( false );
			pageIndicator.setDotColor( 0x454545 );
			pageIndicator.setActiveColor( 0xFFFFFF );
		}
	 }

	///////////////////////////////////////////////////////////////////////////////////////

	public boolean pressAt( int x, int y ) {

		boolean handled = false;

		// The pager gets the press first; the buttons see it only if the pager did not handle it.
		handled = items.OnPress( x, y );
		handled = handled || dots.OnPress( x, y );

		return handled;
	}

	///////////////////////////////////////////////////////////////////////////////////////

	public boolean dragAt( int x, int y ) {

		return items.OnDrag( x, y );
	}

	///////////////////////////////////////////////////////////////////////////////////////

	public boolean releaseAt( int x, int y ) {

		boolean handled = true;

		items.needsRedraw = true;
		// The pager's result is ignored here; only a button release counts as handled.
		items.OnRelease( x, y );

		if ( dots.OnRelease( x, y ) ) {

			// call abstract method

			selectSide( dots.getActiveSide() );
			host.requestRepaint();
		}
		else {

			handled = false;
		}

		return handled;
	}

	////////////////////////////////////////////////////////////////////////////

	@Override
	public boolean isDone() {
		return enabled;
	}

	////////////////////////////////////////////////////////////////////////////

	@Override
	public void setActive( boolean isActive ) {

		enabled = isActive;
		items.needsRedraw = true;

		background.setEnabled( isActive );
		dots.setEnabled( isActive );
		items.setEnabled( isActive );
	}

	////////////////////////////////////////////////////////////////////////////

	public void setOffset( int y ) {

		// y becomes a negative offset 15 pixels beyond it: y 45 gives -60, the ScrollPanel
		// default.
		background.setOffset( (y + 15) * -1 );
		// getLeftRect depends on the offset and the panel does not lay itself out again, so the
		// children are placed again here.
		dots.setArea( background.getHeader() );
		items.setArea( background.getLeftRect() );
		pageIndicator.setArea( background.getButtonRect() );
	}

	/////////////////////////////////////////////////////////////////////////

	@Override
	public void statisticsChanged() {

		items.needsRedraw = true;
		items.loadCards();
	}

	//////////////////////////////////////////////////////////////////////////

	public void resetItems() {

		items.needsRedraw = true;
		items.invalidateArea();
	}

	//////////////////////////////////////////////////////////////////////////

	@Override
	public void onChanged() {

		items.needsRedraw = true;

		long time = System.currentTimeMillis();
		long swicthMillis = StatisticSettings.getInstance().pageSwitchMillis;

		// Advances at most once per pageSwitchMillis, and 0 disables it. Because lastTick starts
		// at 0, the first qualifying call advances at once; with 15000 ms, the next advance comes
		// with the first call after 15 s.
		if ( swicthMillis > 0 && swicthMillis +  lastTick < time ) {

			lastTick = time;
			autoAdvance();
		}
	}

	/////////////////////////////////////////////////////////////////////////

	public StatisticsService getSettings() {
		return settings;
	}

	/////////////////////////////////////////////////////////////////////////

	public abstract int selectSide( int side );
}
