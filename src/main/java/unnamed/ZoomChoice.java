/*
 * Keeps the last chosen index and passes each confirmed choice on to the owning menu bar, which
 * applies it as a map index or a scaled zoom level.
 */
package unnamed;

class ZoomChoice extends ChoiceList {

    final MenuBarPane owner;
    int selected = 0;

    ZoomChoice(MenuBarPane owner) {
        this.owner = owner;
    }

    @Override
    public void onIndexChanged(int newIndex) {
        selected = newIndex;
        super.onIndexChanged(newIndex);
    }

    @Override
    public boolean handleEvent(boolean chosen, Object data, int index) {
        if (!chosen) {
            // Callback: user canceled choice
            return false;
        }
        selected = index;
        selectItem(index, true);

        // Non-negative: map index, negative: zoom
        Object obj = getItemData(index);
        int v = 0;
        if (obj != null)
            v = ((Integer) obj).intValue();
        if (v < 0) {
            // Zoom selected
            v *= owner.getZoomFactor();
            // Example: data -2 with zoom factor 2 gives -4; with factor 4 gives -8, clamped to -4.
            if (v < -4)
                v = -4;
        }
        owner.setZoomLevel(v);
        return true;
    }

}
