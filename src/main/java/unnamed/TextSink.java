/*
 * Takes text strings, may throw IOException, and redeclares toString.
 */
package unnamed;

import java.io.IOException;

public interface TextSink{
  public void accept(String text) throws IOException;

  public String toString();
}
