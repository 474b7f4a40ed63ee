/*
 * Draws the map view's info bar over a tiled background: up to two text lines, a satellite or
 * recording state icon and, when the canvas supports it, an overlay choice list. Text enters
 * through publish or setLine, which apply a blocking rule for negative indices. setLineInternal
 * then picks a font per line, wraps long text into rows and records each line's pixel height.
 * prepare paints from lines, lineStyles and lineHeights and passes satState, kept current by
 * updateSatellite, to drawSatIcon. post, isPending and resetInput manage overlay entries, and
 * handleTouch forwards taps to the overlay.
 */
package unnamed;

import java.util.StringTokenizer;

/**
 * Info bar at the top of the map view. It shows up to two text lines, the
 * satellite state icon and, where supported, an overlay menu. Texts that do
 * not fit into one line are wrapped.
 * <p>The main entry point is the {@link #setLine(String, int, boolean)}
 * method.</p>
 */
public class InfoPane implements EventBus, Controllable, TextListener
{
	/**
	 * headerFont serves single-row texts longer than maxCharsNarrow and wrapped texts of more than
	 * six bodyFont rows; bodyFont serves shorter texts.
	 */
	public static final FontPaint	headerFont= GuiMaster.fontPlainSmall;
	public static final FontPaint	bodyFont	= GuiMaster.fontPlainMedium;
	public static final FontPaint	titleFont	= GuiMaster.fontMenuPlain;
	
	private int width;
	private boolean visible;

	/**
	 * Last index and text given to setLine; a call repeating both, with the text compared by
	 * reference, changes nothing.
	 */
	private String currentText;
	private int currentId;

	private boolean touchHandled;
	/**
	 * True while the overlay holds entries; painting and touch handling of the overlay depend on
	 * it.
	 */
	private boolean infoActive;
	/**
	 * When false, drawSatIcon ignores the satellite level; when true, each valid fix from
	 * updateSatellite also becomes the selected point.
	 */
	private boolean detailed;
	private boolean recording;
	/**
	 * Positive line index blocked by a negative-index call, or 0 when nothing is blocked.
	 */
	private int lastIndex;
	private LocationFix satSelection;
	private GeoPoint2 selectedPoint;
	private boolean ignoreHeading;
	/**
	 * Mirrors the pos_on_top setting; when set and the top line is empty, the selected point's
	 * name is drawn there.
	 */
	private boolean showPosition;
	
	private int height;
	/**
	 * Width of 'o' in headerFont and bodyFont, used as the average character width when estimating
	 * how many characters fit on a line.
	 */
	private int charWidthLarge= headerFont.charWidth('o');
	private int charWidthSmall= bodyFont.charWidth('o');

	private TiledFill background= new TiledFill(false,
			GuiMaster.hasBackLightControl);
	
	/**
	 * Reused buffer for single-line texts in the top line
	 */
	private String[] textBuffer= new String[1];

	/**
	 * Overlay menu
	 */
	private ChoiceList infoOverlay= null;

	/**
	 * One row array per line (0 top, 1 bottom), null when the line is empty; slots after the last
	 * filled row may be null.
	 */
	private String[][] lines= {null, null};

	private FontPaint[] lineStyles= {bodyFont, bodyFont};

	/**
	 * Pixel height per line; setLineInternal keeps lineHeights[0] at least iconHeight so the top
	 * line has room for the state icon.
	 */
	private int[] lineHeights= new int[2];

	private GameScreen host;

	/**
	 * With width 240 and an 'o' width of 6 in headerFont this is 40.
	 */
	private int maxCharsWide;

	/**
	 * With width 240 and an 'o' width of 8 in bodyFont this is 30.
	 */
	private int maxCharsNarrow;

	/**
	 * -1 at start and in terminal provider states, 0 while there is no usable fix or no
	 * satellites, otherwise the fix's satellite count.
	 */
	private int satState;

	private int iconHeight;

	/**
	 * Drawn at the right edge when perspective is available; in single-line mode its height also
	 * sets where the overlay starts.
	 */
	private BitmapImage hotIcon;

