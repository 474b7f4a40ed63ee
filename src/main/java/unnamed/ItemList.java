/*
 * Ordered list of ReaderFactory entries; toStringArray returns their names by position and leaves
 * null where an entry is null.
 */
package unnamed;

import java.util.Vector;

public class ItemList {
	private Vector items = new Vector();
	
	public void add(ReaderFactory item){
		items.addElement(item);
	}
	
	public ReaderFactory get(int index){
		return (ReaderFactory)items.elementAt(index);
	}
	
	public int size(){
		return items.size();
	}
	
	public String[] toStringArray(){
		String names[] = new String[this.size()];
		for (int i = 0; i < this.size(); i++) {
			if(get(i) != null){
				names[i] = get(i).getName();
			}
		}
		return names;
	}

}
