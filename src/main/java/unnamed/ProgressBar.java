/*
 * An animated busy indicator: a grey-framed box in which a blue block moves back and forth 6
 * pixels per paint, with an optional "Abbrechen" button and a label. Key 8 sets both the bar's
 * cancelled flag and the shared HttpClient.cancelled flag, then returns to the home screen.
 * elapsedTime reports that flag.
 */
package unnamed;

public class ProgressBar extends Animation {

   static final int cancelWidth = GuiMaster.fontPlainMedium.stringWidth("Abbrechen") + 6;
   int     offset;
   String label;
   boolean movingRight;
   boolean cancelled;
   /**
    * Set once at construction: the Animation background is painted only if the canvas was not
    * animating then.
    */
   private boolean drawBackground = !GuiMaster.getInstance().canvas.isAnimating();

   boolean showCancel;
   int     textY;

   private ProgressBar(int x, int y, int w, int h) {

      // The box is centred on x and starts w/8 above y.
      super(x-w/2, y-w/8, w, h, 100, 1000000, 1, true);
      alive = true;
      flagR = false;
   }

   public ProgressBar(int x, int y, int w, boolean showCancel) {
      // Widths of cancelWidth + 24 or less are raised to cancelWidth + 24. Height is half of the
      // requested w with the button and a quarter without, not a fraction of the adjusted width.
      this(x, y, w- 24 > cancelWidth? w : cancelWidth + 24, showCancel? w/2 : w/4);
      this.showCancel = showCancel;
      int h = GuiMaster.fontPlainMedium.getHeight();
      // With the button, the text is centred in the upper half. A height of 100 and a font height
      // of 20 give textY 15.
      textY = this.showCancel? (height/2-h) / 2 : (height-h) / 2;
   }

   public void setLabel(String label) {
      this.label = label;
   }

   @Override
   public void paint(Graphics g) {
      if (drawBackground) super.paint(g);

      if (GuiMaster.hasBackLightControl) ViewTransform.drawOverlay(g, 0xa0d0d0d0);
      else g.setColor(0xd0d0d0);
      g.fillRoundRect(offsetX, offsetY, width, height, 7, 7);

      if (GuiMaster.hasBackLightControl) ViewTransform.drawOverlay(g, 0xa0ffffff);
      else g.setColor(0xffffff);

      g.fillRoundRect(offsetX+2, offsetY+2, width-4, height-4, 7, 7);
      int w = showCancel?height/2:height;
      // The block bounces between 0 and width minus its side. With width 200 and side 50, it turns
      // back once offset reaches 150.
      if (offset >= width-w) {
         movingRight = false;
      } else
      if (offset <= 0) {
         movingRight = true;
      }
      g.setFont(GuiMaster.fontPlainMedium);
      offset = movingRight? offset + 6 : offset - 6;

      if (showCancel) {
         g.setColor(0xd0d0d0);
         int pad = width-cancelWidth > 1? width-cancelWidth : 0;
         g.fillRoundRect(offsetX + pad/2, offsetY+w, width - pad, w-4, 7, 7);

         ViewTransform.scaleToInt(g, 2);
         g.setColor(0xe0e0e0);
         g.drawRoundRect(offsetX + pad/2, offsetY+w, width - pad, w-4, 7, 7);
         ViewTransform.scaleToInt(g, 1);

         g.setColor(0x0686ff);
         g.drawAnchoredString("Abbrechen", offsetX+width/2, offsetY+w+textY-1, 17);
         g.fillRect(offsetX+offset+2, offsetY+2, w-4, w-4);

         if (label == null) label = "Laden...";

         g.drawAnchoredString(label, offsetX+width/2, offsetY+textY, 17);

      } else {
         g.setColor(0x0686ff);
         g.fillRect(offsetX+offset+2, offsetY+2, height-4, height-4);
      }

      if (label != null) {
         g.setColor(0x808080);
         g.drawAnchoredString(label, offsetX+width/2, offsetY+textY, 17);
      }
   }

   public boolean elapsedTime() {
      return cancelled;
   }

   @Override
   public boolean onKey(int key) {
      boolean handled = true;
      // key 8 cancels the running operation
      if (key == 8) {
         cancelled = true;
         HttpClient.cancelled = true;
         GuiMaster.showScreen(ScreenId.home, false);
         GuiMaster.showWaitDialog(false);
      } else handled = false;
      // Keys other than 8 return false and stay unhandled.
      return handled;
   }
}
