package unnamed;

/**
 * View with bounds, visibility and focus state and an optional animation, started explicitly.
 */
public abstract interface AnimatedView
{
	public abstract void setBounds(int x, int y, int width, int height);

	public abstract void refresh();

	public abstract void hide();

	public abstract boolean isShown();

	public abstract boolean isAnimating();

	public abstract boolean isVisible();

	public abstract boolean isFocused();

	public abstract void resetAnimation();

	public abstract int getX();

	public abstract int getY();

	public abstract void setAnimation(Object animation, GameScreen screen);

	public abstract void setAnimation(Object animation);

	public abstract void startAnimation();
}
