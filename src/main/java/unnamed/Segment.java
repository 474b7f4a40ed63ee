package unnamed;

/** a segment of text with a start index and a count
*/
public class Segment implements CharSequence {

    /**
     * Segment reports the whole text: length, charAt and toString ignore index and count.
     */
    String text;
    public int index;
    int count;

    /** an optional label */
    String label;

    /**
     * index and count are only stored, never checked against the text.
     */
    public Segment(String text, int index, int count) {
        this.text = text;
        this.index = index;
        this.count = count;
    }

    public Segment(String text, String label, int index, int count) {
        this(text, index, count);
        this.label = label;
    }

    /** the command type (index): 2 back, 3 cancel, 4 ok, 7 exit, 8 item */
    public int a() {
        return index;
    }

    public int getIndex() {
        return index;
    }

    public String getText() {
        return text;
    }

    public String getLabel() {
        return label;
    }

    public int getCount() {
        return count;
    }

    public String toString() {
        return text;
    }

    /* (non-Javadoc)
     * @see java.lang.CharSequence#subSequence(int, int)
     */
    public CharSequence subSequence(int start, int end) {
        // start and end refer to the whole text, not to the segment range.
        return text.subSequence(start, end);
    }

    /* (non-Javadoc)
     * @see java.lang.CharSequence#charAt(int)
     */
    public char charAt(int index) {
        return text.charAt(index);
    }

    /* (non-Javadoc)
     * @see java.lang.CharSequence#length()
     */
    public int length() {
        return text.length();
    }
}
