/*
 * Checks that a value set through one Settings2 is read back by a fresh instance once the key is
 * registered again, and that an empty value gives the registered default.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import fendelor.apps.navBrowser.MidpRunner;

/** The settings keep their values across a new registry and answer with registered defaults. */
@RunWith(MidpRunner.class)
public class Settings2Test {
    @Test
    public void keepsValueAcrossNewInstanceAndGivesDefault() {
        SettingDefinition definition = new SettingDefinition(2, 3, 2, "Spurlänge", "Punkte");
        Settings2 settings = new Settings2();
        settings.register("auto track length", "50", definition);
        assertEquals(50, settings.getInt("auto track length"));
        settings.set("auto track length", "80");

        Settings2 again = new Settings2();
        again.register("auto track length", "50", definition);
        assertEquals(80, again.getInt("auto track length"));
        // An empty value is not kept as such: get then answers the default "50" from register.
        again.set("auto track length", "");
        assertEquals("50", again.get("auto track length"));
    }
}
