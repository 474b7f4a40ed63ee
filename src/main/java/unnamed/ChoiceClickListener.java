/*
 * When the view is clicked and ChoiceGroup.b(group) is not empty, its first element is cast to
 * Segment and passed to onItemCommand of ChoiceGroup.c(group), with null as the second argument;
 * an empty result makes the click do nothing.
 */
package unnamed;

import android.view.View;

import javax.microedition.lcdui.ChoiceGroup;

public class ChoiceClickListener
implements android.view.View.OnClickListener {
    final ChoiceGroup group;
    public ChoiceClickListener(ChoiceGroup g){
        this.group = g;
    }
    @Override
    public void onClick(View v) {
       if(!ChoiceGroup.b(group).isEmpty())
         ChoiceGroup.c(group).onItemCommand((Segment)ChoiceGroup.b(group).firstElement(), null);
        
    }
}
