/*
 * Shows the statistic cards as horizontally paged content. loadCards lays the cards out in an
 * off-screen strip with one spare screen width on each side, with an elevation chart page before
 * them when a track allows it, and computes where each page's window starts. draw repaints the
 * strip into pageBuffer only when needsRedraw is set, then copies the current page's window to the
 * screen. Page changes come from advancePage or a PageFlingAnimation started in OnDrag and are
 * published through the PageScroller.
 */
package unnamed;

public class StatisticPager extends StatisticPart
{
	private CanvasLayer		host = null;
	
	/**
	 * Package-visible so PageFlingAnimation can copy from it during a slide; null means the next
	 * draw re-creates it.
	 */
	BitmapImage					pageBuffer = null;
	
	private StatisticsService	manager = null;
	private StatisticCard[]	cards = null;
	private Track				session = null;
	private ElevationChart				graph = null;

	private PageScroller		scroller = null;
	
	/**
	 * Width of the off-screen buffer: (pages + 2) screen widths, with one spare
	 * width on each side.
	 */
	private int					bufferWidth = 0;
	/**
	 * Card content spans startOffset to endOffset in the strip, which excludes the right spare
	 * width and any padding of a partial last page.
	 */
	int							startOffset = 0;
	int							endOffset = 0;

	private int					cardCount = 0;
							
	/**
	 * Strip x where each page's screen-wide window starts; currentPage indexes into it.
	 */
	int[]						pagePositions = null;
	int							currentPage = 0;
	int							pageCount = 0;
	// 1: two rows of cards per page, otherwise a single row of three
	private int					layoutMode = 1;
	private int					scrollOffset = 0;
	
	int							touchX = 0;
	private int					touchY = 0;
	
	private boolean				selected = false;
	boolean						scrolling = false;
	boolean						pressed = false;
	private boolean				swipeStarted = false;
	
	public boolean				needsRedraw = true;
	
	public StatisticPager(CanvasLayer host)
	{
		this.host = host;
		
		manager = StatisticsProvider.getInstance();
		scroller = new PageScroller(this);
	}

