/*
 * Describes a tour by decoding its file name. The base name between the last slash and the last
 * dot is split on underscores into title, index, length, ascent, height, descent, duration, a
 * packed start coordinate and a check value. The check value is XORed with the first two title
 * characters and stored in flags, and isValid tests its low bit. compareWith orders two summaries
 * by the field that sortMode selects.
 */
package unnamed;

public class TourSummary
{
    public String path;
    public String title;
    public String label;
    public int index;
    public int flags;
    public int duration; // in minutes
    public int height;
    public int length;
    public int sortMode;
    public int ascent;
    public int descent;
    /**
     * The single bit for the tour's index: the name part "4" gives index 3 and mask 8.
     */
    public int mask;
    public GeoPoint2 startPoint;


    public TourSummary(String path,String label)
    {
        parseFileName(path);
        this.path = path;
        this.label = label;
    }

    public TourSummary(String path)
    {
        parseFileName(path);
    }

    /**
     * Runs no parse, so every field keeps its default and title stays null.
     */
    protected TourSummary()
    {
    }

    /**
     * A name with no ninth part leaves flags at 0, so such a tour is never valid.
     */
    public boolean isValid()
    {
        return (flags & 0x1) != 0;
    }

    private int computeMask(int chk)
    {
        // With two or more title characters, XORs the byte values of the first two into chk; a
        // shorter title leaves chk as it is. Example: title "Ab" (65, 98) with chk 34 gives
        // 65^34^98 = 1, which is odd and therefore valid. Characters above 127 become negative
        // through the byte cast.
        return title.length() < 2 ? chk : (byte)title.charAt(0) ^ chk ^ (byte)title.charAt(1);
    }

    private void parseFileName(String url)
    {
        path = url;
        // With a slash but no dot, or with neither, url stays the full path, so the whole string
        // is split.
        int slashPos = path.lastIndexOf('/');
        int dotPos = path.lastIndexOf('.');
        if(slashPos != -1 && dotPos != -1)
            url = path.substring(slashPos + 1,dotPos);
        else
        if(slashPos == -1 && dotPos != -1)
            url = path.substring(0,dotPos);
        // Parts after index 8 are ignored by the switch. A non-numeric part in positions 1 to 6 or
        // 8 throws NumberFormatException out of the constructor.
        String parts[] = StringUtil.split(url,'_',99);
        for(int i = 0; i < parts.length; i++)
        {
            String part = parts[i];
            switch(i)
            {
                case 0: // '\0'
                {
                    StringBuffer buf = new StringBuffer();
                    appendUnescaped(buf,part);
                    title = buf.toString();
                    break;
                }

                case 1: // '\001'
                    // The name stores the index one-based; here it becomes zero-based.
                    index = Integer.parseInt(part)-1;
                    mask = 1 << index;
                    break;

                case 2: // '\002'
                    length = Integer.parseInt(part);
                    break;

                case 3: // '\003'
                    ascent = Integer.parseInt(part);
                    break;

                case 4: // '\004'
                    height = Integer.parseInt(part);
                    break;

                case 5: // '\005'
                    descent = Integer.parseInt(part);
                    break;

                case 6: // '\006'
                    duration = Integer.parseInt(part);
                    break;

                case 7: // '\007'
                {
                    // re-insert the separators of the packed start coordinate
                    StringBuffer pos = new StringBuffer(part);
                    // Example: "113000471500" becomes "11:30:00,47:15:00". A leading minus on
                    // either number moves its separators one place right. The first number must
                    // supply two-digit degrees, minutes and seconds, and the second two-digit
                    // degrees and minutes, or the separators land wrongly; a shorter part makes
                    // insert throw.
                    int cpos = pos.charAt(0) != '-' ? 2 : 3;
                    pos.insert(cpos,':');
                    pos.insert(cpos + 3,':');
                    pos.insert(cpos + 3 + 3,',');
                    cpos += 3 + 3;
                    cpos += pos.charAt(cpos + 1) != '-' ? 3 : 4;
                    pos.insert(cpos,':');
                    pos.insert(cpos + 3,':');
                    startPoint = new GeoPoint2(pos.toString());
                    break;
                }

                case 8: // '\b'
                    // Part 0 must already be parsed, because computeMask reads the title; the loop
                    // visits parts in order, so it is.
                    flags = computeMask(Integer.parseInt(part));
                    break;
            }
        }

    }

    /**
     * A '+' and the character after it stand for one character: A, O, U, a, o, u and s give the
     * umlauts and ß, b gives a space, d a dot, l an underscore and p a plus. Any other follower is
     * appended unchanged. This lets titles contain the underscores and dots that parseFileName
     * uses as separators. Example: "M+unchen+bS+ud" gives "München Süd". A '+' as the last
     * character makes charAt throw.
     */
    public static void appendUnescaped(StringBuffer buf,String text)
    {
        int len = text.length();
        for(int i = 0; i < len; i++)
        {
            char chr = text.charAt(i);
            if(chr == '+')
            {
                char chr2 = text.charAt(++i);
                switch(chr2)
                {
                    case 65: // 'A'
                        buf.append('Ä');
                        break;

                    case 79: // 'O'
                        buf.append('Ö');
                        break;

                    case 85: // 'U'
                        buf.append('Ü');
                        break;

                    case 97: // 'a'
                        buf.append('ä');
                        break;

                    case 98: // 'b'
                        buf.append(' ');
                        break;

                    case 100: // 'd'
                        buf.append('.');
                        break;

                    case 108: // 'l'
                        buf.append('_');
                        break;

                    case 111: // 'o'
                        buf.append('ö');
                        break;

                    case 112: // 'p'
                        buf.append('+');
                        break;

                    case 115: // 's'
                        buf.append('ß');
                        break;

                    case 117: // 'u'
                        buf.append('ü');
                        break;

                    default:
                        buf.append(chr2);
                        break;
                }
            } else
            {
                buf.append(chr);
            }
        }

    }

    public String toString()
    {
        // Minutes are not zero-padded: 125 minutes prints as "2.5".
        return "Dauer(h):"+(duration/60)+"."+(duration%60)+" Höhe(m):"+height;
    }

    public int compareWith(TourSummary sum2)
    {
        int result; 
        // Mode 1 sorts titles ascending. Modes 2 to 4 put larger length, height or ascent first,
        // because this object's value is subtracted from the other's. Any other mode makes all
        // summaries equal, and only this object's sortMode is read.
        switch(sortMode)
        {
            case 1: // '\001'
                result = title.compareTo(sum2.title);
                break;

            case 2: // '\002'
                result = sum2.length - length;
                break;

            case 3: // '\003'
                result = sum2.height - height; 
                break;

            case 4: // '\004'
                result = sum2.ascent - ascent; 
                break;

            default:
                result = 0;
        }
        
        return result;
      
    }
}
