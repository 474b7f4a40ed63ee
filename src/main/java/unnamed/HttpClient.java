/*
 * A small HTTP/1.1 client over one kept-alive socket: requests are written by hand, the status
 * line and headers are parsed into a PropertyTable, and the body is read by Content-Length or
 * chunk by chunk. requestWithRetry runs doRequest, which calls sendRequest and then readBody,
 * while requestMulti pipelines several GETs and reads the answers in order. Host, port, socket and
 * its two streams are shared instance state; a host or port change or a disconnect drops the
 * connection, and openInput/openOutput reconnect lazily. The static cancelled flag, set from
 * outside, makes body reads end with an InterruptedException, and the listener receives percentage
 * progress.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.SocketConnection;

public class HttpClient {
    public static HttpClient instance;

    /**
     * Polled by the body read loops; doRequest clears it at the start of each attempt and
     * readFixedBody clears it again when it throws because of it.
     */
    public static boolean cancelled;

    private static String lastMessage;

    /**
     * Appended to the exception message when a response lacks an HTTP/1.x status line.
     */
    static StringBuffer debugLog = new StringBuffer();

    private String host;

    private int port = 8080;

    private String[] requestHeaders = new String[4];

    private String[] responseHeaders = new String[4];


    private SocketConnection socket;
    private DataInputStream input;

    private OutputStream output;

    /**
     * Gets percent values from each readFixedBody call, ending with 100, so chunked bodies report
     * once per chunk.
     */
    private ProgressListener listener;

    /**
     * Makes at most two attempts. HttpStatusException is caught before the generic Exception
     * handler because it is itself an IOException; otherwise server errors would be retried. Any
     * other failure disconnects so the second attempt opens a fresh socket, and if both attempts
     * fail the method returns null instead of throwing.
     */
    public synchronized byte[] requestWithRetry(String url, byte[] data, String[] extraRequetHeaders, RequestContext ctx) throws InterruptedException, HttpStatusException {
        byte[] bytes = null;
        for (int i = 0; i < 2; i++) {
            try {
                bytes = doRequest(url, data, extraRequetHeaders, ctx);
                break;
            } catch (InterruptedException ie) {
                // we don't retry cancelled requests
                // Just disconnect and pass on the InterruptedException.
                disconnect();
                throw ie;
            } catch (HttpStatusException e) {
                // server reported an error status, so don't retry
                throw e;
            } catch (Exception e) {
                disconnect();
            }
        }
        return bytes;
    }

    public void setListener(ProgressListener listener) {
        this.listener = listener;
    }

    public static HttpClient getInstance() {
        if (instance == null) instance = new HttpClient();
        return instance;
    }

    /**
     * Closes the current connection and forgets the instance, so the next getInstance starts with
     * no host and no socket.
     */
    public static void reset() {
        if (instance != null) {
            instance.disconnect();
            instance = null;
        }
        lastMessage = "";
    }

    /**
     * Reads byteCount bytes unless cancelled or the stream stalls; a null stream yields null and a
     * negative count throws. A count of 0 skips the loop and returns an empty array after
     * reporting 100.
     */
    private byte[] readFixedBody(InputStream in, int byteCount) throws IOException, InterruptedException {
        byte[] bytes = null;
        if (in != null) {
            if (byteCount < 0) {
                throw new IOException("Invalid content length: " + byteCount);
            }
            // the buffer grows with the data actually received, up to byteCount
            bytes = new byte[Math.min(byteCount, 8192)];
            // Progress is i / step, roughly percent of byteCount: with byteCount 1000 the step is
            // 10, so 50 received bytes mean progress 5, and a report fires only once progress is
            // at least 5 above the last one reported.
            int step = byteCount / 100;
            if (step <= 0) step = 1;
            int tens = 0;
            // Each read asks for at most a tenth of the body, or 1 byte for very small bodies, so
            // no single read can take the whole body between progress checks.
            int maxReadSize = byteCount / 10;
            if (maxReadSize <= 0) maxReadSize = 1;
            int loops = 0;

            int i = 0;
            while (!cancelled && i < byteCount) {
                if (i == bytes.length) {
                    bytes = growBuffer(bytes, byteCount);
                }
                final int bytesToRead = bytes.length - i;
                int read;
                if (bytesToRead > maxReadSize) {
                    read = in.read(bytes, i, maxReadSize);
                } else {
                    read = in.read(bytes, i, bytesToRead);
                }
                if (read >= 0) {
                    i += read;

                    int progress = i / step;
                    if (progress >= 5 + tens) {
                        tens = progress;
                        if (listener != null) listener.onProgress(tens);
                    }
                } else {
                    throw new EOFException("count err");
                }
                // Stops after 1001 reads that deliver no data; the body is then trimmed to what
                // was read.
                if (read == 0 && ++loops > 1000) {
                    break;
                }
            }
            if (listener != null) listener.onProgress(100);
            // The flag is cleared before throwing so the next request does not start out
            // cancelled.
            if (cancelled) {
                cancelled = false;
                throw new InterruptedException();
            }
            // Only the stall break can leave the buffer shorter than byteCount, since a normal
            // finish means the buffer grew to byteCount; then the first i received bytes are
            // copied out.
            if (bytes.length < byteCount) {
                final byte[] received = new byte[i];
                System.arraycopy(bytes, 0, received, 0, i);
                bytes = received;
            }
        }
        return bytes;
    }

    /**
     * Doubles the buffer but never past limit; a non-positive doubled length from int overflow
     * also falls back to limit. 8192 with limit 10000 gives 10000, with limit 50000 gives 16384.
     */
    private static byte[] growBuffer(byte[] buf, int limit) {
        int newLen = buf.length * 2;
        if (newLen > limit || newLen <= 0) newLen = limit;
        final byte[] grown = new byte[newLen];
        System.arraycopy(buf, 0, grown, 0, buf.length);
        return grown;
    }


    /**
     * Runs one attempt; the one-element array carries Content-Length out of sendRequest, and a
     * fresh context is made when none is given so readBody can still see the response headers.
     */
    private synchronized byte[] doRequest(String url, byte[] data, String[] extraRequestHeaders, RequestContext _ctx) throws Exception {
        cancelled = false;

        final int[] contentLengthRet = new int[1];
        final RequestContext ctx = (_ctx == null) ? new RequestContext() : _ctx;
        final InputStream in = sendRequest(url, data, extraRequestHeaders, contentLengthRet, ctx);
        return readBody(in, contentLengthRet[0], ctx.headers);
    }

    /**
     * Decodes chunks when Transfer-Encoding equals "chunked" ignoring case; otherwise reads
     * exactly contentLength bytes.
     */
    private byte[] readBody(InputStream in, int contentLength, final PropertyTable respHeaders) throws IOException, InterruptedException {
        boolean chunked = false;
        chunked = respHeaders.getOrEmpty("Transfer-Encoding").toLowerCase().equals("chunked");

        // A body with no length and no chunked encoding is read as empty; each chunk size line is
        // hex and a zero size ends the body.
        if (contentLength == 0) {
            if (!chunked) AppLog.logError("Unerwarter Response Content-Length=0 und kein chunked transfer??");
        }

        if (chunked) {
            final ByteArrayOutputStream b = new ByteArrayOutputStream();
            while (!cancelled) {
                String line = readLine(in);
                int size = StringUtil.parseHex(line);
                if (size == 0) {
                    // consume trailer lines up to the empty line that ends the body
                    while (readLine(in).length() > 0) {
                    }
                    break;
                }
                // Each chunk goes through the fixed-length reader, so progress restarts from 0 for
                // every chunk and a cancel inside a chunk surfaces as InterruptedException.
                byte[] chunk = readFixedBody(in, size);
                b.write(chunk, 0, chunk.length);
                if (!cancelled) {
                    // consume newline
                    // It might throw InterruptedException!
                    line = readLine(in);
                }
            }
            return b.toByteArray();
        } else {
            return readFixedBody(in, contentLength);
        }
    }

    /**
     * Sends one request and parses the response head, returning the stream positioned at the body,
     * or null when no connection could be opened. A relative url goes to the host left by earlier
     * calls.
     */
    private synchronized DataInputStream sendRequest(String url, byte[] data, String[] extraHeaders, int[] ret_contentLength, RequestContext ctx) throws Exception {
        if (url.startsWith("http://")) {
            String[] ret = splitUrl(url);
            setHost(ret[0]);
            url = ret[1];
        }

        if (host == null)
            throw new Exception("No Host specified, either pass a fully http url, or specify a server during construction!");

        final OutputStream out = openOutput();
        DataInputStream in = openInput();

        if (out == null || in == null) {
            in = null;
        } else {

            writeRequest(out, host, url, extraHeaders, data);

            final PropertyTable respHeaders = readHeaders(in);
            if (ctx != null) ctx.headers = respHeaders;
            int contentLength = respHeaders.getIntOrZero("Content-Length");

            // writeRequest sends the path as FeedbackUrl; a non-empty echoed value that differs
            // from the requested path makes this response count as someone else's and raises an
            // exception.
            String gotFbUrl = (String) respHeaders.get("FeedbackUrl");
            if (gotFbUrl != null && gotFbUrl.length() > 0 && !url.equals(gotFbUrl))
                throw new Exception("FeedbackUrl check failed: requested URL: \"" + url + "\" got-feedback: \"" + gotFbUrl + "\"!");

            final String resCode = (String) respHeaders.get("responsecode");
            // readHeaders stores the code as a string, so the check is against "200"; any other
            // code, including 204 or 304, throws HttpStatusException.
            if (!resCode.equals(String.valueOf(200))) {
                // skip the remaining content instead of reading it into memory
                in.skip(in.available());
                throw new HttpStatusException(respHeaders.getIntOrZero("responsecode"), "Failed: " + respHeaders.get("responsecode")
                        + " " + respHeaders.get("responseinfo") + " \"" + host + url + "\"");
            }
            if (ret_contentLength == null || ret_contentLength.length != 1)
                throw new Exception("ret_contentLength must not be null and size must be 1!");
            ret_contentLength[0] = contentLength;
        }
        return in;
    }

    /**
     * Sends all requests first on the same connection, then reads the responses in the same order;
     * a url on another host starts a new batch after the earlier responses are read.
     */
    public synchronized HttpResponse[] requestMulti(String[] url) throws Exception {
        // sent is how many leading urls belong to this batch; it stays url.length unless a host
        // change splits the list.
        final HttpResponse[] res = new HttpResponse[url.length];
        int sent = url.length;
        String batchHost = null;
        for (int i = 0; i < url.length; i++) {
            String u = url[i];
            res[i] = new HttpResponse();
            res[i].url = u;
            if (u.startsWith("http://")) {
                String[] ret = splitUrl(u);
                if (batchHost != null && !batchHost.equals(ret[0])) {
                    sent = i;
                    break;
                }
                batchHost = ret[0];
                setHost(ret[0]);
                u = ret[1];
                res[i].url = u;
            }

            if (host == null)
                throw new Exception("No Host specified, either pass a fully http url, or specify a server during construction!");

            final OutputStream out = openOutput();
            if (out == null) return null;
            writeRequest(out, host, u, null, null);
        }
        for (int i = 0; i < sent; i++) {
            final DataInputStream in = openInput();
            if (in == null) return null;

            final HttpResponse r = res[i];
            r.headers = readHeaders(in);
            int contentLength = r.headers.getIntOrZero("Content-Length");

            String gotFbUrl = (String) r.headers.get("FeedbackUrl");
            if (gotFbUrl != null && gotFbUrl.length() > 0 && !r.url.equals(gotFbUrl))
                throw new Exception("Multi - FeedbackUrl check failed: requested URL: \"" + r.url + "\" got-feedback: \"" + gotFbUrl + "\"!");


            final String resCode = (String) r.headers.get("responsecode");
            if (!resCode.equals(String.valueOf(200))) {
                // Disconnects before throwing because answers to later pipelined requests are
                // still unread on the socket.
                disconnect();
                throw new HttpStatusException(r.headers.getIntOrZero("responsecode"), "Failed: " + r.headers.get("responsecode")
                        + " " + r.headers.get("responseinfo") + " \"" + host + r.url + "\"");
            }
            r.body = readBody(in, contentLength, r.headers);
        }
        if (sent < url.length) {
            final String[] rest = new String[url.length - sent];
            System.arraycopy(url, sent, rest, 0, rest.length);
            // The first remaining url has a new host, so setHost closes this connection before the
            // next batch; a null from the recursion is passed up.
            final HttpResponse[] more = requestMulti(rest);
            if (more == null) return null;
            System.arraycopy(more, 0, res, sent, more.length);
        }
        return res;
    }

    /**
     * Close errors are ignored so every resource gets its turn; nulling the fields makes the next
     * openInput or openOutput reconnect.
     */
    public synchronized void disconnect() {
        if (input != null) {
            try {
                input.close();
            } catch (Exception e) {
            }
        }
        if (output != null) {
            try {
                output.close();
            } catch (Exception e) {
            }
        }
        if (socket != null) {
            try {
                socket.d();
            } catch (Exception e) {
            }
        }
        input = null;
        output = null;
        socket = null;
    }

    private DataInputStream openInput() throws IOException {
        if (input == null) {
            connect();
            if (socket != null) input = socket.c();
        }
        return input;
    }

    private OutputStream openOutput() throws IOException {
        if (output == null) {
            connect();
            if (socket != null) output = socket.a();
        }
        return output;
    }

    /**
     * A failure is only logged and socket stays null, which openInput and openOutput turn into a
     * null stream; the next call tries again.
     */
    private synchronized SocketConnection connect() {
        if (socket == null) {
            try {
                socket = (SocketConnection) ConnectionFactory.openConnection("socket://" + host + ":" + port, 3, true);
            } catch (Exception e) {
                AppLog.logErrorWithCause("Socket Err", e);
            }
        }
        return socket;
    }

    /**
     * Splits an optional :port suffix, defaulting to 80; a non-numeric port throws
     * NumberFormatException. "host:8081" gives host "host" and port 8081, and any change
     * disconnects.
     */
    private boolean setHost(String h) {
        int port2 = 80;

        int idx = h.indexOf(":");
        if (idx >= 0) {
            port2 = Integer.valueOf(h.substring(idx + 1)).intValue();
            h = h.substring(0, idx);
        }

        boolean changed = false;
        if (port != port2) {
            port = port2;
            changed = true;
        }
        if (host == null || !host.equals(h)) {
            host = h;
            changed = true;
        }
        if (changed) disconnect();
        return changed;
    }

    private static String[] splitUrl(String url) throws Exception {
        if (!url.startsWith("http://")) throw new Exception("Unkown protcol, must start with http://!");
        int idx = url.indexOf("/", 7);
        if (idx <= 0) throw new Exception("Could not extract host from url \"" + url + "\"");
        return new String[]{url.substring(7, idx).toLowerCase(), url.substring(idx)};
    }

    /**
     * Builds the whole head in one buffer: GET without postData, otherwise POST with
     * Content-Length, caller headers written verbatim, then the fixed headers and the blank line.
     * getBytes() uses the platform default charset, so non-ASCII paths or headers depend on it.
     */
    private static void writeRequest(OutputStream out, String host, String url, String[] headers, byte[] postData) throws IOException {
        final StringBuffer buf = new StringBuffer();
        if (postData == null) {
            buf.append("GET ");
        } else {
            buf.append("POST ");
        }
        buf.append(url).append(" HTTP/1.1\r\n");
        buf.append("Host: ").append(host).append("\r\n");
        if (postData != null) buf.append("Content-Length: ").append(String.valueOf(postData.length)).append("\r\n");
        if (headers != null) {
            for (int i = 0; i < headers.length; i++) {
                buf.append(headers[i]).append("\r\n");
            }
        }


        buf.append("User-agent: apemap").append("\r\n");
        buf.append("Accept: text/html, image/png, image/jpeg, image/gif, */*;q=0.1").append("\r\n");
        buf.append("Connection: ").append("keep-alive").append("\r\n");
        buf.append("FeedbackUrl: ").append(url).append("\r\n"); // compared with the response's FeedbackUrl header
        buf.append("\r\n");

        out.write(buf.toString().getBytes());
        if (postData != null) out.write(postData);
        out.flush();
    }

    /**
     * Reads bytes one at a time as chars without charset decoding and drops CR and LF; only an LF
     * right after a CR ends the line, so a bare LF is skipped and reading goes on. End of stream
     * returns whatever was collected, possibly an empty string.
     */
    private String readLine(InputStream in) throws IOException, InterruptedException {
        final StringBuffer b = new StringBuffer();
        char prev = ' ';

        int maxLineSize = 1000;

        int br;
        while ((br = in.read()) >= 0) {
            final char cur = (char) br;
            if (cur != '\n' && cur != '\r') b.append(cur);
            if (cur == '\n') {
                if (prev == '\r') break;
            }
            // give up on overly long lines
            if (maxLineSize-- < 0) {
                // The counter starts at 1000 and is checked after every byte except the closing
                // LF, so the 1002nd such byte throws; requestWithRetry treats this like a cancel
                // and does not retry.
                throw new InterruptedException();
            }
            prev = cur;
        }
        return b.toString();
    }

    /**
     * Parses "HTTP/1.1 200 OK" into responsecode "200", responseinfo "OK" and httpversion "11",
     * then splits each later line at its first colon into name and trimmed value until the first
     * empty line.
     */
    private PropertyTable readHeaders(InputStream in) throws Exception {
        final PropertyTable headers = new PropertyTable();

        String line = readLine(in);
        int httpVer = 0;

        if (line.startsWith("HTTP/1.1")) {
            httpVer = 11;
        } else if (line.startsWith("HTTP/1.0")) httpVer = 10;

        if (httpVer == 0) throw new Exception("Response does not start with HTTP/1.X: \"" + line + "\" EE:" + debugLog);

        // Fixed offsets: the code sits at positions 9 to 11 and the message starts at 13, relying
        // on single spaces after the version.
        int responseCode = Integer.valueOf(line.substring(9, 12)).intValue();
        String responseMessage = line.substring(13);
        headers.put("responsecode", String.valueOf(responseCode));
        headers.put("responseinfo", responseMessage);
        headers.put("httpversion", String.valueOf(httpVer));


        while (true) {
            line = readLine(in);
            if (line == null || line.length() == 0) break;

            int idx = line.indexOf(":");
            headers.put(line.substring(0, idx), line.substring(idx + 1).trim());
        }
        return headers;
    }
}
