package unnamed;

/** 
 * Typesafe enumeration of actions passed to the map view
 */
public class NavAction{
	/**
	 * Instances are compared by identity only; the private constructor keeps the set fixed at
	 * these six.
	 */
	public final static NavAction FIRST=new NavAction();
	public final static NavAction SECOND=new NavAction();
	public final static NavAction SHOW_POINT=new NavAction();
	public final static NavAction FOURTH=new NavAction();
	public final static NavAction FIFTH=new NavAction();
	public final static NavAction SIXTH=new NavAction();

	private NavAction(){
	}
}
