package unnamed;

/**
 * A screen whose view is shown as a layer in the content frame of the DisplayLayout, above the
 * canvas, instead of replacing the content view.
 */
public interface LayeredScreen extends ScreenItem {
}
