/*
 * Declares queuing runnables, per-tick advancement, and forward or reverse animation of actions at
 * track points.
 */
package unnamed;

/**
 * Runs animations.
 */
public interface Animator {
   void tick();

   void enqueue(Runnable r);

   boolean isAnimating(TrackPoint point);

   void animate(TrackPoint point, Runnable action);

   Track getTimeline();

   void animateReverse(TrackPoint point, Runnable action);

}
