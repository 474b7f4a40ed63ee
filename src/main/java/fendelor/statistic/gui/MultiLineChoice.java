/*
 * Shows a checkable list as a table with one row per title: each row is a RelativeLayout holding a
 * checkbox with the title, a right-aligned value label and a 2-pixel divider under the checkbox.
 * The boolean array passed to the constructor is kept by reference, written through setChecked and
 * returned by getChecked, so the caller sees every change. Appended Segment objects are kept apart
 * from the rows in a Vector sorted by getCount.
 */
package fendelor.statistic.gui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import java.util.Vector;

import javax.microedition.midlet.MIDlet;

import unnamed.AppLog;
import unnamed.ChoiceCheckListener;
import unnamed.Segment;
import unnamed.Item;
import unnamed.ItemCommandListener;
import unnamed.ItemStateListener;
import unnamed.ShowChoiceClickListener;

public class MultiLineChoice extends TableLayout implements Item
{
	private TextView[] labels = null;
	private CheckBox[] checkBoxes = null;
	private View[] dividers = null;
    
	private boolean[] checked = null;
	
	/**
	 * Segments in ascending getCount order, without duplicates; see append.
	 */
	private Vector items = null;
	
	private ItemCommandListener itemCommandListener = null;
	private ItemStateListener itemStateListener = null;
	
	public ViewGroup container = null;
	
	// Zugriffe für die Listener-Klassen
	public static void setItemChecked(MultiLineChoice choice, int index, boolean value)
	{
		choice.setChecked(index, value);
	}
	
	public static CheckBox[] getCheckBoxes(MultiLineChoice choice)
	{
		return choice.checkBoxes;
	}
	
	public static Vector getItemsOf(MultiLineChoice choice)
	{
		return choice.items;
	}
	
	public static ItemCommandListener getItemCommandListenerOf(MultiLineChoice choice)
	{
		return choice.itemCommandListener;
	}
	
	/**
	 * titles, checked and values must each have at least titles.length entries, or the loop throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public MultiLineChoice(String[] titles, boolean[] checked, String[] values)
	{
		super(MIDlet.a());
		
		items = new Vector();
		
		checkBoxes = new CheckBox[titles.length];
		labels = new TextView[titles.length];
		dividers = new View[titles.length];

		this.checked = checked;
		
		for(int i = 0;i < titles.length;i++)
		{
			checkBoxes[i] = new CheckBox(this.getContext());
			// Id ranges are checkboxes 1..n, labels 100+i, dividers 200+i and holders 300+i, which
			// stay disjoint only for fewer than 100 rows.
			checkBoxes[i].setId(i + 1);
			checkBoxes[i].setText(titles[i]);
			checkBoxes[i].setTextColor(0xF0053868);
			checkBoxes[i].setOnCheckedChangeListener(new ChoiceCheckListener(this));
			
			// The check listener is already attached, so setting an initially checked box fires it
			// once.
			if(checked[i])
				checkBoxes[i].setChecked(true);
			
			labels[i] = new TextView(this.getContext());
			labels[i].setId(100 + i);
			labels[i].setText(values[i]);
			labels[i].setTextSize(20);
			
			dividers[i] = new View(this.getContext());
			dividers[i].setId(200 + i);
			dividers[i].setBackgroundColor(0xFF888888);
			
			RelativeLayout holder = new RelativeLayout(MIDlet.a());
			holder.setId(300 + i);
			
			RelativeLayout.LayoutParams p_checkbox = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			p_checkbox.addRule(RelativeLayout.ALIGN_LEFT);
			
			holder.addView(checkBoxes[i], p_checkbox);

			RelativeLayout.LayoutParams p_label = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			p_label.addRule(RelativeLayout.CENTER_VERTICAL);
			p_label.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			
			holder.addView(labels[i], p_label);

			RelativeLayout.LayoutParams p_divider = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 2);
			// Relies on the checkbox id set above, so the divider is placed under the checkbox
			// inside the holder.
			p_divider.addRule(RelativeLayout.BELOW, checkBoxes[i].getId());
			
			holder.addView(dividers[i], p_divider);
			this.addView(holder);
		}
		this.setBackgroundColor(0x00ff);
		this.invalidate();
	}
	
	@Override
	public void append(Segment c)
	{
		if(c == null)
			throw new NullPointerException();
		
		// Vector.contains compares with equals, so a segment equal to one already held is ignored.
		if(!items.contains(c))
		{
			boolean added = false;
			for(int i = 0;i < items.size();i++)
			{
				// Inserts before the first element with a larger count, so equal counts keep
				// append order: counts [1,3,5] plus a 3 give [1,3,3,5] with the new one at index
				// 2, while a 7 goes to the end.
				if(c.getCount() < ((Segment)items.elementAt(i)).getCount())
				{
					items.insertElementAt(c, i);
					added = true;
					break;
				}
			}
			if(!added)
				items.addElement(c);		
		}
	}

	@Override
	public Vector getComponents()
	{
		return items;
	}

	@Override
	public String getLabel()
	{
		return null;
	}

	@Override
	public ItemCommandListener getCommandListener()
	{
		return null;
	}

	@Override
	public View getView()
	{
		return this;
	}

	public void setDefaultCommand(Segment defaultcommand)
	{
		// A null command is ignored here instead of reaching the NullPointerException in append.
		if(defaultcommand != null)
			this.append(defaultcommand);
	}

	@Override
	public void setItemStateListener(ItemStateListener listener)
	{
		this.itemStateListener = listener;
		// Registering a state listener also makes the whole table react to clicks.
		super.setOnClickListener(new ShowChoiceClickListener(this));
	}

	@Override
	public void setLabel(String s)
	{	
		
	}

	@Override
	public void setLayout(int i)
	{
	}

	public void setPreferredSize(int w, int h)
	{	
	}

	@Override
	public void setItemCommandListener(ItemCommandListener listener)
	{
		this.itemCommandListener = listener;
	}

	public void updateLabels(String[] data) 
	{
		// On a length mismatch only an error is logged, and every label keeps its old text.
		if(data.length != labels.length)
			AppLog.logError("MultiLineChoice: number of updated elements doesn't match with shown elemtns!");
		else
			for(int i = 0;i < data.length;i++)
			{
				labels[i].setText(data[i]);
			}
	}
	
	public boolean[] getChecked()
	{
		return checked;
	}
	
	private void setChecked(int index, boolean value)
	{
		// Writes into the caller's array; an index outside it throws.
		checked[index] = value;
	}
}
