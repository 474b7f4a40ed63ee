/*
 * Forwards a view's long click to group.b by calling a(view) and then d() when b is set, and
 * always consumes the event.
 */
package unnamed;

import android.view.View;

import javax.microedition.lcdui.ChoiceGroup;

public class LongClickHandler implements View.OnLongClickListener 
{
	final ChoiceGroup group;
	
	public LongClickHandler(ChoiceGroup group)
	{
		this.group = group;
	}
	
	@Override
	public boolean onLongClick(View view) 
	{
		if (group.b != null)
		{
			group.b.a(view);
			group.b.d();
		}
		
		return true;
	}
}
