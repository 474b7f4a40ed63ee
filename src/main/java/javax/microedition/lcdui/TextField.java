/*
 * Wraps a TextFieldEditor in a form item: the constructor caps its length at maxSize, maps the
 * MIDP constraints onto Android input types, then sets the starting text. attach stores the dialog
 * in the public field a as well as in the inherited one.
 */
package javax.microedition.lcdui;

import android.text.InputFilter;
import android.text.InputType;

import unnamed.ItemStateListener;
import unnamed.TextFieldEditor;

/**
 * A text input (MIDP TextField) over an EditText.
 */
public class TextField extends FormElement {
	public static final int ANY = 0;
	public static final int EMAILADDR = 1;
	public static final int NUMERIC = 2;
	public static final int PHONENUMBER = 3;
	public static final int URL = 4;
	public static final int DECIMAL = 5;
	/**
	 * A flag in the high bits, combined with one of the low-bit modes above.
	 */
	public static final int PASSWORD = 0x10000;

	final TextFieldEditor editor;
	int maxSize;
	int constraints;
	/** the dialog of the form the field is shown in */
	public FormDialog a;

	public TextField(String label, String text, int maxSize, int constraints) {
		super(label);
		editor = new TextFieldEditor(this, getContext());
		addView(editor);
		this.maxSize = maxSize;
		// The length filter limits typed text to maxSize characters.
		editor.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxSize) });
		setConstraints(constraints);
		setString(text);
	}

	@Override
	void attach(FormDialog dialog) {
		super.attach(dialog);
		a = dialog;
	}

	public static ItemStateListener a(TextField tf) {
		return tf.stateListener;
	}

	public String getString() {
		return editor.getText().toString();
	}

	public String t_() {
		return getString();
	}

	public void setString(String text) {
		// A null text is written as an empty string.
		editor.setText(text != null ? text : "");
	}

	public void setConstraints(int constraints) {
		this.constraints = constraints;
		int input;
		// Only the low 16 bits pick the mode: 0x10002 is NUMERIC with PASSWORD, giving a signed
		// number field with the number password variation; unknown modes fall back to plain text.
		switch (constraints & 0xffff) {
		case EMAILADDR:
			input = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
			break;
		case NUMERIC:
			input = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED;
			break;
		case PHONENUMBER:
			input = InputType.TYPE_CLASS_PHONE;
			break;
		case URL:
			input = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI;
			break;
		case DECIMAL:
			input = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL;
			break;
		default:
			input = InputType.TYPE_CLASS_TEXT;
		}
		if ((constraints & PASSWORD) != 0) {
			// The password variation must match the input class, so number classes take the number
			// variant and all others the text variant.
			if ((input & InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_NUMBER) {
				input |= InputType.TYPE_NUMBER_VARIATION_PASSWORD;
			} else {
				input |= InputType.TYPE_TEXT_VARIATION_PASSWORD;
			}
		}
		editor.setInputType(input);
	}

	/** the label */
	public String e() {
		return getLabel();
	}

	public int getMaxSize() {
		return maxSize;
	}

	public int b() {
		return maxSize;
	}

	public int getConstraints() {
		return constraints;
	}

	public int c() {
		return constraints;
	}

	public void a(unnamed.Segment command) {
		append(command);
	}
}
