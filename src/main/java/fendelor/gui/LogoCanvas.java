/*
 * Shows a splash screen: a white background, a logo image drawn at the view's centre point and an
 * optional caption below it. The first paint also sets GuiMaster.zoomFactor and posts the canvas
 * itself, whose run calls onReady, an empty hook for subclasses; resetLogo arms this first-paint
 * step again.
 */
package fendelor.gui;

import javax.microedition.lcdui.Canvas;

import unnamed.BitmapImage;
import unnamed.DeviceInfo;
import unnamed.FrameLayoutHost;
import unnamed.Graphics;
import unnamed.GuiMaster;
import unnamed.MapLayer2;
import unnamed.ImageLoader;

public class LogoCanvas extends Canvas implements Runnable {
	private boolean firstPaint = true;
	private String logoImage;
	private String caption;
	public LogoCanvas(final String caption,final String logoImage) {
		setFullScreenMode(GuiMaster.fullDisplay);
		if(this instanceof FrameLayoutHost)
			((FrameLayoutHost)this).setFrameLayout(false);
		this.logoImage = logoImage;
		this.caption = caption;
	}

	@Override
	protected void a(Graphics p) {
		int yO = 32;
		int w = getWidth();
		int h = getHeight();
		int hc = w / 2;
		int wc = h / 2;
		MapLayer2.setSize(w, h);
		final BitmapImage logo = ImageLoader.getIcon(logoImage,	true);

		p.setColor(0xffffff);
		p.fillRect(0, 0, w, h);

		if (logo != null) {
			p.drawImage(logo, hc, wc, 3);
			// With a logo, the caption y is the centre plus half the logo height plus 38,
			// otherwise 32; a 480-high view and a 100-high logo give 240 + 50 + 38 = 328.
			yO = wc + logo.getImageHeight() / 2 + 38;
		}
		if (caption != null) {
			p.setColor(0x000000);
			p.drawAnchoredString(caption, hc, yO,
					17);
		}
		if (firstPaint) {
			firstPaint = false;

			GuiMaster.zoomFactor = a.getHeight() - h;
			post(this);
		}
	}

	@Override
	public void run(){
		onReady();
	}
	public void onReady(){}
	@Override
	protected void b(int keyCode) {

	}

	public void resetLogo() {
		firstPaint = true;
		j();
	}

	/** Small screens (tier 0) get the small font. */
	public boolean usesLargeFont() {
		return DeviceInfo.getInstance().getScreenTier(getWidth(), getHeight()) > 0;
	}
}
