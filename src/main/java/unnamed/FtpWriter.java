/*
 * Wraps a socket connection's output in a Writer that flushes after every write, so each reply
 * leaves immediately instead of waiting in the OutputStreamWriter's buffer. Each write overload
 * forwards directly to the inner writer rather than through Writer's default routing, so one call
 * means one flush; close closes the inner writer.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

import javax.microedition.io.SocketConnection;

/**
 * Wraps the socket's output stream and flushes it after every write.
 **/
public class FtpWriter extends Writer
{
    private OutputStreamWriter out;
    private FtpServer session;

    public FtpWriter(SocketConnection socket, FtpServer session)
        throws IOException
    {
        // No charset is given, so chars are encoded with the platform default charset.
        out = new OutputStreamWriter(socket.a());
        this.session = session;
    }

    @Override
    public void write(char[] cbuf)
        throws IOException
    {
        out.write(cbuf);
        out.flush();
    }

    @Override
    public void write(char[] cbuf, int offset, int length)
        throws IOException
    {
        out.write(cbuf, offset, length);
        out.flush();
    }

    @Override
    public void write(int c)
        throws IOException
    {
        out.write(c);
        out.flush();
    }

    @Override
    public void write(String str)
        throws IOException
    {
        out.write(str);
        out.flush();
    }

    @Override
    public void write(String str, int offset, int length)
        throws IOException
    {
        out.write(str, offset, length);
        out.flush();
    }

    @Override
    public void close()
        throws IOException
    {
        out.close();
    }

    @Override
    public void flush()
        throws IOException
    {
        out.flush();
    }
}
