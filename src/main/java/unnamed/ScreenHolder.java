/*
 * An interface for objects that store and return a current FontPaint screen.
 */
package unnamed;

public interface ScreenHolder {

    public void setScreen(FontPaint screen);
    FontPaint getScreen();
}
