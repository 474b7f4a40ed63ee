/*
 * Base for GPS location providers that read fixes from a GpsReader on their own thread. open, also
 * reached through startProvider, gets a ProtocolHandler and a reader from subclass hooks and
 * starts the thread. run repeatedly asks the handler for the next fix and keeps it as the last
 * fix. Fixes with a position or time go to a FixDeliveryThread, which delivers them at an 800 ms
 * pace. After read failures run closes the reader and retries up to four times, one second apart,
 * before stopping. queryState reports 2 while connecting, 1 after a fix and 3 when stopped or
 * failed, and state changes are followed by a null location notification.
 */
package unnamed;

import java.io.IOException;

public abstract class GpsReceiver2 extends LocationProvider implements Runnable {
   GpsReader reader = null;

   ProtocolHandler protocolHandler = null;

   volatile boolean stopped = false;

   /**
    * Created anew by each run of the reader thread.
    */
   FixDeliveryThread watchdog;

   GpsFix lastFix = null;

   Thread thread = null;

   int reconnectTrials = 0;

   /**
    * Stored by open; reconnects in run always use mode 1.
    */
   int readerMode = 0;

   int state = 3;

   public void open(int mode) {
      try {
         this.readerMode = mode;
         synchronized (this) {
            // A second open while the reader thread runs is only logged.
            if (!this.isThreadAlive()) {
               this.setProtocolHandler(this.updateMode());
               GpsReader reader = this.createReaderInternal(mode);
               if (reader != null) {
                  this.state = 2;
                  this.notifyLocation((LocationFix)null);
                  this.startReader(reader);
                  return;
               }

               this.state = 3;
               this.notifyLocation((LocationFix)null);
            } else {
               AppLog.logDeviceError("0026 Schon verbunden!");
            }

         }
      } catch (Exception e) {
         this.state = 3;
         this.notifyLocation((LocationFix)null);
         AppLog.logErrorWithCause("Open Reader failed!", e);
         // After state 3 is reported, the exception is passed on to the caller.
         throw e;
      }
   }

   @Override
   protected int queryState() {
      return this.state;
   }

   @Override
   protected void startProvider(int mode) {
      if (!this.isThreadAlive()) {
         this.open(mode);
      }

   }

   @Override
   public LocationFix getLastLocation() {
      synchronized (this.getClass()) {
         return this.lastFix;
      }
   }

   protected ProtocolHandler updateMode() {
      // Both hooks must be overridden; by default they throw LocalizedException unchecked, so open
      // fails.
      throw sneakyThrow(new LocalizedException("0027 createProtocolHandler() - not implemented"));
   }

   protected GpsReader createReader(int mode) {
      throw sneakyThrow(new LocalizedException("0027 createProtocolHandler() - not implemented"));
   }

   /**
    * Gives a new reader to the current handler; if that fails, the reader is closed and the
    * exception passed on. A null from createReader is returned as is.
    */
   private GpsReader createReaderInternal(int mode) {
      GpsReader reader = this.createReader(mode);
      if (reader != null) {
         try {
            if (this.protocolHandler != null) {
               this.protocolHandler.setReader(reader);
            }
         } catch (Exception e) {
            AppLog.logErrorWithCause("createReaderInternal", e);
            if (reader != null) {
               reader.close();
            }

            throw e;
         }
      }

      return reader;
   }

   protected void startReader(GpsReader reader) {
      // Clearing stopped here lets a receiver that was stopped before run again.
      this.stopped = false;
      if (reader == null) {
         AppLog.logError("start reader==0");
      } else if (this.protocolHandler == null) {
         AppLog.logError("mProtocolHandler==0");
      } else if (this.isThreadAlive()) {
         AppLog.logError("start - Thread was already started!");
         throw new RuntimeException("0028 Thread was already started!");
      } else {
         this.setReader(reader);
         this.thread = new Thread(this, "GpsReceiverBase");
         this.thread.start();
      }
   }

   /**
    * Closes and drops the current reader, only logging close errors; reader is null afterwards
    * either way.
    */
   private void notifyStatusListeners() {
      if (this.reader != null) {
         try {
            this.reader.close();
         } catch (Exception e) {
            AppLog.logErrorWithCause("Closing Reader failed!", e);
         }

         this.reader = null;
      }

   }

   /**
    * Stops the watchdog first so it delivers no more fixes, then sets stopped, closes the reader
    * and joins the reader thread, which exits at its next loop check.
    */
   @Override
   protected void stopProvider() {
      // Repeated calls do nothing until startReader clears stopped again.
      if (!this.stopped) {
         try {
            if (this.watchdog != null) {
               this.watchdog.stopAndJoin();
            }

            this.stopped = true;
            this.notifyStatusListeners();
            if (this.isThreadAlive()) {
               this.thread.join();
            }
         } catch (Exception e) {
            AppLog.logErrorWithCause("Close Reader failed!", e);
         }

         // Reset even if joining failed, so a later open starts with a new handler and thread.
         this.protocolHandler = null;
         this.thread = null;
         this.state = 3;

         try {
            this.notifyLocation((LocationFix)null);
         } catch (Exception e) {
            AppLog.logErrorWithCause("Close Reader failed!", e);
         }

      }
   }

