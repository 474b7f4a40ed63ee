package unnamed;

/**
 * View that repaints all or a region of itself, now or later, unless an animation paints it.
 */
public abstract interface AnimatedView
{
	public abstract void d(int x, int y, int width, int height);

	public abstract void h();

	public abstract void i();

	public abstract boolean isShown();

	public abstract boolean isAnimating();

	public abstract boolean isVisible();

	public abstract boolean isAnimationActive();

	public abstract void resetAnimation();

	public abstract int getViewWidth();

	public abstract int getViewHeight();

	public abstract void setAnimation(Object animation, GameScreen screen);

	public abstract void setAnimation(Object animation);

	public abstract void forceRepaint();
}
