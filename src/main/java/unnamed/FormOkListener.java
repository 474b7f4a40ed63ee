/*
 * On click, runs Form.a(form).a() first, then passes Form.c(form) to the Form.b listener when one
 * exists.
 */
package unnamed;

import android.content.DialogInterface;

import javax.microedition.lcdui.Form;

public class FormOkListener implements DialogInterface.OnClickListener {

    final Form form;
    public FormOkListener(Form form) {

        this.form = form;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        Form.a(form).a();

        if(Form.b(form) != null)
            Form.b(form).commandAction(Form.c(form), form);

    }
}
