/*
 * A point of a track with optional info, a time in whole seconds and a grid position. It can be
 * built from text of the form "lon,lat[,alt[,time]];info…", from a binary stream, or from another
 * point plus info text. In the binary form, flags in the top bits of the two coordinates announce
 * optional altitude, time and info. The queries read the info: a first part starting with "doc="
 * marks a document, TrackInfo's flags mark START/END and #CMD points, and a time of -3 marks a
 * hidden point.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public class TrackPoint extends GeoPoint2 {
   /**
    * A static scratch buffer reused by every text parse; its contents last only until the next
    * split.
    */
   private static String[] parts = new String[5];
   public TrackInfo info = null;
   public int type;
   public int gridX = -1;
   public int gridY = -1;
   /**
    * Whole seconds since the epoch; the value -3 marks a hidden point.
    */
   public long timeSeconds = 0L;

   public TrackPoint() {
      super(0.0D, 0.0D, -1.0F);
   }

   public TrackPoint(DataInputStream stream) throws IOException {
      super(0.0D, 0.0D, -1.0F);
      this.readFrom(stream);
   }

   public TrackPoint(String text, String name) {
      super(true);
      if (text == null) {
         throw new IllegalArgumentException("0101 TrackPoint - str==null");
      } else {
         // One is added to split's result before it serves as the end of the info range.
         int count = StringUtil.split(text, ';', parts);
         ++count;
         if (parts.length <= 0) {
            throw new IllegalArgumentException(StringUtil.format("0102 TrackPoint(\"@\") no part found!", new String[]{text}));
         } else {
            // Part 0 holds the coordinates; parts 1 up to count become the info, named with the
            // given name.
            text = StringUtil.trim(parts[0]);
            if (count > 1) {
               this.info = TrackInfo.createRange(parts, count, 1);
               if (this.info != null) {
                  this.info.name = name;
               }
            }

            // Longitude comes first. Three numbers such as "11.5,47.25,812" set longitude 11.5,
            // latitude 47.25 and altitude 812, and leave the time at 0.
            count = StringUtil.split(text, ',', parts);
            ++count;
            if (count >= 2 && count <= 4) {
               this.setLongitude(MathUtil.parseDouble(parts[0]));
               this.setLatitude(MathUtil.parseDouble(parts[1]));
               // Altitude stays -1 when only two numbers are given.
               this.setAltitude((float)-1);
               if (count > 2) {
                  this.setAltitude(MathUtil.parseFloat(parts[2]));
               }

               if (count > 3) {
                  this.timeSeconds = Long.parseLong(parts[3]);
               }

            } else {
               throw new IllegalArgumentException(StringUtil.format("0103 Trackpoint - \"@\" not a vector with 2-4 dimensions!", new String[]{parts[0]}));
            }
         }
      }
   }

   public TrackPoint(GeoPoint2 point, String infoText, String name, long timeSeconds) {
      super(0.0D, 0.0D, -1.0F);
      // Copies the coordinates, then replaces the time and parses the info; null info text leaves
      // info null.
      this.copyFrom(point);
      this.timeSeconds = timeSeconds;
      this.parseInfo(infoText);
      if (this.info != null) {
         this.info.name = name;
      }

   }

   public TrackPoint(GeoPoint2 point, String infoText, String name) {
      // Stamps the current time, truncated to seconds.
      this(point, infoText, name, System.currentTimeMillis() / 1000L);
   }

   public void parseInfo(String infoText) {
      if (infoText != null) {
         this.info = TrackInfo.create(StringUtil.split(infoText, ';', -1), 0);
      }

   }

   public static TrackPoint ofInfo(String infoText) {
      TrackPoint point = new TrackPoint();
      point.info = TrackInfo.parse(infoText);
      return point;
   }

   /**
    * Two ints are read first. If the second has its top bit set, a short altitude and an int time
    * follow; after those, a UTF info string follows if the first int has its top bit set. Because
    * the top bit is the flag, a coordinate can only hold 0 to Integer.MAX_VALUE. Each int is
    * divided by 5,000,000, so 57500000 reads as 11.5.
    */
   private void readFrom(DataInputStream stream) throws IOException {
      int first = stream.readInt();
      short altitude = -1;
      int second = stream.readInt();
      // the high bit of each coordinate marks optional data that follows
      if ((second & Integer.MIN_VALUE) != 0) {
         altitude = stream.readShort();
         this.timeSeconds = (long)stream.readInt();
         second &= Integer.MAX_VALUE;
      }

      if ((first & Integer.MIN_VALUE) != 0) {
         this.info = TrackInfo.read(stream);
         first &= Integer.MAX_VALUE;
      }

      this.setLongitude((double)first / 5000000.0D);
      this.setLatitude((double)second / 5000000.0D);
      this.setAltitude((float)altitude);
   }

   /**
    * 2 prints longitude and latitude, 3 adds altitude, and any other value also adds the time. Any
    * info follows after ';' in escaped form.
    */
   public String describe(int dimensions) {
      StringBuffer buffer = new StringBuffer();
      switch(dimensions) {
      case 2:
         buffer.append("(" + this.getLongitude() + "," + this.getLatitude() + ")");
         break;
      case 3:
         buffer.append("(" + this.getLongitude() + "," + this.getLatitude() + "," + this.getAltitude() + ")");
         break;
      default:
         buffer.append("(" + this.getLongitude() + "," + this.getLatitude() + "," + this.getAltitude() + "," + this.timeSeconds + ")");
      }

      if (this.info != null) {
         buffer.append(";");
         buffer.append(this.info.toString());
      }

      return buffer.toString();
   }

   public long getTimeMillis() {
      return this.timeSeconds * 1000L;
   }

   public void setTimeMillis(long millis) {
      // Truncates: 1999 ms stores 1 second.
      this.timeSeconds = millis / 1000L;
   }

   public TrackInfo getInfo() {
      return this.info;
   }

   public int getInfoCount() {
      return this.info == null ? 0 : this.info.getCount();
   }

   public String getInfoPart(int index) {
      return this.info == null ? null : this.info.getValue(index);
   }

   public boolean isDocument() {
      String part = this.getInfoPart(0);
      return part != null && part.startsWith("doc=");
   }

   public String getDocName() {
      String part = this.getInfoPart(0);
      return part != null && part.startsWith("doc=") ? part.substring(4) : null;
   }

   /**
    * For a document point, the second part is the description, with a fixed prompt when that part
    * is missing. Otherwise the first part is the description, or null when there is no info.
    */
   public String getDescription() {
      String part = this.getInfoPart(0);
      if (part != null && part.startsWith("doc=")) {
         part = this.getInfoPart(1);
         if (part == null) {
            part = "Für Details [Taste drücken]";
         }
      }

      return part;
   }

   public boolean hasInfo() {
      return this.info != null;
   }

   public boolean isNotStartOrEnd() {
      // Also false when there is no info, so it is not the plain negation of a START/END test.
      return this.info != null && (this.info.flags & 1) == 0;
   }

   public boolean isNotCommand() {
      return this.info != null && (this.info.flags & 2) == 0;
   }

   public boolean hasFlag(int flag) {
      return this.info != null && (this.info.flags & flag) != 0;
   }

   public boolean isCommand() {
      return this.hasFlag(2);
   }

   public boolean isHidden() {
      return this.timeSeconds == -3L;
   }

   public void setHidden(boolean hidden) {
      // setHidden(false) leaves the time unchanged, so a hidden point stays hidden.
      if (hidden) {
         this.timeSeconds = -3L;
      }

   }

   public void setInfo(TrackInfo info) {
      this.info = info;
   }

   public void setGridPos(int x, int y) {
      this.gridX = x;
      this.gridY = y;
   }

   public int gridDistance(TrackPoint other) {
      // Gives the squared grid distance, so thresholds must be squared too; a point whose grid was
      // never set has -1 in both cells.
      return MathUtil.squaredDistance(this.gridX, this.gridY, other.gridX, other.gridY);
   }

   /** The label of the point (its description; info.name is the track's name), else its coordinates. */
   public String getName() {
      String description = this.getDescription();
      return description != null ? description : super.getName();
   }

   /** Points with info (START/END, names, #CMD commands) are kept by the filters. */
   public boolean isMarked() {
      return this.info != null;
   }

   /** A command point starts a new segment, so the track breaks there. */
   public boolean isBreak() {
      return this.isCommand();
   }
}
