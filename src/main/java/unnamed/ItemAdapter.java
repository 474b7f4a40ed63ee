/*
 * Keeps a list of MenuItem2 entries and turns each one into a row view for a list or spinner. The
 * methods that add, insert, update, remove, restyle or clear entries are synchronized. Each of
 * them changes the shared Vector and then asks for a redraw through notifyOnUiThread, which runs
 * the refresh at once on the creating thread or posts the adapter itself to the host view. getView
 * picks a row layout from each entry's layoutType, keeps the found child views in a ViewHolder
 * stored as the view's tag, and fills in the colour, underline, icons, subtitle, rating, line
 * policy and font.
 */
package unnamed;

import android.content.Context;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import java.util.Vector;

import fendelor.apps.navBrowser.R;

public class ItemAdapter extends ArrayAdapter implements Runnable {
	/**
	 * Holds the MenuItem2 entries; getCount and getItem read this Vector, not the list kept by
	 * ArrayAdapter.
	 */
	public Vector items = new Vector();
	/**
	 * ARGB colour for titles that are not marked and for subtitles; marked titles use their own
	 * fixed colour in getView.
	 */
	int textColor = 0xf0053868;
	/** MIDP fit policy of the titles: 2 (TEXT_WRAP_OFF) keeps each on one line, others wrap */
	int fitPolicy;
	/**
	 * View whose post() runs this adapter's run() when a change comes from a thread other than
	 * uiThread.
	 */
	View hostView;
	
 	public ItemAdapter(Context context, View host) {
		super(context, android.R.layout.simple_spinner_item);
		hostView = host;
		this.context = context;
		inflater = LayoutInflater.from(this.context);
		setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	}
	
	/**
	 * Runnable body posted by notifyOnUiThread, so the refresh happens on the thread that runs the
	 * host view's queue.
	 */
	public void run() {
		this.notifyDataSetChanged();
	}
	
	// notifies directly on the creating thread, otherwise posts to the host view
	private final synchronized void notifyOnUiThread() {
		// uiThread is set by a field initializer, so it is the thread that constructed the
		// adapter.
		if (Thread.currentThread() == uiThread) {
			this.notifyDataSetChanged();
		}
		else hostView.post(this);
	}
	
	/* Add an entry with title and icon */
	public synchronized int addItem(String title, BitmapImage image) {
		items.add(new MenuItem2(title, image));
		notifyOnUiThread();
		// Index of the new entry, because add always appends.
		return items.size() - 1;
	}
	
	/* Add an entry built from a menu item */
	public synchronized int addItem(MenuItem item) {
		items.add(new MenuItem2(item));
		notifyOnUiThread();
		return items.size() - 1;
	}
	
	/* Insert an entry at the given index */
	public synchronized int insertItem(int index, String title, BitmapImage image) {
		// index must be between 0 and the current size, or insertElementAt throws.
		items.insertElementAt(new MenuItem2(title, image), index);
		notifyOnUiThread();
		return items.size() - 1;
	}
	
	public void setTextColor(int color) {
		// Sends no notification, so the new colour shows up only when rows are next drawn.
		textColor = color;
	}

	public synchronized int updateItem(int idx, String title, BitmapImage image) {
		// Replaces title and icon in place; an idx outside the list throws before anything
		// changes.
		MenuItem2 i = (MenuItem2)items.get(idx);
		i.title = title;
		i.icon = image;
		notifyOnUiThread();
		return items.size() - 1;
	}

	/** Delete an entry. */
	public synchronized void removeItem(int index) {
		items.removeElementAt(index);
		notifyOnUiThread();
	}
	
	public synchronized void setFitPolicy(int policy) {
		fitPolicy = policy;
		notifyOnUiThread();
	}

	/** Sets the font of an entry's title. */
	public synchronized void setFont(int index, FontPaint font) {
		((MenuItem2)items.get(index)).font = font;
		notifyOnUiThread();
	}

	public synchronized void clearItems() {
		items.removeAllElements();
		notifyOnUiThread();
	}
	
	Context context;
	LayoutInflater inflater;
	/**
	 * Field initializer, so it runs before the constructor body and captures the constructing
	 * thread.
	 */
	Thread uiThread = Thread.currentThread();