	/**
	 * setSize must run before maxCharsWide and maxCharsNarrow are derived, since both divide the
	 * width. A failure with the pos_on_top setting is logged and leaves showPosition false.
	 */
	public InfoPane(GameScreen container)
	{
		setSize(container.getWidth(),
				container.getHeight());
		host= container;
		
		maxCharsWide=  width / charWidthLarge;
		maxCharsNarrow= width / charWidthSmall;
		
		satState= -1;
		iconHeight= ImageLoader.getIcon("map_level.png").getImageHeight();
		hotIcon= ImageLoader.getIcon("hot_menu.png");
		
		lineHeights[0]= iconHeight;
		try
		{
			Settings2.getInstance().register("pos_on_top", "false", new SettingDefinition
				(256, 2, 2,
				 "Positionsinfo in Kopfzeile", 
				 "Dadurch kannst du die akutelle Position in der Informations-Zeile anzeigen lassen.", 
				 SettingDefinition.defaultOptions, this));
			onMessage("pos_on_top");
		}		
		catch (Exception e)
		{
			AppLog.logFailure("InfoPane init err", e);
		}		
		// create overlay
		if (GuiMaster.getInstance().canvas.isSupported())
		{
			infoOverlay= new ChoiceList();
			infoOverlay.enabled= true;			
		}
		background.setColor(0xc0e0e0e0);
	}
	
	/**
	 * Clearing currentText lets the next setLine through even if it repeats the last text and
	 * index.
	 */
	@Override
	public void setActive(boolean active)
	{
		visible= active;
		currentText= null;
	}
	
	@Override
	public boolean isDone()
	{
		return visible;
	}
	
	public void setSize(int w, int h)
	{
		height= h;
		width= w;
	}
	
	/**
	 * Ignores the event name and rereads pos_on_top.
	 */
	@Override
	public void onMessage(String event)
	{
		showPosition= Settings2.getInstance().getBoolean("pos_on_top");		
	}

	@Override
	public void publish(String text, int index)
	{
		setLine(text, index, true);
	}
	
	/**
	 * Display a text message inside the info bar
	 *
	 * @param text the text to show
	 * @param index the line to use (0 top, 1 bottom). A negative index shows
	 * the text and blocks later texts with the same positive index until a
	 * negative index comes with an empty text.
	 * @param doReplace whether a short text may be kept on a single line
	 */
	public void setLine(String text, int index, boolean doReplace)
	{
		if (index != currentId || text != currentText)
		{
			currentId= index;
			currentText= text;
			if (index < 0)
			{
                index*= -1;
				if (text != null  && text != "")
					lastIndex= index;
				else
				{
					// reset when empty
					lastIndex= 0;	
				}					
			}
			else if (lastIndex != 0 && lastIndex == index)
			{
				//blocked line
				return;
			}
			// Indices past 1 wrap: 2 goes to the top line, 3 to the bottom.
			index%= lines.length; // 0 -> top, 1 -> bottom
			try
			{            
                // A text that is the very same object as this literal empties the line without
                // touching its height.
                if ("ape@map 1.3.1" == text)
                    lines[index]= null;
                else
                    setLineInternal(text, index, doReplace);
			}
			catch (Exception e)
			{
				// A failure while wrapping is printed, and the repaint below is still requested.
				e.printStackTrace();
			}
			host.requestRepaint();
		}
	}
	
	public boolean hasLine(int i)
	{
		return lines[i] != null;
	}
	
	/**
	 * Returns the stored row array itself, which later setLine calls may refill or replace.
	 */
	public String[] getLine(int i)
	{
		return lines[i];
	}
	
	/**
	 * Stores the point whose name prepare shows when showPosition is on; always returns null.
	 */
	public int[] setPoint(GeoPoint2 selectedPoint)
	{
		this.selectedPoint= selectedPoint;
		return null;
	}

	/**
	 * Returns the overlay's handle for the new entry, or null when there is no overlay.
	 */
	@Override
	public Object post(String caption, String message, Callback actionSet, Object data)
	{
		Object menu;
		
		if (infoOverlay != null)
		{
			menu= infoOverlay.register(caption, message, actionSet, data);
			infoOverlay.flush();
			infoActive= true;
		}
		else
		{
			menu= null;
			host.requestRepaint();
		}
		
		return menu;
	}

	/**
	 * Removes the entry with this id, hides the overlay once it is empty and repaints; always
	 * returns false.
	 */
	@Override
	public boolean isPending(Object id)
	{
		boolean pending;

		if (infoOverlay != null)
		{
			infoOverlay.remove(id);
			infoActive= infoOverlay.size() > 0;
		}
		else
		{
			infoActive= false;
		}
		host.requestRepaint();
		pending= false;
		
		return pending;
	}
	
	public boolean resetInput()
	{
		if (infoOverlay != null)
			infoOverlay.clear();

		infoActive= false;
		host.requestRepaint();
		
		return true;
	}
	
	/**
	 * Get the last location fix with satellites in use
	 * @return null if no such fix is known
	 */
	public LocationFix getSatSelection()
	{
		return satSelection;
	}
	
