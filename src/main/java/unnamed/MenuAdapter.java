/*
 * Presents a two-level menu in an expandable list: top-level MenuItem2 entries live in items, and
 * each may hold its own children list. Every synchronized mutator ends in notifyOnUiThread. That
 * method calls notifyDataSetChanged at once on the thread that built the adapter; on any other
 * thread it posts the adapter itself through listView, and its run makes the call. getGroupView
 * and getChildView reuse a row view only when its ViewHolder was built for the same layout;
 * otherwise createRowView inflates a new one. bindRowView then fills the widgets. Lookups by id or
 * title walk both levels, each group before its children.
 */
package unnamed;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import java.util.ArrayList;

import fendelor.apps.navBrowser.R;

public class MenuAdapter extends BaseExpandableListAdapter implements Runnable {

	/**
	 * Top-level entries, all MenuItem2. MenuItem2 equality compares titles only, so contains and
	 * indexOf treat two entries with the same title as one.
	 */
	ArrayList items = new ArrayList();
	Context context;
	LayoutInflater inflater;
	
	int textColor = 0xf0053868;
	/**
	 * Recorded by the constructor. If the adapter is built off the list's thread, every
	 * notification goes through listView.post.
	 */
	Thread uiThread;
	
	/**
	 * View used to post data change notifications onto the UI thread.
	 */
	View listView;
	
