package javax.microedition.lcdui;

import android.widget.ProgressBar;
import android.widget.SeekBar;

/**
 * A bar showing a value between 0 and a maximum (MIDP Gauge); interactive ones can be dragged.
 */
public class Gauge extends FormElement {
	final ProgressBar bar;

	public Gauge(String label, boolean interactive, int maxValue, int initialValue) {
		super(label);
		// Only the SeekBar takes touch. The horizontal ProgressBar only shows the value.
		bar = interactive ? new SeekBar(getContext()) : new ProgressBar(getContext(), null, android.R.attr.progressBarStyleHorizontal);
		// The max is set before the progress, because a ProgressBar clamps progress to its max.
		bar.setMax(maxValue);
		bar.setProgress(initialValue);
		addView(bar);
	}

	public void setValue(int value) {
		bar.setProgress(value);
	}

	public void a(int value) {
		setValue(value);
	}

	public int getValue() {
		return bar.getProgress();
	}

	public void setMaxValue(int maxValue) {
		bar.setMax(maxValue);
	}

	public void b(int maxValue) {
		setMaxValue(maxValue);
	}
}
