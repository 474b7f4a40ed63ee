/*
 * Dialog click handler that routes a Form's commands. With none it returns. With exactly one, the
 * command goes to the listener of a single-component Item found at Form.e or at its parent, else
 * to the Form.b listener, else Form.a(form).a() runs. With several, Form.a(form).d() runs.
 */
package unnamed;

import android.content.DialogInterface;

import javax.microedition.lcdui.Form;

public class FormDismissListener implements DialogInterface.OnClickListener {

    final Form form;

    public FormDismissListener(Form form) {
        this.form = form;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if(Form.d(form).size() == 0) {
            return;
        } else if(Form.d(form).size() == 1) {

            Item item = null;
            if(Form.e(form) != null) {
                if(Form.e(form) instanceof Item) {
                    item = (Item) Form.e(form);
                } else if(Form.e(form).getParent() instanceof Item) {
                    item = (Item) Form.e(form).getParent();
                }
            }

            // The single command is the vector's last element.
            if( item != null && item.getComponents().size() == 1 )
                item.getCommandListener().onItemCommand((Segment) Form.d(form).lastElement(), item);
            else if(Form.b(form) != null)
                Form.b(form).commandAction((Segment) Form.d(form).lastElement(), form);
            else
                Form.a(form).a();

        } else {
            Form.a(form).d();
        }

    }
}
