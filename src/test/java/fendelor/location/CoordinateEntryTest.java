/*
 * Enters a point in five formats of the coordinate dialog and checks the location the dialog hands
 * to the search dialog. type builds a search dialog that records the chosen location and has no
 * map, selects the format, fills the fields that format uses and confirms with OK. Geographic
 * entries must match within 1e-6 degrees and projected ones within 1e-4, about 11 m of latitude.
 */
package fendelor.location;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.TextField;

import javax.microedition.lcdui.ScreenDialogTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import fendelor.apps.navBrowser.MidpRunner;
import unnamed.CoordinateDialogListener;
import unnamed.GeoPoint2;
import unnamed.ItemRenderer;

/** A point typed in the coordinate dialog of the place search, in each format, is handed on as the chosen location. */
@RunWith(MidpRunner.class)
public class CoordinateEntryTest {
    private GeoPoint2 chosen;

    private GeoPoint2 type(int format, String north, String east, int zone) {
        // Cleared first, so a confirm that hands nothing on shows up as null.
        chosen = null;
        LocationSearchDialog search = new LocationSearchDialog(LocationSearchDialog.FLAG_DIRECT, "Ortsliste") {
            @Override
            public boolean onLocationChosen(ItemRenderer mapWindow, GeoPoint2 location) {
                chosen = location;
                return true;
            }

            @Override
            public void hide() {
            }

            @Override
            public ItemRenderer getMap() {
                return null;
            }
        };
        CoordinateDialogListener dialog = new CoordinateDialogListener(search, "Punkt hinzufügen", null, 0);
        ChoiceGroup formats = (ChoiceGroup) dialog.a(0);
        // Formats are numbered from 1 in the test and from 0 in the choice group;
        // onItemStateChanged tells the dialog about the new format before the fields are filled.
        formats.setSelectedIndex(format - 1, true);
        dialog.onItemStateChanged(formats);
        ((TextField) dialog.a(1)).setString(north);
        // Format 7 takes its whole reference in the first field, and only format 5 also picks a
        // zone, with zone 33 at index 32.
        if (format != 7) ((TextField) dialog.a(2)).setString(east);
        if (format == 5) ((ChoiceGroup) dialog.a(3)).setSelectedIndex(zone - 1, true);
        dialog.commandAction(CoordinateDialog.okCommand, dialog);
        return chosen;
    }

    private static void assertAt(double lat, double lon, GeoPoint2 p, double tolerance) {
        assertEquals(lat, p.getLatitude(), tolerance);
        assertEquals(lon, p.getLongitude(), tolerance);
    }

    @Test
    public void aPointTypedInEachFormatIsChosen() {
        Robolectric.buildActivity(ScreenDialogTest.TestMidlet.class).setup(); // the MIDP screens' context
        // "471214" is 47°12'14", so 47 + 0.2 + 0.003889 = 47.203889; "0112233" is 11°22'33", so
        // 11.375833.
        assertAt(47 + 12 / 60.0 + 14 / 3600.0, 11 + 22 / 60.0 + 33 / 3600.0, type(1, "471214", "0112233", 0), 1e-6);
        assertAt(47.5, 11.25, type(3, "47.5", "11.25", 0), 1e-6);
        // on the central meridian of zone 33 (15° E), 5300 km north of the equator
        assertAt(47.85334, 15.0, type(5, "5300000", "500000", 33), 1e-4);
        // The grid reference is expected to give the same point as the zone 33 entry above, within
        // the same tolerance.
        assertAt(47.85334, 15.0, type(7, "33T WP 00000 00000", null, 0), 1e-4);
        // the CH1903 origin (old observatory of Bern)
        assertAt(46.95108, 7.43864, type(6, "200000", "600000", 0), 1e-4);
    }
}
