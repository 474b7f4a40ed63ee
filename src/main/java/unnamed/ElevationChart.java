/*
 * Lays out and paints a scrollable elevation profile of a track. The constructor picks the chart
 * size, grid steps and scale from the track's distance and altitude range, and turns either the
 * packed segment keys or the raw points into pixel coordinates. drawChart then paints the grid,
 * axis labels, profile line and an optional position cursor from that cached state.
 * setCursorFraction and setOrigin change only the cursor and origin, so the profile is never
 * recomputed after construction. buildImage paints into an offscreen bitmap, while setOrigin
 * paints straight onto a given Graphics.
 */
package unnamed;

public class ElevationChart implements CursorListener {
   private int topMargin;
   private int textHeight;
   private PathPainter pathShape;
   private int xDivisions;
   private int labelMargin;
   private float pixelsPerMeter;
   /**
    * Pixel x,y pairs of the profile relative to the chart origin; only the first pathCount entries
    * are valid.
    */
   private int[] pathCoords;
   private int yStep;
   private int firstLabel;
   private int yDivisions;
   private int xStep;
   /**
    * Cursor offset in pixels from the left plot edge; 0 hides the cursor.
    */
   private int cursorX;
   private TrackPoint startPoint;
   /**
    * Width actually shown; the chart itself can be two or three times wider and is shifted by
    * scrollX.
    */
   private int drawWidth;
   public int width;
   public int height;
   private int pathCount;
   public int scrollX;
   private String unitLabel;
   public int originX;
   public int originY;
   public int axisColor;
   public int lineColor;

