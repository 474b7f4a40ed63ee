/*
 * EditText tied to a TextField: length-changing edits call textField.f(), and a touch moves focus
 * to this editor.
 */
package unnamed;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.EditText;

import javax.microedition.lcdui.TextField;

public class TextFieldEditor extends EditText
{
	final TextField textField;

	public TextFieldEditor(final TextField textfield, final Context context) {
		super(context);
		textField = textfield;
	}

	@Override
	protected void onTextChanged(final CharSequence charsequence, final int i, final int j, final int k) {
		// Only changes whose removed and inserted lengths differ call f, so typing over one
		// character is skipped. Nothing is called while TextField.a returns null.
		if(j != k) {
			if(TextField.a(textField) != null) {
				textField.f();
			}
		}
	}

	@Override
	public boolean onTouchEvent(final MotionEvent motionevent)
	{
		// If textField.a's focus is elsewhere, focus is taken from the touch and this view is
		// passed to textField.a.a before normal handling.
		if ((textField.a != null) && (textField.a.getCurrentFocus() != this))
		{
			requestFocus();
			requestFocusFromTouch();
			textField.a.a(this);
		}

		return super.onTouchEvent(motionevent);
	}
}
