/*
 * Draws a text item as a button, a two-tone rounded icon under white centered text, inset further
 * while pressed; a release inside calls activate().
 */
package unnamed;

abstract class ToggleItem extends TextItem {
	
	@Override
	protected void onActivated(int x, int y) {
		activate();
	}
	
	protected abstract void activate();

	@Override
	public void paint(int ofsx, int ofsy, Graphics g) {
		int e, w;
		if (highlighted) {
			e = 6; w = 3;
		} else {
			e = 3; w = 0;
		}
		int x0 = this.x + ofsx;
		int y0 = this.y + ofsy;

		g.setFont(textFont);
		drawIcon(g, x0 + e, y0 + w, this.width - e * 2, this.height - w * 2);

		g.setColor(0xffffff);
		// anchor 17: top / horizontal center
		g.drawAnchoredString(this.text, this.width / 2 + x0, y0 + 3, 17);
	}
	
	public static void drawIcon(Graphics g, int x0, int y0, int w, int h) {
		// With h 30: lighter rows 0 to 24, darker rows 15 to 29, and the plain rect squares the
		// darker part's top corners.
		int s = h / 3;
		int d = s;

		g.setColor(0x376c9d);
		g.fillRoundRect(x0, y0, w, h / 2 + s, d, d);
		g.setColor(0x2d5982);
		g.fillRoundRect(x0, y0 + h / 2, w, h / 2, d, d);
		g.fillRect(x0, h / 2 + y0, w, s);
	}

}