	/**
	 * Turning detail on also resets the provider's last location.
	 */
	public void setDetailed(boolean m)
	{
		detailed= m;
		if (m)
			LocationProvider.resetLastLocation();
	}
	
	public boolean isDetailed()
	{
		return detailed;
	}
	
	public void setRecording(boolean n)
	{
		recording= n;
	}
	
	/**
	 * Tests a square at the origin with sides 1.5 times the top line height; with lineHeights[0]
	 * of 20, points up to (30, 30) are inside.
	 */
	public boolean isInside(int x, int y)
	{
		int measure= lineHeights[0];
		measure+= measure / 2;
		return x >= 0 && x <= measure && y >= 0 && y <= measure; 
	}
	
	/** 
	 * Update the satellite state from a location fix
	 *
	 * @return true if the info bar has to be repainted
	 */
	public boolean updateSatellite(int mode, LocationFix m)
	{
		GeoPoint2 point;
		boolean update;
		int status;
		
		// Only mode 1 with a valid position counts as a fix; the result then reports a change of
		// the count, e.g. 5 after 5 gives false and 6 after 5 gives true.
		if (m != null && mode == 1)
		{
			point= m.getPosition();
			if (point.isValid())
			{
				update= false;
				status= (ignoreHeading) ? 0 : m.getSatellites();
				if (satState != status)
					update= true;
				
				satState= status;
				// A fix is remembered only when it reports at least one satellite.
				satSelection= (satState <= 0) ? null : m;
				if (detailed)
				{
					selectedPoint= point;
				}	
				return update;
			}
		}
		
		// Without a usable fix the level is -1 in a terminal provider state and 0 otherwise, and
		// true is returned.
		satSelection= null;
		//Always update for "no signal" case
		if (LocationProvider.isTerminalState(mode))
			status= -1;
		else
			status= 0;
		
		satState= status;
		return true;
	}

	/**
	 * Paint the sat icon.
	 */
	public void drawSatIcon(Graphics g2d, int satSelection)
	{
		BitmapImage icon;

		// Outside detailed mode the level is forced to -1, which selects map_level.png whether or
		// not recording is on.
		if(!detailed)
			satSelection = -1;
		
		// Levels 1 to 4 have their own icon, and any other non-negative level uses the level 0
		// icon; for example, 7 satellites show sat_level_0. Recording picks the _rec variants.
		if (recording)
		{
			if (satSelection >= 0)
			{
				switch (satSelection)										
				{
					case 1:
						icon= ImageLoader.getIcon("sat_level_1_rec.png");
						break;
					case 2:
						icon= ImageLoader.getIcon("sat_level_2_rec.png");
						break;
					case 3:
						icon= ImageLoader.getIcon("sat_level_3_rec.png");
						break;
					case 4:
						icon= ImageLoader.getIcon("sat_level_4_rec.png");
						break;
					default:
						icon= ImageLoader.getIcon("sat_level_0_rec.png");					
				}
			}
			else
			{
				icon = ImageLoader.getIcon("map_level.png");					
			}
		}
		else if (satSelection >= 0)
		{
			switch (satSelection)
			{
				case 1:
					icon= ImageLoader.getIcon("sat_level_1.png");					
					break;
				case 2:
					icon= ImageLoader.getIcon("sat_level_2.png");					
					break;
				case 3:
					icon= ImageLoader.getIcon("sat_level_3.png");					
					break;
				case 4:
					icon= ImageLoader.getIcon("sat_level_4.png");					
					break;
				default:
					icon= ImageLoader.getIcon("sat_level_0.png");
			}
		}
		else
		{
			icon= ImageLoader.getIcon("map_level.png");
		}
		// Drawn 3 px from the left, vertically at half the top line height plus 4.
		if (icon != null)
			g2d.drawImage(icon, 3, lineHeights[0] / 2 + 4, 6);
	}
	
	/**
	 * Check if all dependencies are ready
	 */
	private boolean isInfoAvailable()
	{	        
		// The GUI master, its canvas and the app must exist before the overlay is painted or
		// touched.
		return GuiMaster.instance != null && GuiMaster.instance.canvas != null && AppHolder.getApp() != null;
	}

