package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import fendelor.apps.navBrowser.AppStart;
import fendelor.apps.navBrowser.MidpRunner;

/** The cockpit statistics follow the fixes the GPS delivers. */
@RunWith(MidpRunner.class)
public class StatisticsProviderTest {
    @After
    public void exit() throws Exception {
        AppStart.stop();
    }

    @Test
    public void fixesGiveDistanceAndAltitudeGain() throws Exception {
        AppStart.start();
        StatisticsService stats = StatisticsProvider.getInstance();
        stats.start(new Object());
        nk gps = (nk) LocationProvider.getInstance();
        gps.state = 1;
        // Five fixes 0.0002 deg of latitude apart (about 22 m each); the altitude filter takes the first
        // two as its base, then the climb 100 -> 105 -> 110 m counts.
        float[] alt = {100, 100, 100, 105, 110};
        for (int i = 0; i < alt.length; i++) {
            gps.notifyLocation(new ProviderLocation(gps, 10F, new GeoPoint2(47.0 + i * 0.0002, 11.0, alt[i]), 0F, 5F, 8, 0));
            // Fixes are spaced by 50 ms of wall time rather than handed over back to back.
            Thread.sleep(50);
        }
        // Four steps of 0.0002 deg latitude at about 111.2 km per degree give 4 × 22.2 m ≈ 89 m,
        // checked within 2 m.
        assertEquals(88, stats.getStatistic(DistanceStatistic.distancePosition).total, 2);
        assertEquals(10, stats.getStatistic(AltitudeGainStatistic.gainPosition).getIntValue());
    }
}
