/*
 * Keeps only unselected renderers when MapAtlas.load filters atlases.
 */
package unnamed;

final class UnselectedMapFilter implements PointFilter
{
    @Override
    public boolean accept(final ItemRenderer i) {
        return !i.isSelected();
    }
}
