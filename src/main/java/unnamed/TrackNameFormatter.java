/*
 * Handles track file names of the form name#detail#detail#detail.ext. translate drops the detail
 * part, normalize turns it into a labelled summary, and translateWith copies one name's detail
 * part onto another name.
 */
package unnamed;

import java.util.StringTokenizer;

public class TrackNameFormatter implements StringResolver {
   @Override
   public String translate(String name) {
      if(name == null) {
         name = "";
      } else {
         int hashIndex = name.indexOf(35);
         int dotIndex = name.lastIndexOf(46);
         if(hashIndex != -1 && dotIndex != -1) {
            // Example: tour#12#800#2h.trk becomes tour.trk. Names lacking either '#' or '.' stay
            // unchanged, and null becomes empty.
            name = name.substring(0, hashIndex) + name.substring(dotIndex);
         }
      }

      return name;
   }

   @Override
   public String normalize(String name) {
      if(name == null) {
         name = "";
      } else {
         try {
            int hashIndex = name.indexOf(35);
            int dotIndex = name.lastIndexOf(46);
            if(hashIndex == -1 || dotIndex == -1) {
               return "";
            }

            // For tour#12#800#2h.trk, the tokens 12, 800 and 2h give Länge:12 Höhe:800 Dauer:2h.
            // Any exception, such as the dot lying before the hash, is logged and yields an empty
            // string.
            String details = name.substring(hashIndex, dotIndex);
            StringTokenizer tokenizer = new StringTokenizer(details, "#");
            StringBuffer buffer = new StringBuffer();
            int index = 0;

            while(index < 3 && tokenizer.hasMoreTokens()) {
               // Only the first three tokens are read.
               if(index == 0) {
                  buffer.append("L\u00e4nge:");
                  buffer.append(tokenizer.nextToken());
               }

               if(index == 1) {
                  buffer.append(" H\u00f6he:");
                  buffer.append(tokenizer.nextToken());
               }

               if(index == 2) {
                  buffer.append(" Dauer:");
                  buffer.append(tokenizer.nextToken());
               }

               ++index;
            }

            name = buffer.toString();
         } catch (Exception e) {
            AppLog.logErrorWithCause("TrackDetailView.getDetail()" + name, e);
            name = "";
         }
      }

      return name;
   }

   @Override
   public String translateWith(String name, String other) {
      int dotIndex = name.lastIndexOf(46);
      int hashIndex = other.indexOf(35);
      // Keeps this name up to its last dot and appends the other name from its first hash;
      // tour.trk with x#12#800#2h.trk gives tour#12#800#2h.trk.
      return hashIndex != -1 && dotIndex != -1?name.substring(0, dotIndex) + other.substring(hashIndex):name;
   }
}
