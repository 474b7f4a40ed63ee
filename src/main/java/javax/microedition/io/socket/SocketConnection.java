/*
 * Wraps a java.net.Socket as a stream connection. One constructor connects to host and port at
 * once, another adopts an existing socket, and the streams and local address come straight from
 * that socket.
 */
package javax.microedition.io.socket;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public class SocketConnection implements javax.microedition.io.SocketConnection {
  /**
   * Left null by the no-argument constructor until a caller assigns it.
   */
  public Socket socket;

  public SocketConnection() {}

  public SocketConnection(String host, int port) {
    try {
      socket = new Socket(host, port);
      // Reads on the streams give up after 6000 ms with SocketTimeoutException instead of blocking
      // forever.
      socket.setSoTimeout(6000);
    } catch (Throwable e) {
      // Failures such as UnknownHostException or a refused connection propagate unchecked through
      // rethrow.
      throw rethrow(e);
    }
  }

  public SocketConnection(Socket sock) {
    socket = sock;
  }

  @Override
  public String getLocalAddress() throws IOException {
    if (socket != null && !socket.isClosed())
      return socket.getLocalAddress().getHostAddress();
    else
      throw new IOException();
  }

  @Override
  public void close() throws IOException {
    socket.close();
  }

  @Override
  public InputStream openInputStream() throws IOException {
    return socket.getInputStream();
  }

  @Override
  public DataInputStream openDataInputStream() throws IOException {
    return new DataInputStream(openInputStream());
  }

  @Override
  public OutputStream openOutputStream() throws IOException {
    return socket.getOutputStream();
  }

  // Rethrows a checked exception without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
