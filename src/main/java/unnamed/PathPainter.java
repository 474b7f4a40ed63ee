/*
 * Wraps an Android Path with even-odd fill, built with startPath, moveTo, lineTo, arcTo and
 * closePath, and then stroked or filled through Graphics. translate shifts the whole path so its
 * start point lands on a given spot, tracking the shift applied so far. applyEffect sets the
 * paint's path effect: 1 rounds corners with radius 10, 2 stamps a rotated arrow every twice the
 * pen size with rounded corners, and any other value clears the effect.
 */
package unnamed;

import android.graphics.ComposePathEffect;
import android.graphics.CornerPathEffect;
import android.graphics.Path;
import android.graphics.PathDashPathEffect;
import android.graphics.RectF;

public class PathPainter
{
  private static CornerPathEffect cornerEffect = new CornerPathEffect(10.0F);

  private static ComposePathEffect dashEffect = new ComposePathEffect(new PathDashPathEffect(createArrowPath(), MapSymbols.penSize * 2, 1.0F, PathDashPathEffect.Style.ROTATE), cornerEffect);

  public Path path = new Path();
  private int offsetX;
  private int offsetY;
  private int startX;
  private int startY;

  /**
   * With w = penSize / 2, the shape runs from a notch at (w, 0) back to x 0, forward to x 2w, and
   * to a tip at (3w, 0), spanning -w to w vertically.
   */
  private static Path createArrowPath()
  {
    Path arrow = new Path();
    float width = MapSymbols.penSize / 2;
    arrow.moveTo(width, 0.0F);
    arrow.lineTo(0.0F, -1.0F * width);
    arrow.lineTo(2.0F * width, -1.0F * width);
    arrow.lineTo(3.0F * width, 0.0F);
    arrow.lineTo(2.0F * width, width);
    arrow.lineTo(0.0F, width);
    return arrow;
  }

  public PathPainter()
  {
    this.path.setFillType(Path.FillType.EVEN_ODD);
  }

  public void reset()
  {
    this.path.rewind();
    this.offsetX=this.offsetY=this.startX=this.startY=0;
  }

  public boolean isEmpty() {
    // True when either start coordinate is 0, as after reset.
    return (this.startX == 0) || (this.startY == 0);
  }

  public void startPath(int x, int y) {
    this.startX = x;
    this.startY = y;
    this.path.moveTo(this.startX, this.startY);
  }

  public void moveTo(int x, int y)
  {
    this.path.moveTo(x, y);
  }

  public void lineTo(int x, int y)
  {
    this.path.lineTo(x, y);
  }

  public void applyEffect(int type, Graphics g)
  {
    switch (type) {
    case 1:
      g.paint.setPathEffect(cornerEffect);
      break;
    case 2:
      g.paint.setPathEffect(dashEffect);
      break;
    case 0:
    default:
      g.paint.setPathEffect(null);
    }
  }

  public void drawTo(Graphics g)
  {
    g.drawPath(this);
  }

  public void renderWith(Graphics g)
  {
    g.fillPath(this);
  }

  public void closePath()
  {
    this.path.close();
  }

  public void translate(Graphics g, int x, int y) {
    // move the whole path so that its start point lands on (x, y)
    int x1 = x - this.startX;
    int y1 = y - this.startY;
    this.path.offset(x1 - this.offsetX, y1 - this.offsetY);
    this.offsetX = x1;
    this.offsetY = y1;

    g.drawPath(this);
  }

  public float arcTo(int x, int y, int radius, float fromAngle, float toAngle)
  {
    RectF rect = new RectF();
    rect.set(x - radius, y - radius, x + radius, y + radius);
    // Angles are negated, so positive angles run counter-clockwise on Android's y-down canvas:
    // from 0 to 90 gives start 0 and sweep -90. toAngle is returned so calls can chain.
    this.path.arcTo(rect, -1.0F * fromAngle, -1.0F * (toAngle - fromAngle));
    return toAngle;
  }
}
