package unnamed;

/**
 * The list a MenuPane item opens above the menu bar (a ChoiceList): opened and closed by the pane,
 * laid out with a margin and the height left, drawn, and given key actions and touches first.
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
