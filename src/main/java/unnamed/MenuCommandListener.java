/*
 * Menu bar of the map view that acts on a chosen item in indexOf, keyed by the item's id. It sets
 * flag bits on the shared MapLayer icons and drives the map model, the route manager, the submenu
 * controller and the GPS; indexOf always returns 0. A press that leaves the position icon selected
 * also starts the owner's timer with 1000 and 750.
 */
package unnamed;

/**
 * Menu bar listener for the map view. Runs the action of a selected menu item
 * and updates the state bits of the menu icons.
 */
class MenuCommandListener extends MenuBar
{
	final MapLayer controller;
	
	MenuCommandListener(MapLayer c, MenuItem5[] items, int lastAction)
	{
		super(items, lastAction);
		controller= c;
	}
	
	@Override
	public boolean handlePointerPress(int x, int y)
	{
		boolean active= super.handlePointerPress(x, y);
		
		if (active && getSelectedItem() == MapLayer.positionIcon)
		{
			controller.startTimerAt(1000, 750);
		}
		
		return active;
	}
	
	@Override
	public int indexOf(MenuItem5 item)
	{
		SessionHandle session;
		boolean on=false;
		int code;
		
		switch(item.id)
		{
			// When checked, trackIcon gets flag 2 if nothing is recording yet, and a previous
			// track with points gets a new segment before recording starts; any exception is only
			// logged.
			case 1: // track recording
				try
				{
					session= AppHolder.getApp().getRouteManager();
					if (item.isChecked())
					{
						if (AppHolder.getApp().getRouteManager().getRecordingTrack() == null)
							MapLayer.trackIcon.setFlag(2);
						Track oldTrack=session.getRecordingTrack();
						if (oldTrack != null && oldTrack.getPointCount() > 0)
						{
							oldTrack.startNewSegment();
						}
												
						session.startRecording();
					}
					else // stop recording
					{
						session.stopRecording();
					}
				}
				catch (Exception e)
				{
					AppLog.logError(e.toString());
				}
				break;
			case 2:
				// Checked shows the submenu controller offset by the overlay's button height;
				// unchecked hides it.
				if (item.isChecked())
				{
					controller.menuController.setOffset(controller.overlay.buttonHeight);
					controller.menuController.setActive(true);
				}
				else
				{
					controller.menuController.setActive(false);
				}
				break;
			case 3:
				// Hides the submenu and sets statisticIcon flag 2, then calls loadTrack when
				// checked or followTrack when not. A false result sets or clears view3dIcon flag 2
				// respectively.
				if (controller.mapModel != null)
				{
					controller.menuController.setActive(false);
					MapLayer.statisticIcon.setFlag(2);
					if (item.isChecked())
					{
						if (!controller.loadTrack())
							MapLayer.view3dIcon.setFlag(2);
					}
					else if (!controller.followTrack())
						MapLayer.view3dIcon.clearFlag(2);
				}
				break;
			case 4:
				if (controller.mapModel != null)
				{
					// cycle through three modes
					MapLayer.nightAngleIcon.setFlag(2);
					MapLayer.nightAngleIcon.setFlag(64);
					// Both flags are set first; count 1 then clears flag 2, count 2 clears flag 64
					// and count 0 keeps both, e.g. 2 wraps to 0.
					controller.pendingCount = (controller.pendingCount + 1) % 3;
					if (controller.pendingCount == 1)
					{
						MapLayer.nightAngleIcon.setFlag(64);
						MapLayer.nightAngleIcon.clearFlag(2);
					}
					if (controller.pendingCount == 2)
					{
						MapLayer.nightAngleIcon.setFlag(2);
						MapLayer.nightAngleIcon.clearFlag(64);
					}
					controller.mapModel.setPosition(1000, controller.pendingCount);
				}
				break;
			case 5:
				if (controller.mapModel != null)
				{
					on = item.isChecked();
					// Checked sends 0, unchecked 1.
					controller.mapModel.setPosition(1, (on) ? 0 : 1);
				}
				break;
			case 6:
				if (controller.mapModel != null)
				{
					on = item.isChecked();
					// Checked sends 2; unchecked sends the model's current getStatus(1).
					code = (on) ? 2 : controller.mapModel.getStatus(1);
					controller.mapModel.setPosition(1, code);
				}
				break;
			case 7: // position / GPS
			{
				if (controller.mapModel == null)
					break;
				boolean selected = MapLayer.positionIcon.hasFlag(2);
				MapLayer.positionIcon.hasFlag(64);
				boolean active = AppHolder.getApp().isRunning();
				boolean gpsOK = AppHolder.getApp().isReady();
				// Without recording, the first matching branch wins. A next tile while neither
				// tracking nor selected sets flag 64 and selects. A stopped app is resumed, an app
				// that is not ready is exited, and a selected icon while tracking turns
				// orientation on. Tracking alone deselects. The map is activated exactly when
				// selected ends up true.
				if (!controller.mapModel.isRecording())
				{
					if (controller.mapModel.nextTile() && !controller.mapModel.isTracking() && !selected)
					{
						MapLayer.positionIcon.clearFlag(2);
						MapLayer.positionIcon.setFlag(64);
						selected=true;
						Orientation.setEnabled(false);
					}
					else if (!active && !selected)
					{
						MapLayer.positionIcon.clearFlag(2);
						MapLayer.positionIcon.setFlag(64);
						selected=false;
						AppHolder.getApp().resume();  // turn on gps
						Orientation.setEnabled(false);
					}
					else if (!gpsOK)
					{
						MapLayer.positionIcon.setFlag(2);
						MapLayer.positionIcon.setFlag(64);
						selected=false;
						AppHolder.getApp().exit();  // turn off gps
						Orientation.setEnabled(false);
					}
					else if (selected && controller.mapModel.isTracking())
					{
						MapLayer.positionIcon.setFlag(2);
						MapLayer.positionIcon.clearFlag(64);
						selected=true;
						Orientation.setEnabled(true);
					}
					else if (controller.mapModel.isTracking())
					{
						selected=false;
					}
					if (selected)
						controller.setMapActive(true);
					else
						controller.setMapActive(false);
				}
				else
				{
					// While recording, orientation is turned off and the GPS state follows flag 2
					// of the position icon as read on entry.
					Orientation.setEnabled(false);
					Orientation.setMode(0);
					if (selected && !active)
						AppHolder.getApp().resume();
					else if (!selected && active)
						AppHolder.getApp().exit();
				}
				break;
			}
		}
		return 0;
	} 
}
