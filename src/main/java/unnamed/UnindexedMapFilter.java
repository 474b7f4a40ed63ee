/*
 * Keeps only renderers whose indexCount is still zero after linking.
 */
package unnamed;

final class UnindexedMapFilter implements PointFilter
{
    @Override
    public boolean accept(final ItemRenderer i) {
        return i.indexCount == 0;
    }
}
