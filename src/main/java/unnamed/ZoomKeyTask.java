/*
 * Action that zooms the map layer by sign: a direction below 0 calls zoomIn, and any other value,
 * 0 included, calls zoomOut.
 */
package unnamed;

class ZoomKeyTask extends Action {
    final MapLayer layer;
    final int zoomDirection;

    ZoomKeyTask(MapLayer guiLayer, String string, int i) {
        super(string);
        layer = guiLayer;
        zoomDirection = i;
    }

    @Override
    public void execute() throws InterruptedException {
        if (zoomDirection < 0) {
            layer.zoomIn();
        } else {
            layer.zoomOut();
        }
    }
}
