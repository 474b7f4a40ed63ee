package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

/**
 * Use this class to read from an input stream of an unknown encoding.
 * You should use a {@link java.io.InputStreamReader} if you know the encoding
 * for the input stream.
 */
class ByteStreamReader extends Reader {
    /**
     * The input stream.
     */
    private InputStream stream;

    /**
     * A buffer
     */
    private byte[] buffer = new byte[2048];

    /**
     * Constructor.
     * @param stream The stream to read from
     */
    public ByteStreamReader(InputStream stream) {
        this.stream = stream;
    }

    /**
     * Read a single byte from the stream.
     *
     * @return The byte read, or -1 at the end of the stream.
     * @throws IOException Error reading from stream
     */
    @Override
    public int read() throws IOException {
        // Returns the raw byte as 0 to 255, or -1 at end of stream. No charset decoding is done.
        return stream.read();
    }

    /**
     * Read a clump of bytes from the stream.
     *
     * @param data An array of chars to store the bytes
     * @return The number of bytes read from the stream.
     * @throws IOException Error reading from the stream.
     */
    @Override
    public int read(char[] data) throws IOException {
        return read(data, 0, data.length);
    }

    /**
     * Read a clump of bytes from the stream.
     */
    @Override
    public int read(char[] data,
                    int offset,
                    int length)
        throws IOException {
        // Resize the buffer if needed
        if (buffer.length < data.length) {
            // The buffer only ever grows. It is sized to the whole data array so that any length
            // that fits in data also fits here.
            buffer = new byte[data.length];
        }

        // Read from the stream
        int count = stream.read(buffer, 0, length);

        // Convert the bytes to chars
        for (int i = 0; i < count; i++) {
            // Each byte becomes one char from 0 to 255. When count is -1 at end of stream, the
            // loop does not run and -1 is returned.
            data[offset + i] = (char)(buffer[i] & 0xFF);
        }

        // Return the number of bytes read
        return count;
    }

    @Override
    public long skip(long count) throws IOException {
        return stream.skip(count);
    }

    @Override
    public boolean ready() throws IOException {
        // True only when bytes can be read without blocking; a stream still open but idle reports
        // false.
        return stream.available() > 0;
    }

    @Override
    public void close() throws IOException {
        stream.close();
    }

    @Override
    public void mark(int readAheadLimit) {
        stream.mark(readAheadLimit);
    }

    @Override
    public void reset() throws IOException {
        stream.reset();
    }

    @Override
    public boolean markSupported() {
        return stream.markSupported();
    }
}
