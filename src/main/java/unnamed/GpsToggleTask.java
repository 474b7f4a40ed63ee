/*
 * Timer task that schedules itself on the owner's timer when constructed: once after delay if
 * interval is 0, otherwise repeatedly. A run with elapsed 1000 cancels it, clears owner.timerTask
 * and exits or resumes the app, with a matching toast. Other elapsed values do nothing.
 */
package unnamed;

import java.util.TimerTask;

class GpsToggleTask extends TimerTask
{
	final MapLayer owner;
	int elapsed;
	
	public GpsToggleTask(MapLayer layer, int elapsedTime, int delay, int interval)
	{
		owner= layer;
		elapsed= elapsedTime;
		
		if (interval == 0)
			owner.timer.schedule(this, delay);
		else
			owner.timer.schedule(this, delay, interval);
	}
	
	@Override
	public void run()
	{
		boolean active;
		if (elapsed == 1000)
		{
			cancel();
			owner.timerTask= null;
			App app= AppHolder.getApp();
			if (app != null)
			{
				active= app.isRunning();
				if (active)
				{
					app.exit();
					Dialogs.showToast("GPS-Verbindung", "AUS"); 																	
				}
				else
				{
					app.resume();
					Dialogs.showToast("GPS-Verbindung", "EIN");	
				}
			}
		}
	}
}
