/*
 * Shows a bitmap below the optional label that FormElement adds; a null image leaves the ImageView
 * empty, and the alternative text becomes its content description.
 */
package javax.microedition.lcdui;

import android.widget.ImageView;

import unnamed.BitmapImage;

/**
 * An image with a label (MIDP ImageItem).
 */
public class ImageItem extends FormElement {
	final ImageView imageView;
	final String altText;

	public ImageItem(String label, BitmapImage image, int layout, String altText) {
		super(label);
		this.altText = altText;
		imageView = new ImageView(getContext());
		imageView.setContentDescription(altText);
		if (image != null) {
			imageView.setImageBitmap(image.bitmap);
		}
		addView(imageView);
		setLayout(layout);
	}
}
