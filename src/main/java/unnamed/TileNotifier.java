/*
 * Passes the first two strings of each tile batch to the native map, once the view is ready.
 */
package unnamed;

class TileNotifier extends TileLoader {
	final Map3DView owner;
	TileNotifier(Map3DView owner, MapDescriptor descriptor) {
		super(descriptor);
		this.owner = owner;
	}

	@Override
	public void notifyTiles(String[] array) {
		try {
			// Batches that arrive before the renderer is ready are dropped.
			if(array != null && owner.isReady())
				owner.nativeMap.nativeNotifyTile(array[0], array[1]);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
}
