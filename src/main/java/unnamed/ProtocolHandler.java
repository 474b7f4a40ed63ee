/*
 * Turns GpsReader text into fixes: setReader binds the source, and each openReader call returns
 * the next parsed fix.
 */
package unnamed;

import java.io.IOException;

public interface ProtocolHandler {
   GpsFix openReader() throws IOException, InterruptedException, LocalizedException;

   void setReader(GpsReader reader);
}
