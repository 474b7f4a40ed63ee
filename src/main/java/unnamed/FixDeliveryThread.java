/*
 * Background thread that hands GPS fixes to its receiver at a fixed pace. offerFix holds at most
 * one pending fix. After each interval sleep, run delivers it: it updates Orientation when the fix
 * has a position, lets the owner adjust altitude and notify listeners, then frees the slot.
 * stopAndJoin requests the stop and waits, and the loop exits after its current sleep.
 */
package unnamed;

class FixDeliveryThread extends Thread {
   final GpsReceiver2 owner;
   private volatile boolean hasPendingFix = false;
   volatile GpsFix pendingFix = null;
   volatile boolean stopRequested = false;
   private int intervalMs;

   public FixDeliveryThread(GpsReceiver2 owner, int interval) {
      super();
      this.owner = owner;
      this.intervalMs = interval;
   }

   public synchronized void offerFix(GpsFix f) {
      // While a fix is pending, newer fixes are dropped, not queued, so at most one fix is
      // delivered per interval.
      if (!this.hasPendingFix) {
         this.pendingFix = f;
         this.hasPendingFix = true;
      }

   }

   void stopAndJoin() {
      if (this.isAlive()) {
         this.stopRequested = true;

         try {
            this.join();
         } catch (Exception e) {
            ;
         }
      }

   }

   @Override
   public void run() {
      while(!this.stopRequested) {
         try {
            Thread.sleep((long)this.intervalMs);
         } catch (Exception e) {
            ;
         }

         if (this.hasPendingFix) {
            try {
               if (this.pendingFix.hasPosition()) {
                  Orientation.update(this.pendingFix);
               }

               this.owner.adjustAltitude(this.pendingFix);
               this.owner.notifyLocation(this.pendingFix);
            } catch (Exception e) {
               ;
            }

            // Cleared even when delivery threw, so one bad fix cannot block later ones.
            this.hasPendingFix = false;
         }
      }

   }
}
