/*
 * Holds one MenuAdapter row, copied from a MenuItem or built from a title and image. It derives
 * layoutType from which texts, icons and sub-items are present. Equality and hash use the title
 * alone.
 */
package unnamed;

import java.util.ArrayList;

/**
 * Entry of a MenuAdapter list.
 */
public class MenuItem2 {
	
	public String title;
	String subtitle;
	
	int rating;
	public boolean marked;

	int id = -1;
	
	BitmapImage icon;
	BitmapImage secondIcon;
	/** the title's font, or null for the layout's */
	FontPaint font;
	int layoutType;
	
	ArrayList children;
	boolean hasSubItems;
	public Segment[] options;
	
	public MenuItem2(MenuItem src) {
		String difficultyText = (src.sortOrder >= 0 ? "Schwierigkeit:" + src.sortOrder + " " : ""); 
		title = src.label;
		subtitle = difficultyText + src.text;
		this.rating = src.priority;
		this.icon = src.icon;
		secondIcon = src.selectedIcon;
		options = src.subItems;
		layoutType = (icon != null) ? 1 : 0;		
		this.id = src.group;

		hasSubItems = src.highlighted || (options != null && options.length > 0);
		

		// String concatenation never yields null, so only an empty subtitle skips this branch. A
		// non-empty subtitle with a second icon or sub-items gives 5. Without them, selectable
		// gives 3; otherwise a rating of zero or more gives 6 and a negative one gives 2. With no
		// subtitle, a second icon or sub-items gives 4.
		if (subtitle != null && subtitle.length() > 0) {					
			if (secondIcon != null || hasSubItems) {
				layoutType = 5;
			} else {				
				if (src.selectable) {
					layoutType = 3;
				} else {
					this.layoutType = rating >= 0 ? 6 : 2;
				}
			}
		} else if (secondIcon != null || hasSubItems) {			
			layoutType = 4;
		}		
	}

	public MenuItem2(String text, BitmapImage img) {
		title = text;
		subtitle = null;
		rating = -1;
		icon = img;
		this.secondIcon = null;
		layoutType = (img != null) ? 1 : 0;
	}

	@Override
	public String toString() {
		return title;
	}

	@Override
	public int hashCode() {
		return title.hashCode();
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof MenuItem2) {
			String t2 = ((MenuItem2) o).title;

			return this.title.equals(t2);
		}

		return false;
	}
}
