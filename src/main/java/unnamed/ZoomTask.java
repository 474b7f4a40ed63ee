package unnamed;

import java.util.TimerTask;

/**
 * Hold-to-zoom of the 2D map view: ticks every period ms on the view's timer until the view ends it
 * (a release before holdTime, MapLayer2D.pointerReleased); once holdTime ms have passed, the view
 * zooms one step (direction below 0 out, else in) and the task ends. tapped tells the view that the
 * press was used for the zoom.
 */
class ZoomTask extends TimerTask
{
	final MapLayer2D owner;
	final int direction;
	final int holdTime;
	final int period;
	int elapsed;
	boolean tapped;

	ZoomTask (MapLayer2D owner, int direction, int holdTime, int period)
	{
		this.owner = owner;
		this.direction = direction;
		this.holdTime = holdTime;
		this.period = period;
		// zooming is set at construction, before the first tick; run clears it only once holdTime
		// is reached.
		owner.mapEngine.zooming = true;
		owner.timer.schedule (this, period, period);
	}

	public void run ()
	{
		// With period 100 and holdTime 500, the fifth tick goes on to the zoom.
		elapsed += period;
		if (elapsed < holdTime)
		{
			return;
		}
		cancel ();
		tapped = true;
		try
		{
			if (direction < 0)
			{
				owner.waitForUpdate ();
			} else
			{
				owner.repaint ();
			}
		} catch (InterruptedException e)
		{
		} finally
		{
			// This is cleared even when the wait is interrupted.
			owner.mapEngine.zooming = false;
		}
	}
}