   public ElevationChart(Track track, int x, int y, int requestedWidth, int requestedHeight, int visibleWidth, String label) {
      this.xDivisions = 6;
      this.yDivisions = 5;
      this.axisColor = 5263440;
      this.lineColor = 255;
      PointList points = track.getPoints();
      this.startPoint = (TrackPoint)points.get(0);
      this.unitLabel = label;
      // A requested width of -1 with a known visible width makes the chart scrollable: tracks over
      // 50 km get three screens and three times the columns, others get two. Otherwise the
      // requested width is also the visible width, so nothing scrolls.
      if(visibleWidth > 0 && requestedWidth == -1) {
         if(track.totalDistance > 50000.0F) {
            this.width = visibleWidth * 3;
            this.xDivisions *= 3;
         } else {
            this.width = visibleWidth * 2;
            this.xDivisions *= 2;
         }
      } else {
         this.width = requestedWidth;
         visibleWidth = requestedWidth;
      }

      this.drawWidth = visibleWidth;
      this.originY = y;
      this.originX = x;
      // With no requested height the chart is half the visible width, e.g. 120 for a 240 pixel
      // view.
      this.height = requestedHeight == -1?visibleWidth / 2:requestedHeight;
      this.labelMargin = GuiMaster.fontPlainSmall.stringWidth("0000") + 3;
      this.textHeight = GuiMaster.fontPlainSmall.getHeight();
      this.topMargin = label == null?0:this.textHeight;
      float minAltitude = track.minPoint.getAltitude();
      float altitudeRange = track.maxPoint.getAltitude() - minAltitude;
      this.xStep = 0;

      // The steps tried are 40000, 20000, 10000, 5000, 2500, 2000, 1000, 500, 250, 200, 100, 50
      // and 25 m, because 1250 and 125 are replaced. The largest step that still gives the wanted
      // column count wins. Example: 30 km with 12 wanted columns gives 7 columns at 5000 and 13 at
      // 2500, so xStep is 2500 and the axis spans 32.5 km.
      for(int step = 40000; step >= 25; step /= 2) {
         if(step == 1250) {
            step = 2000;
         }

         if(step == 125) {
            step = 200;
         }

         int divisions = (int)(track.totalDistance / (float)step) + 1;
         if(divisions >= this.xDivisions) {
            this.xStep = step;
            this.xDivisions = divisions;
            break;
         }
      }

      // If no step fits, the smallest step of 25 m is used with the default column count.
      if(this.xStep == 0) {
         this.xStep = 25;
      }

      this.pixelsPerMeter = (float)(this.width - this.labelMargin) / (float)(this.xDivisions * this.xStep);
      this.yStep = 0;

      // The altitude steps tried are 400, 200, 100, 50, 25, 20, 10, 5, 2 and 1. The first that
      // gives at least five rows wins, and two spare rows are added. Example: a 730 m range gives
      // 1 row at 400, 3 at 200 and 7 at 100, so yStep is 100 with 9 rows covering 900 m.
      for(int step = 400; step > 0; step /= 2) {
         if(step == 12) {
            step = 20;
         }

         int divisions = (int)altitudeRange / step;
         if(divisions >= this.yDivisions) {
            this.yStep = step;
            this.yDivisions = divisions + 2;
            break;
         }
      }

      // If no step fits, for example on a flat track, the smallest step of 1 is used.
      if(this.yStep == 0) {
         this.yStep = 1;
         this.yDivisions += 2;
      }

      float pixelsPerAltitude = (float)(this.height - this.topMargin) / (float)(this.yStep * this.yDivisions);
      // Both round the minimum altitude down to a multiple of yStep, e.g. 1234 m with step 100
      // gives 1200. firstLabel is the bottom label, and baseAltitude is the altitude drawn on the
      // bottom edge.
      this.firstLabel = (int)(minAltitude / (float)this.yStep) * this.yStep;
      float baseAltitude = minAltitude - minAltitude % (float)this.yStep;
      int keyCount = track.segmentKeys.size();
      int bottom = this.height;
      if(keyCount > 0) {
         this.pathCoords = new int[keyCount * 2];
         int coordIndex = 0;

         for(int i = 0; i < keyCount; ++i) {
            // low 17 bits: distance / 4, upper bits: altitude
            int key = ((Integer)track.segmentKeys.get(i)).intValue();
            // Distance is stored in units of 4 m, so it is multiplied by 4 before scaling; low
            // bits of 2500 mean 10000 m.
            this.pathCoords[coordIndex] = (int)((float)((key & 131071) * 4) * this.pixelsPerMeter) + this.labelMargin;
            this.pathCoords[coordIndex + 1] = bottom - (int)(((float)(key >> 17) - baseAltitude) * pixelsPerAltitude);
            this.pathCount += 2;
            coordIndex += 2;
         }
      } else {
         int pointCount = points.size();
         this.pathCoords = new int[pointCount * 2];
         int lastX = -1;
         int coordIndex = 0;
         float distance = 0.0F;
         TrackPoint previous = this.startPoint;

         for(int i = 0; i < pointCount; ++i) {
            TrackPoint point = (TrackPoint)points.get(i);
            distance += (float)point.distanceTo(previous);
            int pointX = (int)(distance * this.pixelsPerMeter) + this.labelMargin;
            // Only points that move right by at least one pixel are stored, packed at the front
            // of the array, and pathCount counts the points that were kept.
            if(pointX > lastX) {
               this.pathCoords[coordIndex] = pointX;
               this.pathCoords[coordIndex + 1] = bottom - (int)((float)(point.getAltitude() - baseAltitude) * pixelsPerAltitude);
               this.pathCount += 2;
               lastX = pointX;
               coordIndex += 2;
            }

            previous = point;
         }
      }

   }

   @Override
   public void setCursorFraction(float distance) {
      // The argument is treated as metres along the track. A position inside the axis becomes a
      // pixel offset, e.g. 10000 m at 0.014 px/m gives 140. A position of 0 or less, or at or
      // beyond the axis end, hides the cursor.
      if(this.xDivisions * this.xStep > distance && distance > 0.0F) {
         this.cursorX = (int)(this.pixelsPerMeter * distance);
      } else {
         this.cursorX = 0;
      }

   }

   public BitmapImage buildImage() {
      // The bitmap reserves the top margin twice in its height. The translation makes drawing at
      // originX/originY land at the bitmap's top left corner.
      BitmapImage image = BitmapImage.create(this.width, this.height + this.topMargin * 2);
      Graphics graphics = image.getCanvas();
      graphics.translate(-this.originX, -this.originY);
      this.drawChart(graphics);
      return image;
   }

   public int getWidth() {
      return this.width;
   }

