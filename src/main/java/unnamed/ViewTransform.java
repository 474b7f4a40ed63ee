/*
 * Static drawing helpers that forward to Graphics, plus an optional tilted perspective.
 * setScreenSize must run first. Until it does, perspectiveOffset stays -1 and both
 * applyPerspective and restorePerspective do nothing. After that, each applyPerspective saves the
 * canvas and concatenates a camera tilt, and it must be matched by one restorePerspective to pop
 * that save. Both methods test the same condition, so their saves and restores stay balanced.
 */
package unnamed;

import android.graphics.Camera;
import android.graphics.Matrix;

import javax.microedition.midlet.MIDlet;

public class ViewTransform
{
  private static int centerX;
  private static int centerY;
  /**
   * -1 marks that no screen size has been set.
   */
  private static int perspectiveOffset = -1;
  private static float scale = -1.0F;
  private static Camera camera = new Camera();

  public static void drawOverlay(Graphics paramGraphics, int paramInt)
  {
    // The overlay is applied only when both the singleton and its backLight exist.
    if ((GuiMaster.instance != null) && (GuiMaster.instance.backLight != null))
      GuiMaster.instance.backLight.apply(paramGraphics, paramInt);
  }

  public static boolean isEnabled()
  {
    return true;
  }

  public static void drawString(Graphics paramGraphics, String paramString, int paramInt1, int paramInt2, int paramInt3, int paramInt4)
  {
	  paramGraphics.drawText(paramString, paramInt1, paramInt2, paramInt3, paramInt4);
	  
	  }

  public static void moveTo(Graphics paramGraphics, int paramInt1, int paramInt2)
  {
    // The coordinates are ignored; only begin is called, and flushGraphics makes the matching end
    // call.
    paramGraphics.begin();
  }

  public static void flushGraphics(Graphics paramGraphics)
  {
    paramGraphics.end();
  }

  public static void setAntiAlias(Graphics paramGraphics, boolean paramBoolean)
  {
    // Forwards to setShadow, unlike setAntiAliasFlag, which sets the paint's anti-alias flag.
    paramGraphics.setShadow(paramBoolean);
  }

  public static void setAntiAliasFlag(Graphics paramGraphics, boolean paramBoolean)
  {
    paramGraphics.paint.setAntiAlias(paramBoolean);
  }

  public static int scaleToInt(Graphics paramGraphics, int paramInt)
  {
    // The cast truncates toward zero, so 12.9 becomes 12.
    return (int)paramGraphics.computeScale((float)paramInt);
  }

  public static void drawLine(Graphics paramGraphics, int paramInt1, int paramInt2, int paramInt3, int paramInt4)
  {
	  paramGraphics.drawLine(paramInt1, paramInt2, paramInt3, paramInt4);
  }

  public static void drawLineWidth(Graphics paramGraphics, int paramInt1, int paramInt2, int paramInt3, int paramInt4, int paramInt5)
  {
	  paramGraphics.drawLineWidth(paramInt1, paramInt2, paramInt3, paramInt4, paramInt5);
	  
  }

  public static void applyPerspective(Graphics paramGraphics)
  {
    if (perspectiveOffset != -1) {
      Matrix localMatrix = paramGraphics.canvas.getMatrix();
      // This save is popped by restorePerspective.
      paramGraphics.canvas.save();

      camera.save();

      camera.rotateZ(0.0F);

      camera.rotateY(0.0F);

      // Only the 30 degree tilt about X and the small Z translation change the camera; the zero
      // rotations have no effect.
      camera.rotateX(30.0F);

      camera.translate(0.0F, 0.0F, -1.0F);

      camera.getMatrix(localMatrix);

      camera.restore();

      // Points are first shifted so the screen centre becomes the origin. Then the tilt is
      // applied, then a scale of 1.3, and finally the origin is moved to (centerX,
      // perspectiveOffset).
      localMatrix.preTranslate(-centerX, -centerY);

      localMatrix.postScale(scale, scale);

      localMatrix.postTranslate(centerX, perspectiveOffset);

      paramGraphics.canvas.concat(localMatrix);
    }
  }

  public static void restorePerspective(Graphics paramGraphics)
  {
    // Uses the same test as applyPerspective, so a restore happens only when a save was made.
    if (perspectiveOffset != -1)
    	paramGraphics.canvas.restore();
  }

  public static void quit()
  {
    MIDlet.b();
  }

  public static void setScreenSize(int paramInt1, int paramInt2, int paramInt3)
  {
    // For example, 480 by 800 gives a centre of (240, 400).
    centerX = (paramInt1 / 2);
    centerY = (paramInt2 / 2);
    scale = 1.3F;

    // A height above 400 divides by 1.7, so 800 gives int(400 / 1.7) = 235. Heights of 400 or less
    // divide by 1.2, so 320 gives int(160 / 1.2) = 133.
    if (paramInt2 > 400)
      perspectiveOffset = (int)(centerY / 1.7F);
    else
      perspectiveOffset = (int)(centerY / 1.2F);
  }
}
