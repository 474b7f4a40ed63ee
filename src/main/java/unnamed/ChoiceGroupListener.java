/*
 * Forwards every checked-state change of an Android compound button to f() on the wrapped
 * ChoiceGroup, whichever button changed and to whichever state.
 */
package unnamed;

import android.widget.CompoundButton;

import javax.microedition.lcdui.ChoiceGroup;

public class ChoiceGroupListener implements CompoundButton.OnCheckedChangeListener
{
    final ChoiceGroup group;

	public ChoiceGroupListener( ChoiceGroup group )
	{
        this.group = group;
	}

    @Override
    public void onCheckedChanged( CompoundButton buttonView, boolean isChecked )
    {
        group.f();
    }
}
