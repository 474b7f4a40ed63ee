/*
 * A click sends the first Segment of StringItem.a's vector, with null, to onItemCommand on
 * StringItem.b's result. An empty vector does nothing.
 */
package unnamed;

import android.view.View;

import javax.microedition.lcdui.StringItem;

public class StringItemClickListener implements android.view.View.OnClickListener
{
	final StringItem item;

	public StringItemClickListener(final StringItem a1)
	{
		super();
		item = a1;
	}

	@Override
	public void onClick(final View view) {
		if(!StringItem.a(item).isEmpty()) {
			StringItem.b(item).onItemCommand((Segment)StringItem.a(item).firstElement(), null);
		}
	}
}
