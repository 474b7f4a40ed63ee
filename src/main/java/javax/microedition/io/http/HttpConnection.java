/*
 * Wraps java.net.HttpURLConnection as a MIDP-style HTTP connection. open creates the underlying
 * connection and returns this object as a Loadable. Request method and headers must be set before
 * the first call that connects, because getResponseCode, getHeaderFieldInt and both stream openers
 * mark the connection as connected, after which setRequestProperty throws IOException. Once close
 * has cleared the connection, most methods throw IOException.
 */
package javax.microedition.io.http;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import unnamed.Loadable;

public class HttpConnection implements javax.microedition.io.HttpConnection {
  /**
   * Returned by isNetworkAvailable; while it is false, open fails with an IOException reading "No
   * network".
   */
  protected static boolean networkUp = true;
  protected HttpURLConnection connection;
  protected boolean connected = false;

  public Loadable open(String url, int mode, boolean timeouts) {
    try {
      // Disables HTTP keep-alive for the whole process, so each request uses a fresh socket
      // instead of a pooled one.
      System.setProperty("http.keepAlive", "false");

      if (isNetworkAvailable()) {
        URL urlObj = null;
        try {
          urlObj = new URL(url);
        } catch (MalformedURLException e) {
          // Turns a malformed URL into an IOException so callers see one failure type.
          throw new IOException(e.toString());
        }

        connection = (HttpURLConnection) urlObj.openConnection();
        if (timeouts) {
          // Values are in milliseconds: 16 s to connect and 10 s for each blocking read; without
          // timeouts the platform defaults apply.
          connection.setConnectTimeout(16000);
          connection.setReadTimeout(10000);
        }
        connection.setDefaultUseCaches(false);
      } else {
        throw new IOException("No network");
      }

      return this;
    } catch (Throwable e) {
      // Checked exceptions leave open undeclared through rethrow, so callers get the original
      // IOException itself rather than a wrapper.
      throw rethrow(e);
    }
  }

  @Override
  public void close() {
    if (connection != null) {
      connection.disconnect();
      connection = null;
    }
  }

  @Override
  public void setRequestMethod(String method) throws IOException {
    if (connection != null) {
      // Only POST changes the connection: it enables a request body and chunked streaming with the
      // default chunk size (0), so the body needs no known length; any other method leaves the
      // default GET.
      if (method.equals("POST")) {
        connection.setDoOutput(true);
        connection.setChunkedStreamingMode(0);
      }
    } else {
      throw new IOException();
    }
  }

  @Override
  public void setRequestProperty(String name, String value) throws IOException {
    if (connection != null && !connected) {
      connection.setRequestProperty(name, value);
    } else {
      throw new IOException();
    }
  }

  @Override
  public int getResponseCode() throws IOException {
    if (connection != null) {
      if (!connected) {
        // Connects lazily on first use, and the flag keeps later calls from connecting again.
        connection.connect();
        connected = true;
      }

      return connection.getResponseCode();
    } else {
      throw new IOException();
    }
  }

  public int getHeaderFieldInt(String name, int defaultValue)
    throws IOException {
    if (connection != null) {
      if (!connected) {
        connection.connect();
        connected = true;
      }

      return connection.getHeaderFieldInt(name, defaultValue);
    } else {
      throw new IOException();
    }
  }

  @Override
  public InputStream openInputStream() throws IOException {
    if (connection != null) {
      // Counts as sending the request, so no further headers are accepted.
      connected = true;
      return new BufferedInputStream(connection.getInputStream());
    } else {
      throw new IOException();
    }
  }

  @Override
  public DataInputStream openDataInputStream() throws IOException {
    return new DataInputStream(openInputStream());
  }

  @Override
  public OutputStream openOutputStream() throws IOException {
    if (connection != null) {
      connected = true;
      return connection.getOutputStream();
    } else {
      throw new IOException();
    }
  }

  @Override
  public long getLength() {
    long len = -1;
    try {
      // Gives -1 when the header is missing or not an int, or when the lookup throws, for example
      // after close.
      len = getHeaderFieldInt("content-length", -1);
    } catch (IOException e) {
    }
    return len;
  }

  public static boolean isNetworkAvailable() {
    return networkUp;
  }

  // Rethrows a checked exception without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    // T is inferred as RuntimeException at the call site, so no throws clause is needed while the
    // checked exception is thrown unchanged; the return type only lets callers write throw
    // rethrow(e).
    throw (T) thrown;
  }
}