	@Override
	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);
		
		// Dropping the buffer on any enable change makes the next draw allocate and fill a fresh
		// one.
		if (pageBuffer != null)
		{
			pageBuffer.recycleLater();
			pageBuffer = null;
		}		
	}
	
	public void draw(Graphics graphics)
	{
		if (pageBuffer == null)
		{
			try
			{
				pageBuffer = BitmapImage.create(bufferWidth, area.height);				
			}
			catch (Exception e)
			{
			}
			
			needsRedraw = true;
		}

		if (needsRedraw)
		{
			needsRedraw = false;
			
			Graphics canvas = pageBuffer.getCanvas();
			
			canvas.setColor(color);
			canvas.fillRect(0, 0, bufferWidth, area.height);

			if (layoutMode == 1)
			{
				int graphWidth = 0;
				
				if (graph != null)
				{
					// The chart cursor is set from the distance along the active track at the last
					// valid fix, or 0 when there is no valid fix or track.
					LocationFix fix = LocationProvider.instance.getLastLocation();
					GeoPoint2 position = fix != null && fix.isValid() ? fix.getPosition() : null;
					
					if (position != null && session != null)
						graph.setCursorFraction((float)session.getDistanceAt(position));
					else
						graph.setCursorFraction(0.0f);
					
					graph.setOrigin(startOffset, 3, canvas);
					
					graphWidth = graph.getWidth();
				}				
				
				int drawCount = 0;
				
				for (int i = 0; i < cardCount; ++i)
				{
					if (cards[i] != null)
					{
						Bounds cardArea = cards[i].getBounds();
						// Cards shift right by the chart width because the chart occupies the
						// first page of the strip.
						cards[i].draw(selected, scrollOffset, cardArea.left + graphWidth, cardArea.top, canvas);

						++drawCount;						
					}
				}
				
				// Draw row separator
				canvas.setColor(0xD1D1D1);				
				canvas.drawLine(startOffset + graphWidth, area.height / 2, endOffset + graphWidth, area.height / 2);
				
				// Draw column separators
				for (int i = 0; i < cardCount; i += 2)
				{
					if (cards[i] != null)
					{
						Bounds cardArea = cards[i].getBounds();
						canvas.drawLine(cardArea.left + graphWidth, 0, cardArea.left + graphWidth, area.height);
					}
				}
				
				// End column separator
				canvas.drawLine(endOffset + graphWidth, 0, endOffset + graphWidth, area.height);
			}
			else
			{
				for (int i = 0; i < cardCount; ++i)
				{
					if ((cards[i] != null))
					{
						Bounds cardArea = cards[i].getBounds();
						
						if (cards[i] != null)
							cards[i].draw(selected, scrollOffset, cardArea.left, cardArea.top, canvas);					
					}
				}
				
				// Draw column separators
				canvas.setColor(0xD1D1D1);

				for (int i = 0; i < cardCount; ++i)
				{
					Bounds cardArea = cards[i].getBounds();
					canvas.drawLine(cardArea.left, 0, cardArea.left, area.height);					
				}
				
				// End column separator
				canvas.drawLine(endOffset, 0, endOffset, area.height);
			}
		}	

		graphics.drawRegion(pageBuffer, pagePositions[currentPage], 0, area.width, area.height, 0, area.left, area.top, 20);
	}
	
	public void advancePage()
	{
		boolean pageChanged = false;
		
		if (pageCount <= 1)
			currentPage = 0;
		else
		{
			needsRedraw = true;
			
			// Steps forward and wraps from the last page to the first; with one page or none the
			// pager stays on page 0 and notifies no one.
			if (currentPage < pagePositions.length - 1)
				currentPage = currentPage + 1;
			else
				currentPage = 0;
			
			pageChanged = true;
		}
		
		if (pageChanged && host != null)
		{		
			updateScroller(true);

			invalidateArea();
		}
	}
	
	public void invalidateArea()
	{
		// Update page display
		if (area != null)
			host.repaintRegion(area.left, area.top, area.width, area.height);
	}
	
	public void loadCards()
	{
		if (pageBuffer != null)
		{
			pageBuffer.recycleLater();
			pageBuffer = null;
		}
		
		Object[] values = manager.getValuesByType(1);
		cardCount = values.length;
		
		// Cards per page and card size
		int perPage;
		
		Bounds cardArea = new Bounds();
		
		if (layoutMode == 1)
		{
			perPage = 4;
			
			cardArea.set(0, 0, area.width / 2, area.height / 2);
		}
		else
		{
			perPage = 3;

			cardArea.set(0, 0, area.width / 3, area.height);			
		}
		
		// Calculate padding 
		int leftoverPadding = 0;
		
		if (cardCount % perPage == 0)
			pageCount = cardCount / perPage;
		else
		{
			// The single-row layout pads the empty thirds: five cards at width 480 leave one third
			// empty, so the padding is 160.
			pageCount = (cardCount / perPage) + 1;
			
			// In layout 1 a last page of 1 or 2 cards fills one column, so half a screen is
			// padded. For example, six cards at width 480 give two pages, bufferWidth 1920,
			// startOffset 480 and endOffset 1200.
			if (layoutMode == 1)
			{
				if ((cardCount % perPage) <= 2)
					leftoverPadding = area.width / 2;				
			}
			else
				leftoverPadding = (area.width * (perPage - (cardCount % perPage))) / perPage;
		}
		
		// Calculate content width
		bufferWidth = (pageCount + 2) * area.width;

		startOffset = area.width;
		endOffset = bufferWidth - area.width - leftoverPadding;
		
		// Create track graph page
		updateTrackGraph();
		
		// Update page count
		if (pageCount == 0 && graph == null)
			pageCount = 1;
		else if (graph != null)
		{
			// The chart adds one page and one screen width; with no cards and no chart there is
			// still one page.
			pageCount += 1;
			bufferWidth += area.width;
		}
		
		// Apply card factory
		cards = StatisticCardFactory.getInstance().assignCards(cards, values, cardArea);
		
		// Compute page positions
		computePagePositions();
		
		// Update scroller
		updateScroller(false);
		
		// Update card positions
		if (layoutMode == 1)
		{
			// Two rows per column: first row holds 1, 3, 5; second row holds 2, 4, 6
			int column = startOffset - (area.width / 2);			
			
			// Each even index starts a new half-width column in the top row, and the odd index
			// after it goes to the lower half, so six cards at width 480 use columns at 480, 720
			// and 960.
			for (int i = 0; i < cardCount; ++i)
			{
				int row = 0;
				
				if (i % 2 == 0)
				{
					column += area.width / 2;
					row = 0;
				}
				else
					row = area.height / 2;
				
				if (cards[i] != null)
					cards[i].setBounds(column, row, area.width / 2, area.height / 2);
			}
		}
		else
		{
			int column = startOffset;
			
			for (int i = 0; i < cardCount; ++i)
			{
				if (cards[i] != null)
					cards[i].setBounds(column, 0, area.width / 3, area.height);
				
				// Because startOffset equals area.width, each step is one third of the screen.
				column += startOffset / 3;
			}
		}
	}
	
	@Override
	public boolean OnPress(int x, int y)
	{
		// Presses inside the vertical band are recorded and consumed; presses elsewhere clear the
		// press and swipe state.
		if (area.top <= y && y <= area.bottom)
		{
			touchX = x;
			touchY = y;
			
			pressed = true;
			swipeStarted = true;
			
			return true;
		}
		
		pressed = false;
		swipeStarted = false;
		
		return false;
	}

	@Override
	public boolean OnDrag(int x, int y)
	{
		int d = x - touchX;
		
		// Horizontal travel beyond about 7.7 px (the squared distance is over 60) ends the swipe.
		// While a press is held and no animation is live, it also starts a fling with this pager
		// as both page and owner.
		if (d * d > 60)
		{
			swipeStarted = false;
			
			if (pressed)
			{
				Animation animation = (Animation)GuiMaster.getInstance().canvas.getPendingAnimation();
				
				if (animation == null || !animation.isAlive())
				{
					scrolling = true;
					
					PageFlingAnimation slide = new PageFlingAnimation(this, this, area.left, area.top, area.width, area.height,
							10000, 3);
					GuiMaster.getInstance().canvas.setAnimation(slide);
				}
				
				return true;
			}
		}

		return false;
	}
	
	@Override
	public boolean OnRelease(int x, int y)
	{
		swipeStarted = false;
		
		return false;
	}
	
	public void setLayoutMode(int mode)
	{
		if (layoutMode != mode)
		{
			layoutMode = mode;
			
			loadCards();
		}
	}
	
	public void setSelected(boolean selected)
	{
		this.selected = selected;
	}
	
	public void setScrollOffset(int offset)
	{
		scrollOffset = offset;
	}
	
	public void setScrollListener(Observer listener)
	{
		scroller.addObserver(listener);
	}
	
	public boolean isScrolling()
	{
		return scrolling;
	}
	
	public boolean isSwipeActive()
	{
		return swipeStarted;
	}

	@Override
	protected void layout()
	{
		if (area != null)
			loadCards();
	}
	
	private void computePagePositions()
	{
		currentPage = 0;
		
		if (cards != null)
		{
			pagePositions = new int[pageCount];
			pagePositions[0] = startOffset;

			for (int i = 1; i < pagePositions.length; ++i)
			{
				pagePositions[i] = pagePositions[i - 1] + area.width;
				
				// A page that would run past endOffset is pulled back so its window ends at
				// endOffset: in the six-card example page 1 moves from 960 to 480 + 240 = 720. A
				// page starting at or beyond endOffset goes to endOffset when a chart exists,
				// otherwise to 0.
				if (pagePositions[i] + area.width >= endOffset + 10)
				{
					if (pagePositions[i] < endOffset - 10)
						pagePositions[i] = pagePositions[i - 1] + (endOffset - pagePositions[i]);
					else if (graph != null)
						pagePositions[i] = endOffset;
					else
						pagePositions[i] = 0;
				}
			}			
		}
		else
		{
			pagePositions = new int[1];
			pagePositions[0] = startOffset;			
		}
	}
	
	private void updateTrackGraph()
	{
		session = AppHolder.getApp().getRouteManager().getActiveTrack();
		
		// The chart page is built only for an active track with points, altitude data and min/max.
		// Creating or removing it drops the buffer because the strip width changes.
		if (session != null && session.getPointCount() > 0 && session.hasAltitude() && session.hasMinMax())
		{
			graph = new ElevationChart(session,
					area.left, area.top, area.width,
					area.height - 30,
					0, null);			
			
			if (pageBuffer != null)
				pageBuffer.recycleLater();
			
			pageBuffer = null;
		}
		else if (graph != null)
		{
			graph = null;
			
			if (pageBuffer != null)
				pageBuffer.recycleLater();
			
			pageBuffer = null;
		}
	}
	
	final void updateScroller(boolean fromUser)
	{
		int fromUserInt = fromUser ? 1 : 0;
		
		// currentPage + 1 makes the published page number 1-based, and restart() runs first to
		// mark the scroller changed.
		int[] pageData = new int[] {currentPage + 1, pageCount, fromUserInt};
		
		scroller.restart();
		scroller.notifyObservers(pageData);
	}
}
