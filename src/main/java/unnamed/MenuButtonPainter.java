/*
 * Lets a CachedRenderer render a MenuButton, passing each cached render's position and graphics to
 * that button's drawButton.
 */
package unnamed;

class MenuButtonPainter extends CachedRenderer {
    final MenuButton owner;

    MenuButtonPainter(MenuButton owner, boolean useThread) {
        super(useThread);
        this.owner = owner;
    }

    @Override
    protected void renderToCache(int x, int y, boolean now, Graphics g) {
        owner.drawButton(x, y, g);
    }
}
