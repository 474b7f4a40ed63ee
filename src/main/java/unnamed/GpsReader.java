package unnamed;

import java.io.IOException;
import java.io.InputStream;

/**
 * A GpsReader provides a stream of textual GPS data.
 */
public interface GpsReader extends TextSink {
   /**
    * Line-based source of GPS data; close releases the underlying connection.
    */
   void close();

   String readLine() throws IOException;

   boolean isOpen();

   InputStream getInputStream();
}
