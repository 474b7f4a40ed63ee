/*
 * Shows a form of FormField items and reports the outcome to a ResultCallback. show stores the
 * listener and the result table, runs startTasks, remembers the current screen and puts this form
 * up, and hide brings that screen back. On okCommand the field values go into the table,
 * finishTasks run, the old screen returns and the listener gets 0 with the table. Any other
 * command returns the old screen and sends 1 with null.
 */
package fendelor.license.payment;

import java.util.Vector;

import javax.microedition.lcdui.Form;

import unnamed.GuiMaster;
import unnamed.AppLog;
import unnamed.CommandListener;
import unnamed.Segment;
import unnamed.DialogAction;
import unnamed.FormField;
import unnamed.Item;
import unnamed.PropertyTable;
import unnamed.ResultCallback;
import unnamed.ScreenItem;

public class DlgForm extends Form implements CommandListener
{
    private Segment okCommand;
    private Segment cancelCommand;
    private ScreenItem registration;
    private ResultCallback listener;

    public String keyPrefix;
    public Vector startTasks;
    public Vector finishTasks;
    public PropertyTable result;

    public DlgForm(String keyPrefix1, String title1)
    {
        super(title1);
        okCommand = new Segment("Ok", 4, 1);
        cancelCommand = new Segment("Abbrechen", 3, 2);

        setTicker(null);

        keyPrefix = keyPrefix1;

        a(okCommand);
        a(cancelCommand);
        setCommandListener(this);
    }

    public void show(ResultCallback listener1, PropertyTable result1)
    {
        this.listener = listener1;
        this.result = result1;
        runTasks(startTasks);
        // This is read after the start tasks run, so a screen that a task made current is the one
        // hide restores. Until show runs, hide does nothing.
        registration = GuiMaster.getInstance().display.getCurrent();
        GuiMaster.getInstance().display.setCurrent(this);
    }

    @Override
    public void hide()
    {
        if(registration != null)
        {
            GuiMaster.getInstance().display.setCurrent(registration);
        }
    }

    /**
     * Empty hook; DlgFormWaitForLicense overrides it.
     */
    public void handleResult(PropertyTable result1)
    {
    }

    public FormField findItemByName(String id)
    {
        // Returns the first FormField met in index order whose getFieldId equals id, or null when
        // none matches.
        int n = g();
        for(int i = 0; i < n; i++)
        {
            Item item = a(i);
            if(item instanceof FormField)
            {
                FormField fld = (FormField)item;
                if(fld.getFieldId().equals(id))
                {
                    return fld;
                }
            }

        }
        return null;
    }

    public void notifyListener(int command, PropertyTable result1)
    {
        if(listener != null)
        {
            listener.onResult(command, result1);
        }
    }

    private void runTasks(Vector tasks)
    {
        if(tasks != null)
        {
            int n = tasks.size();
            for(int i = 0; i < n; i++)
            {
                // Each element must be a DialogAction. It gets the result field, not the table
                // built in commandAction.
                DialogAction task = (DialogAction)tasks.elementAt(i);
                task.dialog = this;
                task.values = result;
                task.run();
            }

        }
    }

    @Override
    public void commandAction(Segment command, ScreenItem item)
    {
        if(command == okCommand)
        {
            try
            {
                PropertyTable result1 = result;
                // Without a table from show, a fresh one collects the values, but the finish tasks
                // still see the null result field.
                if(result1 == null)
                {
                    result1 = new PropertyTable();
                }
                int n = g();
                for(int i = 0; i < n; i++)
                {
                    Item item1 = a(i);
                    if(item1 instanceof FormField)
                    {
                        FormField fld = (FormField)item1;
                        // A prefix "pay" and a field id "mail" give the key "pay.mail". A repeated
                        // id overwrites the earlier value.
                        result1.put(keyPrefix + "." + fld.getFieldId(), fld.getValue());
                    }
                }

                // If a finish task throws, hide and notifyListener are skipped, so the form stays
                // up and the failure is only logged.
                try
                {
                    runTasks(finishTasks);
                    hide();
                    notifyListener(0, result1);
                }
                catch(Exception e)
                {
                    AppLog.logFailure("0164 Fehler beim Lizenz beziehen!", e);
                }
            }
            catch(Exception e)
            {
                AppLog.logFailure("0167 Fehlerhafte Eingabe!", e);
            }
        }
        else
        {
            // Every command other than okCommand lands here, cancelCommand included.
            hide();
            notifyListener(1, null);
        }
    }
}