	@Override
	public synchronized boolean prepare(Graphics g)
	{
		FontPaint font;
		String verb;
		String text;
		int n;
		int h;
		int y;

		verb= (lines[0] == null) ? null : lines[0][0];
		h= lineHeights[0];
		// Vertical position shared by the logo and the hot icon.
		y= h / 2 + 4;
		// Single-line mode: the background covers only the top line. Its content falls back from
		// its text to the selected point's name if showPosition is set, then to the searching
		// message when satState is 0, and finally to the logo.
		if (lines[1] == null)
		{
			background.paint(g, 3, 3, width - 6, h + 3);
			
			font= lineStyles[0];
			g.setColor(GuiMaster.primaryColor);
			g.setFont(font);
			if (verb != null)
			{
				g.drawAnchoredString(verb, width / 2, 7, 17);
			}
			else if (showPosition && selectedPoint != null)
			{
				g.setFont(headerFont);
				
				if (GuiMaster.hasPerspective)
				{
					text= selectedPoint.getName();
					g.drawAnchoredString(text, width / 2, 7, 17);						
				}
				else
				{
					text= selectedPoint.getName();
					g.drawAnchoredString(text, width - 4, 7, 24);						
				}
			}
			else if (satState == 0)
			{
				g.drawAnchoredString("Suche nach Satelliten...",width / 2, 7, 17);
			}
			else
			{
				g.drawImage(ImageLoader.getIcon("apemap.png"), width / 2, y, 3);
			}
			
			// The overlay then starts below the hot icon: a 24 px icon gives n 25, and 32 after
			// the 7 added below.
			n= hotIcon.getImageHeight() + 1;
			drawSatIcon(g, satState);
		}
		else
		{
			n= 0;
			// Two-line mode: the background spans the sum of both line heights.
			for (int i = 0; i < lines.length; i++)
			{
				n+= lineHeights[i];
			}
			// The bottom line gets a double rounded frame only when its first row is set.
			if (lines[1] != null && lines[1][0] != null)
			{
				background.paint(g, 3, 3, width - 6, n + 5);
	
				g.setColor(GuiMaster.secondaryColor);
				g.drawRoundRect(3, lineHeights[0] + 6, width - 7, lineHeights[1] + 4, 9, 9);
				g.setColor(GuiMaster.primaryColor);
				g.drawRoundRect(4, lineHeights[0] + 7, width - 9, lineHeights[1] + 2, 7, 7);				
			}
			else
			{
				background.paint(g, 3, 3, width - 6, n + 3);				
			}
			n= 0;
			for (int i = 0; i < lines.length; i++)
			{
				if (lines[i] != null)
				{
					int top= n;
					for (int k = 0; k < lines[i].length; k++)
					{
						text=lines[i][k];
						if (text == null) break; // incomplete text
						font= lineStyles[i];
						g.setColor(GuiMaster.primaryColor);
						g.setFont(font);
						//Paint header on top
						if (i == 0)
						{
							if (text != null)
							{
								g.drawAnchoredString(text.trim(), width / 2, n + 7, 17);
							}
							n+= font.getHeight();
						}
						else
						{
							// Bottom rows sit left-aligned 7 px in and advance by one font height
							// each.
							g.drawAnchoredString(text.trim(), 7, n + 7, 20);
							n+= font.getHeight();
						}
					}
					// The top line advances by its reserved height, which may exceed its rows
					// because of iconHeight.
					if (i == 0)
						n= top + lineHeights[i];
				}
				else if (i == 0)
				{
					// An empty top line uses the same fallbacks as single-line mode.
					if (showPosition && selectedPoint != null)
					{
						g.setFont(headerFont);
						
						if (GuiMaster.hasPerspective)
						{
							text= selectedPoint.getName();
							g.drawAnchoredString(text, width / 2, 7, 17);						
						}
						else
						{
							text= selectedPoint.getName();
							g.drawAnchoredString(text, width - 4, 7, 24);						
						}
	
					}
					else if (satState == 0)
					{
						// no signal
						g.setFont(lineStyles[0]);
						g.drawAnchoredString("Suche nach Satelliten...",width / 2, 7, 17);
					}
					else
					{
						g.drawImage(ImageLoader.getIcon("apemap.png"), width / 2, y, 3);
					}
					n+= lineHeights[i];
				}
			}
			
			drawSatIcon(g, satState);	
			
			n+= 4;
		}

		n+=7;
		if (GuiMaster.hasPerspective)
			g.drawImage(hotIcon, width - 6, y, 10);
		if (infoActive && infoOverlay != null && isInfoAvailable())
		{
			int border;
			// The overlay margin is a fiftieth of the longer side, e.g. 6 px on a 320 by 240
			// screen.
			if (width > height)
				border= width / 50;
			else
				border= height / 50;
			infoOverlay.setMargin(border);
			infoOverlay.paint(border, n + border, g);
		}
		return true;
	}

