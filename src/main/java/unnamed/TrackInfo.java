/*
 * Holds the semicolon-separated info fields attached to a track point. \n and \x stand for a
 * newline and a semicolon, so values survive the one-line text format. A single field equal to
 * START or END sets flag 1, and a single field starting with #CMD sets flag 2; TrackPoint tests
 * these flags. Construction unescapes a slice of a split array, toString rejoins the values with
 * ';' and escapes each one, and read takes one UTF string from a stream.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public class TrackInfo {
   public int flags = 0;
   public String name;
   public String[] values = null;

   /**
    * Copies source from start up to but not including end, unescaping each entry. If end is below
    * start the array size is negative, which createRange checks before calling.
    */
   public TrackInfo(String[] source, int end, int start) {
      this.values = new String[end - start];

      for(int i = start; i < end; ++i) {
         this.values[i - start] = unescape(source[i]);
      }

      if (this.values.length == 1) {
         if (!this.values[0].equals("START") && !this.values[0].equals("END")) {
            if (this.values[0].startsWith("#CMD")) {
               this.flags |= 2;
            }
         } else {
            this.flags |= 1;
         }
      }

   }

   private static String escape(String text) {
      StringBuffer buffer = new StringBuffer();
      int length = text.length();

      for(int i = 0; i < length; ++i) {
         char chr = text.charAt(i);
         switch(chr) {
         case '\n':
            buffer.append("\\n");
            break;
         case ';':
            buffer.append("\\x");
            break;
         default:
            buffer.append(chr);
         }
      }

      return buffer.toString();
   }

   /**
    * An unknown pair keeps its backslash, so "a\qb" stays as it is while "x\xy" gives "x;y". Empty
    * text gives an empty string, because i stops at 0 and never equals last, which is -1.
    */
   private static String unescape(String text) {
      StringBuffer buffer = new StringBuffer();
      int last = text.length() - 1;
      int i;

      // The last character, unless an escape pair took it, is appended after the loop, so a backslash at the end stays as it is.
      for(i = 0; i < last; ++i) {
         char chr = text.charAt(i);
         if (chr != '\\') {
            buffer.append(chr);
         } else {
            chr = text.charAt(i + 1);
            switch(chr) {
            case 'n':
               buffer.append("\n");
               break;
            case 'x':
               buffer.append(";");
               break;
            default:
               buffer.append('\\');
               buffer.append(chr);
            }

            ++i;
         }
      }

      if (i == last) {
         buffer.append(text.charAt(last));
      }

      return buffer.toString();
   }

   public int getCount() {
      return this.values.length;
   }

   public String getValue(int index) {
      // An index past the end gives null instead of throwing; a negative index still throws.
      return index < this.values.length ? this.values[index] : null;
   }

   public TrackInfo(String[] source, int start) {
      this(source, source.length, start);
   }

   public TrackInfo(String text) {
      this(new String[]{text}, 0);
   }

   @Override
   public String toString() {
      StringBuffer buffer = new StringBuffer();
      int count = this.getCount();

      for(int i = 0; i < count; ++i) {
         if (i != 0) {
            buffer.append(";");
         }

         buffer.append(escape(this.getValue(i)));
      }

      return buffer.toString();
   }

   static TrackInfo create(String[] source, int start) {
      // start may equal source.length, which gives an info with no values.
      return source != null && source.length - start >= 0 ? new TrackInfo(source, start) : null;
   }

   static TrackInfo createRange(String[] source, int end, int start) {
      return source != null && end - start >= 0 ? new TrackInfo(source, end, start) : null;
   }

   static TrackInfo read(DataInputStream stream) throws IOException {
      String text = stream.readUTF();
      // An empty string from the stream gives null, so the point gets no info.
      return text != null && text.length() > 0 ? create(StringUtil.split(text, ';', -1), 0) : null;
   }

   static TrackInfo parse(String text) {
      return new TrackInfo(text);
   }
}
