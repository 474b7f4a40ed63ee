package unnamed;

import java.io.IOException;

/**
 * A connection that ConnectionFactory opens (the J2ME Connection); close() ends it.
 */
public abstract interface Loadable
{
  public abstract void close()
    throws IOException;
}
