package unnamed;

class StartupWaiter extends Thread
{
	final MapLayer owner;
	
	StartupWaiter(MapLayer layer)
	{
		owner= layer;
	}
	
	@Override
	public void run()
	{
		// The loop keeps going while loadComplete is set again during each 1.5 s sleep, and ends
		// after the first quiet interval.
		while (owner.loadComplete)
		{
			owner.loadComplete= false;
			
			try
			{
				Thread.sleep(1500);
			}
			catch (Exception e1)
			{
				//ignore interrupts
			}
		}
		
		if (!owner.loadingPartial)
		{
			owner.infoBar.publish(null, 1);
		}
		// Clearing the field marks that no waiter thread is running any more.
		owner.loadingThread= null;
	}
}
