/*
 * Lays out a row with an optional gray title column and black text beside it. setContent sets
 * width, height and the column width from the wider of title and subtitle, then calls setText,
 * which shrinks the text font until the text fits. A press inside highlights the row; a release
 * clears the highlight and calls onActivated if still inside.
 */
package unnamed;

class TextItem extends Widget {

	static FontPaint font = GuiMaster.fontPlainSmall;

	protected String title;
	protected String subtitle;
	protected String text;
	public int textWidth;
	FontPaint textFont = GuiMaster.fontMenuBold;
	
	protected boolean highlighted = false;

	public TextItem() {

	}

	protected void onActivated(int x, int y) {
	}

	/**
	 * Steps one size down the chain menu bold, menu plain, bold medium, plain medium, bold small;
	 * any other font, including the last, maps to plain small.
	 */
	private FontPaint shrinkFont(FontPaint font) {
		if (font == GuiMaster.fontMenuBold) {
			return GuiMaster.fontMenuPlain;
		} else if (font == GuiMaster.fontMenuPlain) {
			return GuiMaster.fontBoldMedium;
		} else if (font == GuiMaster.fontBoldMedium) {
			return GuiMaster.fontPlainMedium;
		} else if (font == GuiMaster.fontPlainMedium) {
			return GuiMaster.fontBoldSmall;
		} else {
			return GuiMaster.fontPlainSmall;
		}
	}

	@Override
	public boolean press(int screen_x, int screen_y) {
		if (contains(screen_x, screen_y)) {
			highlighted = true;
			return true;
		} 
		highlighted = false;
		return false;
	}

	public boolean release(int screen_x, int screen_y) {
		highlighted = false;
		if (contains(screen_x, screen_y)) {
			onActivated(screen_x, screen_y);
			return true;
		} 
		return false;
	}

	public void setText(String text) {
		this.text = text;
		
		int shrinks = 0;
		// The x terms cancel, so the text fits when textWidth + 10 + its width is at most width:
		// with width 100 and a 40-pixel column it gets 50 pixels. Reaching plain small ends the
		// loop within five steps.
		while ((this.x + this.textWidth) + 3 + 5 + this.textFont.stringWidth(this.text) + 2 > this.x + this.width) {
			this.textFont = shrinkFont(this.textFont);
			if (this.textFont == GuiMaster.fontPlainSmall) {
				break;
			}
			shrinks++;
			if (shrinks > 6) {
				break;
			}
		}
	}

	public void setContent(int width, String title, String text) {
		this.title = title;
		this.height = this.textFont.getBaselinePosition() + 5 + 6;
		this.width = width;
		this.textWidth = 0;

		// Title height is one small-font line plus 6 pixels, with a second line added when a
		// newline splits off a subtitle.
		int titleHeight = font.getHeight() + 6;
		if (this.title != null) {
			int nl = title.indexOf('\n');
			if (nl >= 0) {
				this.title = title.substring(0, nl);
				this.subtitle = title.substring(nl+1);
				titleHeight += font.getHeight();
			}
			this.textWidth = font.stringWidth(this.title);
			if (this.subtitle != null) {
				int w2 = font.stringWidth(this.subtitle);
				if (w2 > this.textWidth) {
					this.textWidth = w2;
				}
			}
			if (titleHeight > this.height) {
				this.height = titleHeight;
			}
		} 
		
		setText(text);
	}

	@Override
	public void paint(int ofsx, int ofsy, Graphics g) {
		int x0 = this.x + ofsx;
		int y0 = this.y + ofsy;

		if (highlighted) g.setColor(GuiMaster.secondaryColor);
		else g.setColor(0xE0FFFFFF);
		g.fillRect(x0, y0, this.width, this.height);

		g.setColor(0x505050);
		// anchor 20: top / left
		if (this.title != null) {
			g.setFont(font);
			g.drawAnchoredString(this.title, x0 + 3, y0 + 3, 20);
			if (this.subtitle != null) {
				g.drawAnchoredString(this.subtitle, x0 + 3, y0 + font.getBaselinePosition() + 3, 20);
			}
		}

		g.setColor(0x000000);
		g.setFont(textFont);

		if (this.title != null) {
			g.drawAnchoredString(this.text, x0 + this.textWidth + 3 + 5, y0 + 3, 20);
		} else {
			g.drawAnchoredString(this.text, x0 + 3, y0 + 3, 20);
		}
	}

	@Override
	public int indexAt(int screen_x) {
		return -1;
	}

}
