/*
 * Frames a track's elevation chart as a widget; the chart is 12 pixels narrower and the widget 6
 * pixels taller, leaving the 3-pixel inset that paint passes to the chart.
 */
package unnamed;

class ElevationProfile extends Widget {

	ElevationChart chart;

	public ElevationProfile(int width, int height, Track track) {
		this.chart = new ElevationChart(
			track, 0, 0, width - 12, height, 0, "H\u00f6henverlauf");
		
		this.width = width;
		this.height = chart.getHeight() + 6;
	}

	public void setProgress(float progress) {
		chart.setCursorFraction(progress);
	}

	@Override
	public void paint(int ofsx, int ofsy, Graphics g) {
		int x0 = this.x + ofsx;
		int y0 = this.y + ofsy;
	
		g.setColor(0xE0FFFFFF);
		g.fillRect(x0, y0, this.width, this.height);
		
		chart.setOrigin(x0 + 3, y0 + 3, g);
	}

	@Override
	public int indexAt(int screen_y) {
		return -1;
	}

}
