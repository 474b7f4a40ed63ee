/*
 * Command listener tied to a Form whose commandAction is empty, so commands are ignored.
 */
package unnamed;

import javax.microedition.lcdui.Form;

public class FormCommandHandler implements CommandListener {

    final Form form;

    public FormCommandHandler(Form form) {
        this.form = form;
    }

    @Override
    public void commandAction(Segment command, ScreenItem form) {
        
    }
}
