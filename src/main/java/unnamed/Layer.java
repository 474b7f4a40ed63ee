package unnamed;

/**
 * Grid-organised drawable layer with row and column counts, per-cell queries, and scrolling and
 * animation state.
 */
public abstract interface Layer
{
  public abstract int getOffset(int index);

  public abstract void drawLayer(int x, int y, Graphics g);

  public abstract void attachLayer(Layer layer, int x, int y, int flags);

  public abstract boolean containsCell(int column, int row);

  public abstract boolean isCellVisible(int column, int row);

  public abstract int getRows();

  public abstract void setRows(int rows);

  public abstract int getColumns();

  public abstract void setColumns(int columns);

  public abstract boolean isCellBlocked(int column, int row);

  public abstract void scrollUp();

  public abstract void scrollDown();

  public abstract boolean isScrolling();

  public abstract boolean isAnimating();

  public abstract void reset();

  public abstract int getIndex();
}