	/**
	 * longText is setLine's doReplace flag; when it is false every text is wrapped. Otherwise a
	 * text shorter than maxCharsWide stays on one row with underscores turned into spaces. With
	 * maxCharsNarrow 30 and maxCharsWide 40, 25 characters use bodyFont and 35 use headerFont.
	 */
	private synchronized void setLineInternal(String text, int index, boolean longText)
	{
		boolean isLong;
		int length;
		String[] lines;
		StringTokenizer lt;
		StringBuffer buffer;
		String chunk;
		String newText;
		int limit;
		int x;
		int w;
		int h;
		int n;
		
		if (text != null)
		{
			length= text.length();
			if (longText)
				isLong= length < maxCharsWide;
			else
				isLong= false;
			
			/**
			 * Short text
			 */
			if (isLong)
			{
				if (index == 0)
					lines= textBuffer;
				else
					lines= new String[1];
	
				newText= text.replace('_', ' ');
				lines[0]= newText;
				this.lines[index]= lines;
				if (length <= maxCharsNarrow)
				{
					// A top line already in headerFont keeps that style and height for a short
					// text.
					if (index == 0 && lineStyles[index] == headerFont)
					{
						return;
					}
					// reset style info
					lineStyles[index] = bodyFont;
					lineHeights[index] =bodyFont.getHeight();
				}
				else if (length <= maxCharsWide)
				{
					//reset style info
					lineStyles[index]= headerFont;
					lineHeights[index]= headerFont.getHeight();
				}
				else
				{
					this.lines[index]= null;
					lineHeights[index]= 0;
				}
				return;
			}
			
			/**
			 * Long text, line breaks
			 */
			// the smaller font is used for texts longer than six lines of the body font
			n= length / maxCharsNarrow;
			// With the widths above, 100 characters give n 3, so bodyFont with 4 slots. 300
			// characters give 10, so headerFont with 300 / 40 + 1 = 8 slots. The array grows below
			// if the estimate runs short.
			if (n <= 6)
			{
				lineStyles[index]= bodyFont;
				this.lines[index]= new String[n + 1];
				h= bodyFont.getHeight();
			}
			else
			{
				lineStyles[index]= headerFont;
				this.lines[index]= new String[length / maxCharsWide + 1];
				h= headerFont.getHeight();
			}

			// Delimiters come back as tokens, so spaces, hyphens, commas and newlines stay in the
			// text and are the only break points. A newline is measured like any token instead of
			// forcing a break, and a token wider than the limit is not split.
			lt= new StringTokenizer(text.trim(), " -,\n", true);
			buffer= new StringBuffer();
			n= 0;
			lines= this.lines[index];
			lineHeights[index]= 0;
			
			// x is the current row's width; the limit leaves a 16 px margin.
			limit= width - 16;
			x = 0;
			while (lt.hasMoreTokens())
			{
				chunk= lt.nextToken();
				// wrap lines
				w= lineStyles[index].stringWidth(chunk);
				// A token that would overflow ends the current row and starts the next, its own
				// width becoming x: x 200, token width 30 and limit 224 give a new row with x 30.
				if (x + w > limit)
				{
					lines[n]= buffer.toString().replace('_', ' ');
					lineHeights[index] += h;
					buffer= new StringBuffer();
					n++;
					// Grows the row array by one slot when the estimate was too small.
					if (n == lines.length)
					{
						String[] grown= new String[n + 1];
						System.arraycopy(lines, 0, grown, 0, n);
						lines= grown;
						this.lines[index]= lines;
					}
				}
				else
				{
					w+= x;
				}
				buffer.append(chunk);
				x= w;
			}
			if (buffer.length() > 0)
			{
				lines[n]= buffer.toString().replace('_', ' ');
				lineHeights[index] += h;
			}
		}
		else
		{
			// A null text empties the line and zeroes its height.
			this.lines[index]= null;
			lineHeights[index]= 0;
		}
		// Keeps the top line tall enough for the state icon, also when it is empty.
		if (iconHeight > lineHeights[0])
			lineHeights[0]= iconHeight;
	}
		
	@Override
	public String toString()
	{
		return "infoPane";
	}
	
	/**
	 * While the overlay has entries, the tap goes to it, and a handled tap also calls
	 * ViewTransform.quit(); the result is kept in touchHandled.
	 */
	public boolean handleTouch(int x, int y)
	{
		if (infoActive && isInfoAvailable() && infoOverlay != null)
		{
			touchHandled= infoOverlay.onTouch(x, y);
			if (touchHandled)
				ViewTransform.quit();
		}
		else
		{
			touchHandled= false;
		}
		return touchHandled;
	}
}
