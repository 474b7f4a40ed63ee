/*
 * Keeps only selected renderers when MapAtlas.load filters atlases.
 */
package unnamed;

final class SelectedMapFilter implements PointFilter
{
    @Override
    public boolean accept(final ItemRenderer i) {
        return i.isSelected();
    }
}
