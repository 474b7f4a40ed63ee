/*
 * Lays out and draws one statistic cell. The icon sits on the left, the key (or the short
 * description when selected) runs as scrolled text near the bottom, and the formatted value sits
 * beside the icon. bind computes offsets relative to the cell, and the caller supplies the cell's
 * origin when drawing.
 */
package unnamed;

public class StatisticCard
{
	private StatisticValue	statistic = null;
	private Bounds				bounds = null;
	
	private int					marginX = 0;
	private int					titleY = 0;
	private int					iconX = 0;
	private int					valueY = 0;
	private int					labelX = 0;
	private int					labelY = 0;
	
	@SuppressWarnings("unused")
	private int					rank = 0;
	
	private Bounds				cellBounds = null;
	
	public StatisticCard(StatisticValue statistic, Bounds bounds)
	{
		cellBounds = new Bounds();
		
		bind(statistic, bounds);
	}
	
	public void bind(StatisticValue statistic, Bounds bounds)
	{
		// Store reference to current value
		this.statistic = statistic;
		this.bounds = bounds;
		
		// Layout content
		marginX = (this.bounds.width * 50) / 1000;

		// Example: a 240x200 cell with a 48x48 icon gives marginX 12, titleY 76, iconX 72 and
		// valueY 180.
		titleY = (this.bounds.height / 2) - (this.statistic.getIcon().getImageHeight() / 2);
		// The clamp makes an icon taller than the cell start at the top edge.
		titleY = titleY < 0 ? 0 : titleY;
		
		iconX = 2 * marginX + this.statistic.getIcon().getImageWidth();
		
		valueY = this.bounds.height - (this.bounds.height * 100) / 1000;
		labelX = iconX;
		labelY = titleY;
	}
	
	public void draw(boolean selected, int scrollOffset, int left, int top, Graphics graphics)
	{
		// Draw meta data
		graphics.drawImage(statistic.getIcon(), left + marginX, top + titleY, 20);
		
		graphics.setColor(GuiMaster.primaryColor);
		ViewTransform.drawString(graphics, selected ? this.statistic.getShortDescription() : this.statistic.getKey(),
				scrollOffset, left + iconX, top + valueY, 0);
		
		// Draw value				
		graphics.setFont(GuiMaster.fontMenuBold);
		graphics.drawAnchoredString(this.statistic.formatValue(), left + labelX, top + labelY, 20);
	}
	
	public void setBounds(int left, int top, int width, int height)
	{
		// Bounds.set takes right and bottom edges, so width and height are converted to edges here.
		cellBounds.set(left, top, left + width, top + height);
	}
	
	public void setRank(int rank)
	{
		this.rank = rank;
	}
	
	/**
	 * Returns the position set by setBounds, not the size passed to bind.
	 */
	public Bounds getBounds()
	{
		return cellBounds;
	}
}
