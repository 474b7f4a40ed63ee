/*
 * Waits for the native renderer to come up and then pushes the view's state into it. execute polls
 * the view's created flag, native map and renderer-ready flag, and fails with a timeout if they
 * are still not ready. onComplete then re-installs any stored track, recenters on the stored
 * location and repaints the host panel.
 */
package unnamed;

class InitWaitTask extends BackgroundTask {
	final Map3DView owner;
	InitWaitTask(Map3DView owner) {
		this.owner = owner;
	}

	@Override
	public void execute() throws InterruptedException {
		int i = 0;
		// Polls every 100 ms for at most 200 rounds, giving the renderer about 20 seconds.
		while(i < 200 && (!owner.viewCreated || owner.nativeMap == null || !owner.nativeMap.rendererReady)) {
			Thread.sleep(100);
			++i;
		}

		if(i >= 200) {
			throw sneakyThrow(new Exception("Init 3D Timeout!"));
		}
	}

	@Override
	public void onComplete() {
		if(error == null) {
			try {
				// removeOverlay installs the track on the native side now that the renderer is
				// ready.
				if(owner.getTrack() != null)
					owner.removeOverlay(owner.getTrack());
				owner.setLocation(owner.location);
				owner.host.refresh();
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		else
			error.printStackTrace();
	}

	// throws a checked error without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is erased at runtime, so the original Throwable propagates unchanged; the
		// RuntimeException return type only lets callers write throw.
		throw (T) thrown;
	}
}
