/*
 * Declares panel display controls: scale, timed text with optional priority, center, linked map
 * panel, visibility, labels, mode, interactivity, refresh and close.
 */
package unnamed;

public interface Panel {
   void setScale(float pitch);

   void showText(String text, int durationMs);

   void showTextFlagged(String text, int durationMs, boolean highPriority);

   void setCenter(GeoPoint2 center);

   void setMapPanel(MapPanel mapPanel, boolean link);

   void setVisible(boolean b);

   String[] getLabels(int pos);

   void setMode(int mode);

   void setInteractive(boolean interactive);

   void refresh();

   boolean isActive();

   void close();

}
