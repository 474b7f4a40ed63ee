package unnamed;

/**
 * A canvas that can be hosted in a frame layout, where painter surfaces are stacked on it.
 */
public interface FrameLayoutHost {
	void setFrameLayout(boolean frameLayout);
	void attachPainter(Object painter);
	void detachPainter(Object painter);
}
