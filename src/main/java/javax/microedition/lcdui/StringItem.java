package javax.microedition.lcdui;

import android.widget.TextView;

import java.util.Vector;

import unnamed.FontPaint;
import unnamed.ItemCommandListener;
import unnamed.StringItemClickListener;

/**
 * A label and a text (MIDP StringItem); a click fires its first command.
 */
public class StringItem extends FormElement {
	final TextView textView;
	String text;

	public StringItem(String label, String text) {
		super(label);
		textView = new TextView(getContext());
		addView(textView);
		setText(text);
		// The click listener is on the whole item view, label included.
		setOnClickListener(new StringItemClickListener(this));
	}

	public static Vector a(StringItem si) {
		return si.commands;
	}

	public static ItemCommandListener b(StringItem si) {
		return si.commandListener;
	}

	public void setText(String text) {
		this.text = text;
		textView.setText(text);
	}

	public String getText() {
		return text;
	}

	public void setFont(FontPaint font) {
		// font must not be null.
		textView.setTypeface(font.getTypeface());
		textView.getPaint().setFakeBoldText(font.isFakeBoldText());
		// The size is set in pixels, so it is not scaled again as sp.
		textView.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, font.getTextSize());
	}

	/** The colour is meant for dark forms; on the light forms here the text keeps a dark ground. */
	public void setTextColor(int color) {
		// The alpha byte is forced to ff, so a 0xRRGGBB colour is drawn opaque. Example: 0x00ff00
		// becomes 0xff00ff00.
		textView.setTextColor(0xff000000 | color);
		textView.setBackgroundColor(0xff000000);
	}
}
