/*
 * Timer task that tears the 3D view down through resetState.
 */
package unnamed;

import java.util.TimerTask;

class IdleStopTask extends TimerTask {
	final Map3DView owner;
	IdleStopTask(Map3DView owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.resetState();
	}
}
