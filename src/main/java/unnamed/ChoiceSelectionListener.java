/*
 * Bridges an Android AdapterView selection callback to a ChoiceGroup, acting only when the chosen
 * position differs from the one ChoiceGroup.a(group) reports.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import javax.microedition.lcdui.ChoiceGroup;

public class ChoiceSelectionListener implements AdapterView.OnItemSelectedListener {
   
   final ChoiceGroup group;
   
   public ChoiceSelectionListener(ChoiceGroup container) {
      group=container;
   }
   
   @Override
   public void onItemSelected(AdapterView view,View item,int index,long id) {
      // Selecting the same position again leaves the group alone and does not call f().
      if(index!=ChoiceGroup.a(group)) {
         ChoiceGroup.a(group,index);
         group.f();
      }
   }
   
   @Override
   public void onNothingSelected(AdapterView view) {
   }
}
