/*
 * Statistics view of the map layer, created in MapLayer's constructor as menuController. Automatic
 * page advance happens only while the map is tracking. Side button 1 opens the statistics value
 * editor and side button 2 starts or stops collection.
 */
package unnamed;

import fendelor.statistic.gui.StatisticProperty;

class StatisticMenuHandler extends StatisticView {

    final MapLayer layer;

    StatisticMenuHandler(MapLayer mapLayer,
                         CanvasLayer bounds) {
        super(bounds);
        layer = mapLayer;
    }

    /**
     * Automatic page switching is passed on only while the map is tracking.
     */
    @Override
    public void autoAdvance() {
        if (layer.mapModel.isTracking()) {
            super.autoAdvance();
        }
    }

    /**
     * Always returns 0. Side 1 creates the StatisticProperty on the layer once and reloads it each
     * time. Side 2 stops a running collection; otherwise it resumes a stopped app, starts
     * collection and, when start returns true, asks before resetting the values, else resets them
     * at once. Failures are logged.
     */
    @Override
    public int selectSide(int c) {
        // Any running view transformation is ended before a side is handled.
        ViewTransform.quit();
        switch (c) {
            case 1:
                if (layer.statisticProperty == null) {
                    layer.statisticProperty = new StatisticProperty(
                            "Statistik-Werte", this, layer.selfRef);
                }
                layer.statisticProperty.reload();
                break;
            case 2:
                try {
                    if (layer.menuController.getSettings().isRunning()) {
                        layer.menuController.getSettings().stop(null);
                    } else {
                        if (!AppHolder.getApp().isRunning()) {
                            AppHolder.getApp().resume();
                        }
                        if (layer.menuController.getSettings().start(null)) {
                            Dialogs.showYesNoAlert("Statistikwerte zurücksetzen",
                                    "Wollen sie wirklich die aktuellen Statistikwerte zurücksetzen?",
                                    new StatisticResetListener(this));
                        } else {
                            StatisticsProvider.getInstance().reset();
                        }
                    }
                } catch (Exception e) {
                    AppLog.logErrorWithCause(
                            "StatisticProvider failed by start/stopping!", e);
                }
                break;
            default:
                break;
        }
        return 0;
    }
}