	public MenuAdapter(Context context, View view) {
		uiThread = Thread.currentThread();
		this.listView = view;
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);
	}
	
	@Override
	public void run() {
		notifyDataSetChanged();		
	}
	
	/**
	 * Use this method for modifications to the underlying data and NOT notifyDataSetChanged directly.
	 */
	private synchronized void notifyOnUiThread()
	{		
		Thread thread = Thread.currentThread(); 
		if (thread == uiThread) {
			notifyDataSetChanged();						
		}	
		else
		{
			// Posts the adapter itself, so the notification runs later on the view's thread, after
			// this synchronized method has returned.
			listView.post(this);
		}
	}

	/**
	 * An entry whose parent label equals a top-level title becomes that group's child. With no
	 * parent, no label or no such group, it goes to the top level. An entry with the same title
	 * already in the target list is not added again. Example: with items [A, B], adding C whose
	 * parent label is "A", while A has no children, creates A's list [C] and returns 0.
	 */
	public synchronized int addItem(MenuItem src) {
		MenuItem2 item = new MenuItem2(src);
		int idx = -1;
		MenuItem2 parent = null;
		
		if (src.parent != null && src.parent.label != null) {
			// A probe built from the label is enough for indexOf because equality is by title.
			// Only top-level entries are searched, so a parent that is itself a child is not found
			// and the entry lands at the top level.
			MenuItem2 parentItem = new MenuItem2(src.parent.label, null);			
			if ((idx = items.indexOf(parentItem)) != -1) {
				parent = (MenuItem2) items.get(idx);
			}
		}
		
		if (parent != null) {
			if (parent.children == null) {
				parent.children = new ArrayList();
			}
			
			if (!parent.children.contains(item)) {
				parent.children.add(item);
			}
			
			idx = parent.children.size() - 1;			
		} else {
			if (!items.contains(item)) {
				items.add(item);				
			}
			
			idx = items.size() - 1;			
		}

		notifyOnUiThread();
		return idx;
	}

	/**
	 * Shifts the entry at index and every later entry one place down. An index outside 0..size
	 * throws IndexOutOfBoundsException. The new entry keeps id -1.
	 */
	public synchronized int insertItem(int index, String text, BitmapImage img) {
		MenuItem2 item = new MenuItem2(text, img);
		items.add(index, item);
		notifyOnUiThread();
		return items.size() - 1;
	}

	/**
	 * The first match wins, checking each group before its children. Returns null when no entry at
	 * either level has this id.
	 */
	public String getTitleById(int index) {	
		int size = items.size();
		for (int i = 0; i < size; i++) {
			MenuItem2 item = (MenuItem2) items.get(i);
			if (item.id == index) {
				return item.title;
			}

			if (item.children != null) {
				int subItemSize = item.children.size();			
				for (int j = 0; j < subItemSize; j++) {
					MenuItem2 subItem = (MenuItem2) item.children.get(j);
					if (subItem.id == index) {
						return subItem.title;
					}
				}
			}
		}

		return null;
	}

	/**
	   * Gets the index "id" for the given item.  If no such item exists, returns -1.
	   *
	   * @param label Label of item to get the id for.
	   * @return the id of the given item, or -1 if not found.
	   */
	  public int getIdByTitle(String label) {	
		  int size = items.size();
		  for (int i = 0; i < size; i++) {
			  MenuItem2 item = (MenuItem2) items.get(i);
			  if (item.title.equals(label)) {
				  return item.id;
			  }

			  if (item.children != null) {
				  int subItemSize = item.children.size();			
				  for (int j = 0; j < subItemSize; j++) {
					  MenuItem2 subItem = (MenuItem2) item.children.get(j);
					  if (subItem.title.equals(label)) {
						  return subItem.id;
					  }
				  }
			  }
		  }

		  return -1;
	  }

	/**
	 * Sets title and icon on the first entry at either level with this id and notifies once.
	 * layoutType stays as it was built. An unknown id changes nothing.
	 */
	public synchronized int updateItem(int index, String text, BitmapImage img) {
		boolean match = false;
		int size = items.size();
		for (int i = 0; i < size; i++) {
			MenuItem2 item = (MenuItem2) items.get(i);
			if (item.id == index) {
				item.title = text;
				item.icon = img;
				match = true;
				notifyOnUiThread();
				break;
			}

			if (item.children != null) {
				int subItemSize = item.children.size();			
				for (int j = 0; j < subItemSize; j++) {
					MenuItem2 subItem = (MenuItem2) item.children.get(j);
					if (subItem.id == index) {
						subItem.title = text;
						subItem.icon = img;
						notifyOnUiThread();
						match = true;
						break;					
					}
				}
			}

			// The inner break only leaves the child loop; this ends the search over groups.
			if (match) {
				break;
			}
		}

		return 0;
	}

	/**
	 * Removes by list position, not by id, and the group's children go with it.
	 */
	public synchronized void removeItem(int index) {
		items.remove(index);
		notifyOnUiThread();
	}

	public synchronized void clear() {
		items.clear();
		notifyOnUiThread();
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		MenuItem2 item = ((MenuItem2)items.get(groupPosition));
		return (item.children != null) ? (MenuItem2) item.children.get(childPosition) : null;
		 
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		if (items.size() > groupPosition) {
			MenuItem2 item = ((MenuItem2)items.get(groupPosition));
			// Out-of-range positions fall back to the child position itself. Otherwise the id is
			// MenuItem2.id, which is -1 for entries made from a title and image.
			return (item.children != null && item.children.size() > childPosition) ?  ((MenuItem2) item.children.get(childPosition)).id : childPosition;
		}
		return childPosition;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		if (items.size() > groupPosition) {
			MenuItem2 item = ((MenuItem2)items.get(groupPosition));
			return item.children != null && item.children.size() > 0 ? item.children.size() : 0;
		}
		return 0;
	}

	@Override
	public int getGroupCount() {
		return items.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return items.size() > groupPosition ? ((MenuItem2)items.get(groupPosition)).id : groupPosition; 		
	}

	@Override
	public Object getGroup(int groupPosition) {
		return items.get(groupPosition);
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	/**
	 * Inflates the layout for entry.layoutType and records that type in holder.position, which the
	 * view getters compare to decide reuse. Only the widgets the chosen layout has are looked up.
	 * The rest stay null in the holder, and bindRowView skips them.
	 */
	private View createRowView(MenuItem2 entry) {
		View v = null;
		ViewHolder holder = new ViewHolder(entry);
		holder.position = entry.layoutType;
		switch (entry.layoutType) {
			case 0:
				// label only
				v = inflater.inflate(R.layout.list_item_text, null);			
				break;
			case 1:
				// label at right to icon				
				v = inflater.inflate(R.layout.list_item_icon_text, null);
				holder.iconView = (ImageView) v.findViewById(R.id.icon);
				break;
			case 2:
				// label at right to icon, second text at right to label				
				v = inflater.inflate(R.layout.list_item_icon_text_text, null);
				holder.iconView = (ImageView) v.findViewById(R.id.icon);
				holder.subtitleView = (TextView) v.findViewById(R.id.text2);
				break;
			case 4:
				// label at left to second icon
				v = inflater.inflate(R.layout.list_item_icon_text_icon, null);							
				holder.iconView = (ImageView) v.findViewById(R.id.icon);	
				holder.badgeView = (ImageView) v.findViewById(R.id.icon2);
				break;			
			case 5:
				// label at left to second icon with second text
				v = inflater.inflate(R.layout.list_item_icon_text_icon_text, null);
				holder.iconView = (ImageView) v.findViewById(R.id.icon);	
				holder.badgeView = (ImageView) v.findViewById(R.id.icon2);
				holder.subtitleView = (TextView) v.findViewById(R.id.text2);				
				break;				
			case 6:				
				// choose between ratingbar and normal text at the right to label
				// check if rating is set						
				if (entry.rating >= 0) {
					v = inflater.inflate(R.layout.list_item_icon_text_text_rat, null);	
					holder.ratingBar = (RatingBar) v.findViewById(R.id.ratingbar);
				}
				else {
					v = inflater.inflate(R.layout.list_item_icon_text_text, null);									
				}	
				holder.iconView = (ImageView) v.findViewById(R.id.icon);
				holder.subtitleView = (TextView) v.findViewById(R.id.text2);
				break;
		}
		
		holder.titleView = (TextView) v.findViewById(R.id.text);
		v.setTag(holder);
		return v;
	}
	
	/**
	 * Rows are recycled, so marking and icon are both set and reset here. This keeps a previous
	 * entry's underline or icon off a reused view.
	 */
	private void bindRowView(MenuItem2 entry, ViewHolder holder, View v) {
		// set optional elements
		if (entry.marked) {
			// A marked row is underlined, along with a lighter color.
			holder.titleView.setTextColor(0xf079a9ff);
			holder.titleView.setPaintFlags(holder.titleView.getPaintFlags()
                    | Paint.UNDERLINE_TEXT_FLAG );
		} else {
			holder.titleView.setTextColor(textColor);
			holder.titleView.setPaintFlags(holder.titleView.getPaintFlags()
                    & (~Paint.UNDERLINE_TEXT_FLAG) );			
		}

		// bindView 
		if (entry.icon != null && holder.iconView != null) {
			holder.iconView.setImageBitmap(entry.icon.bitmap);

			int h = entry.icon.bitmap.getHeight();
			int h2 = (int) holder.titleView.getTextSize();

			if (h > h2) {
				// Pushes the title down by a third of the height gap. Example: a 48 px icon beside
				// 30 px text gives (48 - 30) / 3 = 6 px top padding.
				holder.titleView.setPadding(2, (h - h2) / 3, 2, 2);
			}
		}
		else if (holder.iconView != null) {
			holder.iconView.setImageDrawable(null);
		}

		// The badge shows the second icon, or the platform "more" drawable when the entry only has
		// sub-items. For the drawable, h stays 0, so the padding is left alone.
		if ((entry.secondIcon != null || entry.hasSubItems) && holder.badgeView != null) {	
			int h2 = (int) holder.titleView.getTextSize();
			int h = 0;
			if (entry.secondIcon != null) {
				holder.badgeView.setImageBitmap(entry.secondIcon.bitmap);
				h = entry.secondIcon.bitmap.getHeight();
			} else {
				holder.badgeView.setImageResource(android.R.drawable.ic_menu_more);
			}
		
			if (h > h2) {
				holder.titleView.setPadding(2, (h - h2) / 3, 2, 2);
			}
		}									

		if (entry.subtitle != null && holder.subtitleView != null) {
			holder.subtitleView.setText(entry.subtitle);
			holder.subtitleView.setTextColor(textColor);

			// special handling for ratingbar
			if (holder.ratingBar != null) {
				// A positive rating shows a three-star bar. A rating of zero hides it with
				// INVISIBLE, which keeps its space in the row.
				if (entry.rating > 0) {
					holder.ratingBar.setNumStars(3);
					holder.ratingBar.setRating(entry.rating);
					holder.ratingBar.setVisibility(View.VISIBLE);
				} else { 
					holder.ratingBar.setNumStars(3);
					holder.ratingBar.setVisibility(View.INVISIBLE);				
				}
			}
		} 

		holder.titleView.setText(entry.title);

		holder.index = entry.id;
		holder.entry = entry;
	}

	@Override
	public synchronized View getGroupView(int groupPosition, boolean isExpanded,
			View oldV, ViewGroup parent) {

		ViewHolder holder = null;
		
		if (oldV != null) {
			holder = (ViewHolder) oldV.getTag();					
		}

		MenuItem2 entry = ((MenuItem2)items.get(groupPosition));			

		// Type 6 inflates one of two layouts depending on the rating sign. A holder with a rating
		// bar is reused only for a rating of zero or more, and one without only for a negative
		// rating. Example: a view built for rating 2 and offered for rating -1 fails this test and
		// is rebuilt.
		if (holder == null || holder.position != entry.layoutType
				|| (entry.layoutType == 6 && (holder.ratingBar != null) != (entry.rating >= 0))) {
			oldV = createRowView(entry);
			holder = (ViewHolder) oldV.getTag();
		}

		bindRowView(entry, holder, oldV);
		return oldV;
	}
		
	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
			View oldV, ViewGroup parent) {
		
		ViewHolder holder = null;
		
		if (oldV != null) {
			holder = (ViewHolder) oldV.getTag();					
		}		
		
		MenuItem2 entry = ((MenuItem2)items.get(groupPosition));
		if (entry.children != null) {
			entry = (MenuItem2) entry.children.get(childPosition);
		}
		
		if (holder == null || holder.position != entry.layoutType
				|| (entry.layoutType == 6 && (holder.ratingBar != null) != (entry.rating >= 0))) {
			oldV = createRowView(entry);
			holder = (ViewHolder) oldV.getTag();
			// Indents child rows by half the icon width, or by 16 px without an icon. The indent
			// is set only on new views, so a reused view keeps the one it was built with.
			oldV.setPadding(entry.icon != null ? entry.icon.getImageWidth() / 2 : 16, 0, 0, 0);
		}
		
		bindRowView(entry, holder, oldV);
		
		return oldV;	
	}
}
