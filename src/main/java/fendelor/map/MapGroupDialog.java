/*
 * Implements a form for picking a map group name: a text field for a new group and a choice of
 * existing groups, each shown with the same map icon. On the add command a typed name is used
 * first; if it is empty, the chosen existing group is used instead, and the name goes to the
 * subclass's createGroup. The cancel command only calls the subclass's hide.
 */
package fendelor.map;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import unnamed.CommandListener;
import unnamed.PointList;
import unnamed.ScreenItem;
import unnamed.Item;
import unnamed.IntPair;
import unnamed.GuiMaster;
import unnamed.ImageLoader;
import unnamed.Segment;

/** Dialog zum Anpassen einer Kartengruppe.
 */
public abstract class MapGroupDialog extends Form implements CommandListener
{
    private static final Segment cancelCommand = GuiMaster.backCommand;
    private static final Segment addCommand = new Segment("Hinzufügen", 4, 1);
    
    private ChoiceGroup groupChoice = null;
    private TextField nameField;
    
    /**
     * @param groups vorhandene Kartengruppen
     */
    public MapGroupDialog(PointList groups)
    {
        super("Kartengruppen");
        nameField = new TextField("Neue Gruppe", "", 32, 1);
        a((Item) nameField);
        a(new IntPair(5, 5));
        groupChoice = new ChoiceGroup("oder bestehende Kartengruppe wählen", 4);
        int count = groups.size();
        for (int i = 0; i < count; i++)
        {
            // Each entry in groups is cast to String and becomes one choice.
            groupChoice.a((String)groups.elementAt(i),
                    ImageLoader.getMapImage(true, true, false));
        }
        a((Item) groupChoice);
        
        a(addCommand);
        a(cancelCommand);
        setCommandListener(this);        
    }
    
    @Override
    public void commandAction(Segment command, ScreenItem source)
    {
        if (command == cancelCommand)
            hide();
        else if (command == addCommand)
        {
            String name = nameField.t_();
                
            // A null or empty name falls back to the entry at groupChoice.c(). When that value is
            // below 0, nothing is created.
            if (name == null || name.length() <= 0)
            {
                if (groupChoice.c() < 0)
                    return;
                name = groupChoice.a(groupChoice.c());
            }
            // Only passes the name on; any closing of the dialog is left to createGroup or hide.
            createGroup(name);
        }
    }
    
    /** Called with the chosen group name.
     * @param name new or selected group name
     */    
    public abstract void createGroup(String name);
    
    /** Closes the dialog. */
    @Override
    public abstract void hide();    
}
