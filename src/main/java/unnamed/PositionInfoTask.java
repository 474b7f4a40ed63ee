/*
 * Finds a position's map index in the background and reports it. execute stores a positive index
 * from mapModel.indexOfPoint as the point's altitude; onComplete then shows the position toast
 * with the suffix and, when the index was 0, queues a PositionLookupRunnable.
 */
package unnamed;

class PositionInfoTask extends BackgroundTask {
    final MapLayer layer;
    final GeoPoint2 position;
    final String infoSuffix;
    /**
     * Holds indexOfPoint's result; only exactly 0 leads to the follow-up lookup.
     */
    int resultCode = 0;

    PositionInfoTask(MapLayer mapLayer, GeoPoint2 geoPoint2, String s) {
        layer = mapLayer;
        position = geoPoint2;
        infoSuffix = s;
    }

    @Override
    public void execute() {
        resultCode = layer.mapModel.indexOfPoint(position);
        if (resultCode > 0) {
            position.setAltitude((float) resultCode);
        }
    }

    @Override
    public void onComplete() {
        Dialogs.showToast("Positionsinfos:", position.toDisplayString() + infoSuffix);

        if (resultCode == 0) {
            TaskExecutor.execute(new PositionLookupRunnable(this));
        }
    }
}
