/*
 * A named source that creates a new GpsReader and may fail with an IOException.
 */
package unnamed;

import java.io.IOException;

public interface ReaderFactory {
   String getName();

   GpsReader createReader2() throws IOException;
}
