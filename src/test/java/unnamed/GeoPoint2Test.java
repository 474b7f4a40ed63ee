package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import fendelor.apps.navBrowser.MidpRunner;

/** Coordinate entry (DMS, decimal, UTM, MGRS, CH1903) and distances, as the coordinate dialog uses them. */
@RunWith(MidpRunner.class)
public class GeoPoint2Test {
    /**
     * Index 0 is latitude and index 1 longitude, as the transforms return them; the altitude is
     * -1, as for the other points in these tests.
     */
    private static GeoPoint2 point(double[] latLon) {
        return new GeoPoint2(latLon[0], latLon[1], -1.0F);
    }

    @Test
    public void aPointTypedInEveryFormatGivesTheSamePosition() {
        // Zürich, 47°22'36" N 8°32'24" E
        GeoPoint2 dms = new GeoPoint2("47:22:36", "8:32:24");
        GeoPoint2[] typed = {
            new GeoPoint2("47.37667,8.54"),
            new GeoPoint2(dms.format(1)),
            new GeoPoint2(dms.format(2)),
            new GeoPoint2(dms.format(4)),
            point(UtmTransform.fromUtm(465275, 5247126, 32)),
            point(UtmTransform.parseMgrs("32T MT 65275 47126")),
            point(UtmTransform.parseMgrs("32TMT6527547126")),
            point(UtmTransform.parseMgrs(dms.format(7))),
            point(Ch1903Transform.toWgsFromGrid(683176, 247898)),
        };
        for (GeoPoint2 p : typed) {
            // 3 m covers input rounding: the typed MGRS is 1 m east and 1 m north of what
            // format(7) gives (65275/47126 against 65274/47125), about 1.4 m off.
            assertTrue(p + " is " + dms.distanceTo(p) + " m off", dms.distanceTo(p) < 3.0);
        }
        assertEquals("32T MT 65274 47125", dms.format(7));
        assertEquals("47:22:36,8:32:24", dms.format(1));
        assertEquals(32, UtmTransform.getZone(dms.getLongitude()));
    }

    @Test
    public void distanceOfTwoKnownPoints() {
        // one degree along the equator and along the meridian on WGS 84
        GeoPoint2 origin = new GeoPoint2(0.0, 0.0, -1.0F);
        // On a sphere both distances would be equal; 111319.5 m is 2π·6378137 m / 360, and the
        // shorter meridian degree only appears on the WGS 84 ellipsoid.
        assertEquals(111319.5, origin.distanceTo(new GeoPoint2(0.0, 1.0, -1.0F)), 1.0);
        assertEquals(110574.4, origin.distanceTo(new GeoPoint2(1.0, 0.0, -1.0F)), 1.0);
    }
}