   public int getHeight() {
      return this.height + this.topMargin;
   }

   public void setOrigin(int x, int y, Graphics graphics) {
      this.originX = x;
      this.originY = y;
      this.drawChart(graphics);
   }

   public void drawChart(Graphics graphics) {
      // Height of one altitude row; if the plot area is shorter than the row count, nothing is
      // painted. Example: 108 plot pixels over 9 rows give 12.
      int rowHeight = (this.height - this.topMargin) / this.yDivisions;
      if(rowHeight != 0) {
         int bottom = this.originY + this.height;
         int right = this.originX + this.width;
         int left = this.originX + this.labelMargin;
         int top = this.originY + this.topMargin;
         graphics.setFont(GuiMaster.fontPlainSmall);
         graphics.setColor(this.lineColor);
         int gridRight;
         // Captions appear only when the constructor reserved a top strip. When drawWidth is less
         // than the chart's right edge, the km caption, the centred label and the horizontal grid
         // lines end at drawWidth past the origin.
         if(this.topMargin > 0) {
            graphics.drawAnchoredString(" m", this.originX + 1, this.originY, 20);
            if(this.drawWidth < right) {
               gridRight = this.drawWidth + this.originX;
               graphics.drawAnchoredString("km", gridRight, this.originY, 24);
               if(this.unitLabel != null) {
                  graphics.drawAnchoredString(this.unitLabel, gridRight / 2, this.originY, 17);
               }
            } else {
               graphics.drawAnchoredString("km", right, this.originY, 24);
               if(this.unitLabel != null) {
                  graphics.drawAnchoredString(this.unitLabel, right / 2, this.originY, 17);
               }

               gridRight = right;
            }
         } else {
            gridRight = right;
         }

         graphics.setColor(13684944);
         int lineY = top;

         for(int i = 0; i < this.yDivisions; ++i) {
            graphics.drawLine(left, lineY, gridRight, lineY);
            lineY += rowHeight;
         }

         // The number of rows that one label needs picks the labelling: 0 labels every row, 1
         // every second row, 2 labels top, middle and bottom, and more labels only top and bottom.
         // Example: 12 px text over 12 px rows gives 16 / 12 = 1. Labels count down from
         // firstLabel plus the full range, 1200 + 900 = 2100 in the earlier example.
         int labelSpacing = (this.textHeight + 4) / rowHeight;
         graphics.setColor(this.axisColor);
         int altitudeLabel = this.yStep * this.yDivisions;
         int labelY;
         switch(labelSpacing) {
         case 0:
            for(labelY = top; labelY < bottom; labelY += rowHeight * 1) {
               graphics.drawAnchoredString("" + (this.firstLabel + altitudeLabel), this.originX + 1, labelY, 20);
               altitudeLabel -= this.yStep * 1;
            }
            break;
         case 1:
            for(labelY = top; labelY < bottom; labelY += rowHeight * 2) {
               graphics.drawAnchoredString("" + (this.firstLabel + altitudeLabel), this.originX + 1, labelY, 20);
               altitudeLabel -= this.yStep * 2;
            }
            break;
         case 2:
            graphics.drawAnchoredString("" + (altitudeLabel / 2 + this.firstLabel), this.originX + 1, (this.height - this.topMargin) / 2 + top, 20);
            graphics.drawAnchoredString("" + (altitudeLabel + this.firstLabel), this.originX + 1, top, 20);
            graphics.drawAnchoredString("" + this.firstLabel, this.originX + 1, bottom, 20);
            break;
         default:
            graphics.drawAnchoredString("" + (altitudeLabel + this.firstLabel), this.originX + 1, top, 20);
            graphics.drawAnchoredString("" + this.firstLabel, this.originX + 1, bottom, 20);
         }

         int clipX = graphics.getClipX();
         int clipY = graphics.getClipY();
         int clipWidth = graphics.getClipWidth();
         int clipHeight = graphics.getClipHeight();
         Renderer renderer = graphics instanceof Renderer?(Renderer)graphics:null;
         if(renderer != null) {
            renderer.begin();
         }

         // The grid, profile, distance labels and cursor are clipped to the visible width and
         // shifted by scrollX. The altitude labels and both axes stay fixed.
         graphics.setClip(left, top, this.drawWidth - this.labelMargin, bottom - top);
         graphics.translate(-this.scrollX, 0);
         float distanceLabel = 0.0F;
         int columnWidth = (this.width - this.labelMargin) / this.xDivisions;
         graphics.setColor(13684944);

         for(int columnX = left; columnX < right; columnX += columnWidth) {
            graphics.drawLine(columnX, top, columnX, bottom);
         }

         graphics.setColor(this.lineColor);
         if(ViewTransform.isEnabled()) {
            if(this.pathShape == null) {
               this.pathShape = new PathPainter();
            } else {
               this.pathShape.reset();
            }

            // Reads only the stored coordinates.
            this.pathShape.startPath(this.pathCoords[0] + this.originX, this.pathCoords[1] + this.originY);

            for(int i = 0; i < this.pathCount - 1; i += 2) {
               this.pathShape.lineTo(this.pathCoords[i] + this.originX, this.pathCoords[i + 1] + this.originY);
            }

            ViewTransform.scaleToInt(graphics, 3);
            this.pathShape.applyEffect(1, graphics);
            this.pathShape.drawTo(graphics);
            this.pathShape.applyEffect(0, graphics);
            ViewTransform.scaleToInt(graphics, 1);
         } else {
            for(int i = 0; i < this.pathCount - 4; i += 2) {
               int x1 = this.originX + this.pathCoords[i];
               int y1 = this.originY + this.pathCoords[i + 1];
               int x2 = this.originX + this.pathCoords[i + 2];
               int y2 = this.originY + this.pathCoords[i + 3];
               ViewTransform.drawLineWidth(graphics, x1, y1, x2, y2, 3);
            }
         }

         graphics.translate(this.scrollX, 0);
         if(renderer != null) {
            renderer.end();
            renderer.begin();
         }

         // The clip now reaches two text heights below the plot, so the distance labels under the
         // bottom line show.
         graphics.setClip(left, top, this.drawWidth - this.labelMargin, this.height + top + this.textHeight * 2);
         graphics.translate(-this.scrollX, 0);
         // As with altitude, the label width against the column width picks every column, every
         // second column, or only the start and end. Distances print in kilometres as floats, e.g.
         // 2500 m gives 2.5.
         int distanceSpacing = (this.labelMargin + 4) / columnWidth;
         graphics.setColor(this.axisColor);
         int labelX;
         switch(distanceSpacing) {
         case 0:
            float distance = 0.0F;

            for(labelX = left; labelX < right; labelX += columnWidth * 1) {
               graphics.drawAnchoredString("" + distance / 1000.0F, labelX, bottom + 3, 20);
               distance += (float)(this.xStep * 1);
            }
            break;
         case 1:
            for(labelX = left; labelX < right; labelX += columnWidth * 2) {
               graphics.drawAnchoredString("" + distanceLabel / 1000.0F, labelX, bottom + 3, 20);
               distanceLabel += (float)(this.xStep * 2);
            }
            break;
         default:
            graphics.drawAnchoredString("0", left, bottom + 3, 20);
            graphics.drawAnchoredString("" + (float)(this.xStep * this.xDivisions) / 1000.0F, this.originX - this.labelMargin + this.xDivisions * columnWidth, bottom + 3, 20);
         }

         if(this.cursorX > 0) {
            graphics.setColor(16711680);
            graphics.drawAnchoredString("POS.", this.cursorX + left + 1, bottom - 2, 68);
            ViewTransform.drawLineWidth(graphics, this.cursorX + left, top, this.cursorX + left, bottom, 2);
         }

         graphics.translate(this.scrollX, 0);
         // Translation and clip are restored first, so the two axes drawn next do not scroll.
         graphics.setClip(clipX, clipY, clipWidth, clipHeight);
         graphics.setColor(13684944);
         if(renderer != null) {
            renderer.end();
         }

         ViewTransform.drawLineWidth(graphics, left, bottom, gridRight, bottom, 3);
         ViewTransform.drawLineWidth(graphics, left, top, left, bottom, 3);
      }
   }
}
