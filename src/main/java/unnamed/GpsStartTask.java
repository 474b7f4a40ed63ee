/*
 * An Action built on the given text whose execution stops route recording through the
 * application's route manager.
 */
package unnamed;

class GpsStartTask extends Action
{
	final MapLayer owner;
	
	GpsStartTask(MapLayer layer, String point)
	{
		super(point);
		owner= layer;
	}
	
	@Override
	public void execute()
	{
		AppHolder.getApp().getRouteManager().stopRecording();
	}
}
