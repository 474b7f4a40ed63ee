package unnamed;

/*
 * CLASS ItemContainer
 * Description: This is just an interface to provide a pew method for the layout engine
 * USAGE:
 *  Just implement addItem and removeItem methods, as well as the functions returning the width and height
 */
public interface ItemContainer
{
	/**
	 * Add and remove report success through their return value, so callers must check it.
	 */
	public boolean addItem(Object it); //Add an item to the container, return false/true if not successful/successful
	public boolean removeItem(Object it); //Remove an item to the container, return false/true if not successful/successful
	public float getWidth(); //Container width
	public float getHeight(); //Container height
	public void setFrameLayout(boolean isFramLayout);//是否为帧布局
}