   protected boolean isThreadAlive() {
      return this.thread != null ? this.thread.isAlive() : false;
   }

   @Override
   public void run() {
      int numIOExceptions = 0;
      int numPEExceptions = 0;
      boolean closeReader = false;
      // The watchdog delivers at most one fix every 800 ms.
      this.watchdog = new FixDeliveryThread(this, 800);
      this.watchdog.start();

      while(!this.stopped) {
         GpsFix fix = null;
         try {
            // Happens after a failed reconnect left reader null; the check below then tries again.
            if (this.reader == null) {
               AppLog.logError("We do not have a reader! reconnect: " + closeReader);
            } else {
               // Returns the next parsed fix; a successful read resets the reconnect count and
               // both error counters.
               fix = this.protocolHandler.openReader();
               this.state = 1;
               this.reconnectTrials = 0;
               numIOExceptions = 0;
               numPEExceptions = 0;
               if (fix.hasPosition() || fix.hasTime()) {
                  this.watchdog.offerFix(fix);
               }

               this.lastFix = fix;
               this.toggleBlink();
               closeReader = false;
               numPEExceptions = 0;
               numIOExceptions = 0;
            }
         } catch (IOException e) {
            closeReader = false;
            this.state = 3;
            this.notifyLocation((LocationFix)null);
            AppLog.logErrorWithCause("IO failed!", e);
            ++numIOExceptions;
            // Always true after the increment, so every IOException leads to a reconnect.
            if (numIOExceptions > 0) {
               closeReader = true;
            }
         } catch (LocalizedException e) {
            // a parser error before a fix was read keeps a pending reconnect
            if (fix != null) {
               closeReader = false;
            }
            AppLog.logErrorWithCause("readGpsInformation failed (parser error)!", e);
            this.state = 3;
            this.notifyLocation((LocationFix)null);
            ++numPEExceptions;
            // A reconnect needs more than 10 parser errors in a row, since a good fix resets the
            // counter.
            if (numPEExceptions > 10) {
               closeReader = true;
            }
         } catch (Exception e) {
            this.state = 3;
            this.notifyLocation((LocationFix)null);
            AppLog.logErrorWithCause("readGpsInformation failed!", e);
            closeReader = true;
         }

         // Trials 1 to 4 each wait 1 s and create a mode-1 reader; a failure leaves reader null
         // and triggers the next trial. reconnectTrials is reset only by a good read, so once it
         // reaches 4 the loop stops.
         if ((closeReader || this.reader == null) && !this.stopped) {
            this.notifyStatusListeners();
            if (this.reconnectTrials < 4) {
               try {
                  Thread.sleep(1000L);
               } catch (Exception e) {
                  ;
               }

               synchronized(this) {
                  ++this.reconnectTrials;
                  AppLog.logInfo("Before reconnect, trial: " + this.reconnectTrials, 30);

                  try {
                     this.reader = this.createReaderInternal(1);
                  } catch (Exception e) {
                     AppLog.logErrorWithCause(StringUtil.format("0029 Verbinden mit dem GPS fehlgeschlagen! Versuche: @\n\nBitte schalten Sie ihr Mobiltelefon aus und wieder ein und starten dann trail@view erneut.", new String[]{"" + this.reconnectTrials}) + "\n\nException:\n", e);
                  }

                  AppLog.logInfo("After reconnect, trial: " + this.reconnectTrials, 30);
                  // Goes back to the loop check and reads from the new reader.
                  continue;
               }
            }

            this.stopped = true;
            AppLog.logDeviceError(StringUtil.format("0029 Verbinden mit dem GPS fehlgeschlagen! Versuche: @\n\nBitte schalten Sie ihr Mobiltelefon aus und wieder ein und starten dann trail@view erneut.", new String[]{"" + this.reconnectTrials}));
         }
      }

      // Final cleanup runs however the loop ended: state 3, reader closed, handler dropped and
      // watchdog stopped.
      this.state = 3;
      this.notifyLocation((LocationFix)null);
      this.stopped = true;
      this.notifyStatusListeners();
      this.protocolHandler = null;
      try {
         this.watchdog.stopAndJoin();
      } catch (Exception e) {
         AppLog.logErrorWithCause("Close Reader failed!", e);
      }
      AppLog.logInfo("GpsReceiverBase - Left Thread!", 30);
   }

   private void setReader(GpsReader r) {
      this.reader = r;
   }

   private void setProtocolHandler(ProtocolHandler protocolHandler) {
      this.protocolHandler = protocolHandler;
   }

   // Throws a checked exception without declaring it.
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      // The declared RuntimeException return type lets callers write throw sneakyThrow(...), so
      // the compiler sees the method end.
      throw (T) thrown;
   }
}
