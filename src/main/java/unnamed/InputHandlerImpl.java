package unnamed;

/**
 * Auto position of the 2D map view: after a while without user input the view follows the GPS
 * position again (tracking), keeping heading-up when it was on before; a network position hides
 * the reticle.
 */
class InputHandlerImpl extends TimedPressHandler
{
	final MapLayer2D owner;
	private boolean running;
	private boolean autoPosition;

	InputHandlerImpl (MapLayer2D owner)
	{
		super ();
		this.owner = owner;
	}

	/** the "auto position mode" setting: whether the handler turns tracking on by itself */
	public void setAutoPosition (boolean on)
	{
		this.autoPosition = on;
	}

	protected void startTimer (InputListener timer)
	{
		timer.start ();
	}

	protected void stopTimer (InputListener timer)
	{
		timer.stop ();
	}

	protected void setRunning (boolean on, boolean notify)
	{
		// Only a real change is stored, and it is passed on only when notify is set.
		if (running != on)
		{
			running = on;
			if (notify)
			{
				MapLayer2D.access$300 (owner, false, on);
			}
		}
	}

	protected boolean isRunning ()
	{
		return running;
	}

	protected boolean isRepeatable ()
	{
		return autoPosition;
	}

	protected boolean canActivate ()
	{
		// Auto position is offered only while the owner has a GPS fix.
		return owner.gpsFixed;
	}

	protected boolean isPressed ()
	{
		// Flag 64 on the position icon carries the pending heading-up state between setPending and
		// clearPending.
		return MapLayer.positionIcon.hasFlag(64);
	}

	protected void clearPending ()
	{
		MapLayer.positionIcon.clearFlag(64);
	}

	protected void setVisible (boolean visible)
	{
		owner.routeDrawer.setActive (visible);
	}

	protected void setPending (boolean headingUp)
	{
		// Flag 2 is cleared and flag 64 set together; false leaves both flags as they are.
		if (headingUp)
		{
			MapLayer.positionIcon.clearFlag(2);
			MapLayer.positionIcon.setFlag(64);
		}
	}

	/** a zoom counts as user input: the wait before auto position starts again */
	protected void sendEvent (int scale)
	{
		// Key code 0 stands in for the zoom, so it restarts the wait like a key press.
		onKeyDown (0, scale);
	}
}
