package unnamed;

import java.io.IOException;

/**
 * Something that is loaded on demand and may fail with an IOException.
 */
public abstract interface Loadable
{
  public abstract void load()
    throws IOException;
}
