/*
 * Reads GPX XML through a SAX handler into a Track. Track and route points are appended to the
 * point list and widen the start and end points as a bounding box, while named waypoints go to the
 * segment list. Character data collects in a buffer that is emptied after every closing tag, so
 * each ele, time or name end tag sees the text read since the previous end tag. parse clears both
 * lists first and projects the two bounding points only after the whole stream has been read.
 */
package unnamed;

import java.io.InputStream;
import java.util.Date;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

class GpxParser extends DefaultHandler {
   private boolean inWaypoint;
   private StringBuffer text = null;
   private int segmentCount = 0;
   private Track track;
   private TrackPoint currentPoint = null;

   public void parse(Track track, InputStream stream) {
      this.track = track;
      this.track.getPoints().clear();
      this.track.getSegments().clear();
      XmlParser.parse(stream, this);
      this.track.projectPoint(this.track.getStartPoint());
      this.track.projectPoint(this.track.getEndPoint());
   }

   @Override
   public void startElement(String uri, String localName, String qName, Attributes attributes) {
      if(qName == null || qName.length() == 0) {
         qName = localName;
      }

      if(qName.equals("trkseg") || qName.equals("rte")) {
         this.segmentCount++;
      }

      boolean isWaypoint = qName.equals("wpt");
      if(isWaypoint || qName.equals("trkpt") || qName.equals("rtept")) {
         // Every point starts at altitude 0 until an ele element sets it.
         GeoPoint2 position = new GeoPoint2(Double.valueOf(attributes.getValue("lat")).doubleValue(), Double.valueOf(attributes.getValue("lon")).doubleValue(), 0.0F);
         this.currentPoint = new TrackPoint(position, null, null);
         if(isWaypoint) {
            this.inWaypoint = true;
         }
      }

   }

   @Override
   public void endElement(String uri, String localName, String qName) {
      if(qName == null || qName.length() == 0) {
         qName = localName;
      }

      if(this.currentPoint != null) {
         if(qName.equals("ele")) {
            // Float.valueOf trims surrounding whitespace, so indentation collected before the
            // value does no harm.
            this.currentPoint.setAltitude(Float.valueOf(this.text.toString()).floatValue());
         } else if(qName.equals("time")) {
            // A time that DateUtils cannot parse is skipped, and the point keeps no time.
            Date date = DateUtils.parseDate(this.text.toString());
            if(date != null) {
               this.currentPoint.setTimeMillis(date.getTime());
            }
         } else if(this.inWaypoint && qName.equals("name")) {
            String name = this.text.toString();
            TrackInfo info = new TrackInfo(name.trim());
            this.currentPoint.setInfo(info);
         }

         if(!qName.equals("trkpt") && !qName.equals("rtept")) {
            // A waypoint is kept only if a name element gave it info.
            if(qName.equals("wpt") && this.currentPoint.hasInfo()) {
               this.track.projectPoint(this.currentPoint);
               this.track.getSegments().add(this.currentPoint);
               this.inWaypoint = false;
            }
         } else {
            this.track.projectPoint(this.currentPoint);
            this.track.getPoints().add(this.currentPoint);
            this.track.getStartPoint().expandMin(this.currentPoint);
            this.track.getEndPoint().expandMax(this.currentPoint);
            this.currentPoint = null;
         }
      }

      this.text = new StringBuffer();
   }

   @Override
   public void characters(char[] chars, int start, int length) {
      if(this.text == null) {
         this.text = new StringBuffer();
      }

      this.text.append(new String(chars, start, length));
   }
}
