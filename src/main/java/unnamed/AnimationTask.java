/*
 * Installs an animation on a painter, or detaches it when the animation is null. When the
 * installed animation's first advance() returns true and its mode is not 3, the animation is
 * played through on the calling thread and then detached.
 */
package unnamed;

import fendelor.gui.Painter;

public class AnimationTask
  implements Runnable
{
  final Painter painter;
  final Object data;
  final Painter secondaryPainter;

  public AnimationTask(Painter obj, Object animation, Painter otherPainter)
  {
    this.painter = obj;
    this.data = animation;
    this.secondaryPainter = otherPainter;
  }

  @Override
  public void run()
  {
    if (this.data != null) {
      Painter.assignAnimation(this.painter, (Animation)this.data);
      Painter.getAnimation(this.painter).setRenderer(this.secondaryPainter);
      Painter.getAnimation(this.painter).alive = true;
    } else {
      Painter.assignAnimation(this.painter, null);
    }
    // play the animation to its end right here, then drop it
    if ((Painter.getAnimation(this.painter) != null) && (Painter.getAnimation(this.painter).advance()) && (Painter.getAnimation(this.painter).mode != 3))
    {
      // frameCount is zeroed before every run() call. The loop ends only once isAlive() turns
      // false, so this thread stays here for the whole animation.
      while (Painter.getAnimation(this.painter).isAlive())
      {
        Painter.getAnimation(this.painter).frameCount = 0;
        Painter.getAnimation(this.painter).run();
      }
      Painter.assignAnimation(this.painter, null);
    }
  }
}