	// count is current number of items
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so an entry's id changes when entries before it are inserted or
		// removed.
		return position;
	}

	/**
	 * Synchronized like the mutators, so an entry cannot be removed or edited while its row is
	 * being filled.
	 */
	public synchronized View getView(int position, View view, ViewGroup arg2) {
		ViewHolder holder = null;
		if (view != null) holder = (ViewHolder)view.getTag();
		MenuItem2 item = (MenuItem2)items.get(position);
		// A recycled view is reused only when its holder was built for the same layout type. For
		// type 6 the view must also have a rating bar exactly when the entry has a rating of 0 or
		// more, since those two cases inflate different layouts.
		if(holder == null || holder.position != item.layoutType
				|| (item.layoutType == 6 && (holder.ratingBar != null) != (item.rating >= 0))) {
			// create new view and holder
			holder = new ViewHolder(item);
			// The holder's position field stores the layout type, not the row position; the reuse
			// check above compares against it.
			holder.position = item.layoutType;
			switch(item.layoutType) {
			case 0:
				view = inflater.inflate(R.layout.list_item_text, null);
				break;
			case 1:
				view = inflater.inflate(R.layout.list_item_icon_text, null);
				holder.iconView = (ImageView)view.findViewById(R.id.icon);
				break;
			case 2:
				view = inflater.inflate(R.layout.list_item_icon_text_text, null);
				holder.iconView = (ImageView)view.findViewById(R.id.icon); 
				holder.subtitleView = (TextView)view.findViewById(R.id.text2);
				break;
			case 3:
				view = inflater.inflate(R.layout.list_item_icon_text_info, null);
				holder.iconView = (ImageView)view.findViewById(R.id.icon); 
				holder.subtitleView = (TextView)view.findViewById(R.id.text2);
				break;
			case 4:
				view = inflater.inflate(R.layout.list_item_icon_text_icon, null);
				holder.iconView = (ImageView)view.findViewById(R.id.icon); 
				holder.badgeView = (ImageView)view.findViewById(R.id.icon2); 
				break;
			case 5:
				view = inflater.inflate(R.layout.list_item_icon_text_icon_text, null);
				holder.iconView = (ImageView)view.findViewById(R.id.icon); 
				holder.badgeView = (ImageView)view.findViewById(R.id.icon2); 
				holder.subtitleView = (TextView)view.findViewById(R.id.text2);
				break;
			case 6:
				// A negative rating selects the plain icon/text/text layout, which leaves
				// ratingBar null.
				if (item.rating >= 0) {
					view = inflater.inflate(R.layout.list_item_icon_text_text_rat, null);
					holder.ratingBar = (RatingBar)view.findViewById(R.id.ratingbar);
				}
				else view = inflater.inflate(R.layout.list_item_icon_text_text, null);				
				holder.iconView = (ImageView)view.findViewById(R.id.icon);
				holder.subtitleView = (TextView)view.findViewById(R.id.text2);
				break;
			}
			// Every layout here provides the R.id.text title, so titleView is never left unset.
			holder.titleView = (TextView)view.findViewById(R.id.text);
			view.setTag(holder);
		}
		// fill current data into View
		if (item.marked) {
			// Marked entries get a fixed colour plus underline; the else branch clears the
			// underline again on recycled views.
			holder.titleView.setTextColor(0xf079a9ff);
			holder.titleView.setPaintFlags(holder.titleView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		}
		else {
			holder.titleView.setTextColor(textColor);
			holder.titleView.setPaintFlags(holder.titleView.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
		}
		if (item.icon != null && holder.iconView != null) {
			holder.iconView.setImageBitmap(item.icon.bitmap);
			// maybe move title down for large images
			int iconHeight = item.icon.bitmap.getHeight();
			int fontHeight = (int)holder.titleView.getTextSize();
			if (iconHeight > fontHeight) {
				holder.titleView.setPadding(2, (iconHeight - fontHeight) / 3, 2, 2);
			}
		}
		else if (holder.iconView != null) {
			// Clears the icon left over from a recycled row.
			holder.iconView.setImageDrawable(null);
		}
		// The badge shows the entry's second icon, or the platform "more" icon when the entry only
		// has sub items; the latter counts as height 0, so it never adds padding.
		if ((item.secondIcon != null || item.hasSubItems) && holder.badgeView != null) {
			// maybe move title down for large images
			int fontHeight = (int)holder.titleView.getTextSize();
			int iconHeight = 0;
			if (item.secondIcon != null) {
				holder.badgeView.setImageBitmap(item.secondIcon.bitmap);
				iconHeight = item.secondIcon.bitmap.getHeight();
			}
			else {
				holder.badgeView.setImageResource(android.R.drawable.ic_menu_more);
				iconHeight = 0;
			}
			if (iconHeight > fontHeight) {
				holder.titleView.setPadding(2, (iconHeight - fontHeight) / 3, 2, 2);
			}
		}
		if(item.subtitle != null && holder.subtitleView != null) {
			holder.subtitleView.setText(item.subtitle);
			holder.subtitleView.setTextColor(textColor);
			// Stars show only for a rating above 0; a rating of exactly 0 sets the bar INVISIBLE
			// so the row keeps the same height.
			if (holder.ratingBar != null) {
				if (item.rating > 0) {
					holder.ratingBar.setNumStars(3);
					holder.ratingBar.setRating(item.rating);
					holder.ratingBar.setVisibility(View.VISIBLE);
				}
				else {
					holder.ratingBar.setNumStars(3);
					holder.ratingBar.setVisibility(View.INVISIBLE); // keep space
				}
			}
		}
		// A fitPolicy of 2 keeps titles on one line; any other value allows wrapping.
		holder.titleView.setSingleLine(fitPolicy == 2);
		if (item.font != null) {
			holder.titleView.setTypeface(item.font.getTypeface());
			// The font's text size is applied in raw pixels, not scaled units.
			holder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, item.font.getTextSize());
		}
		holder.titleView.setText(item.title);
		holder.entry = item;
		return view;
	}
}
