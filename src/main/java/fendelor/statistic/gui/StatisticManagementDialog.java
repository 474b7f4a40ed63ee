/*
 * List screen that dispatches its commands: the shared back command returns to the canvas, and
 * command a acts on the entry returned by e(), reloading the property form when it equals
 * propertyIndex or running a StatisticDialogCommand through TaskExecutor when it equals
 * removeIndex.
 */
package fendelor.statistic.gui;

import javax.microedition.lcdui.List;

import unnamed.GuiMaster;
import unnamed.Segment;
import unnamed.CommandListener;
import unnamed.ScreenItem;
import unnamed.StatisticDialogCommand;
import unnamed.TaskExecutor;

public class StatisticManagementDialog extends List implements CommandListener {

    /**
     * Befehl zum Beenden
     */
    private static Segment backCommand = GuiMaster.backCommand;

    /**
     * Formular zum Einstellen der statistischen Auswertungen
     */
    private StatisticProperty property = null;

    /**
     * Indices zu den jeweiligen Befehlen
     */
    private int propertyIndex, removeIndex;

    /**
     * erzeugt einen neuen Dialog zum Verwalten der statistischen Auswertungen
     */
    protected StatisticManagementDialog() 
    {
        super(null, 0);
    }

    @Override
    public void commandAction(Segment c, ScreenItem d) 
    {
    	// Commands are matched by identity, not by equals.
    	if (c == backCommand) 
    	{
            closeDialog();
        } 
    	else if (c == StatisticManagementDialog.a) 
        {
            int index = this.e();
            if (index == propertyIndex) 
            {
                property.reload();
            } 
            else if (index == removeIndex) 
            {
                TaskExecutor.execute(new StatisticDialogCommand(this));
            }
        }
    }

    public void closeDialog() 
    {
        // Clears the ticker only when a screen is current, before the canvas is shown.
        ScreenItem current = GuiMaster.getDisplay().a();
        
        if (current != null) 
            current.setTicker(null);
        
        GuiMaster.showCanvas();
    }
}
