/*
 * Reads GPS text lines from a serial port. openPort opens the port by name, wraps its input in a
 * LineReader and keeps an output stream for control commands; each failed step closes what was
 * already opened and leaves those fields null. A start command follows a successful open when
 * autoStart is set, and always when accept picks a port. close writes the stop command only for
 * autoStart, then closes input, output and port.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

import javax.microedition.io.CommConnection;

public class GpsCommReader implements GpsReader {
    CommConnection port;
    String portName = null;
    InputStream input = null;
    OutputStream output = null;
    LineReader reader = null;
    boolean autoStart = false;
    int errorCount;

    /**
     * Leaves every field null, so accept must open a port before readLine is called.
     */
    public GpsCommReader() {

    }

    public GpsCommReader(String portName, boolean autostart) {
        this.portName = portName;
        this.autoStart = autostart;
        if (this.openPort() && this.autoStart) {
            this.sendStart();
        }
    }

    /**
     * Writes $STA followed by CR LF; a write failure is logged and reported as false.
     */
    private boolean sendStart() {
        try {
            output.write("$STA\r\n".getBytes());
            output.flush();
            return true;
        } catch (Exception e) {
            AppLog.logError("Unable to send start command");
            return false;
        }
    }

    private boolean sendStop() {
        try {
            output.write("$STO\r\n".getBytes());
            output.flush();
            return true;
        } catch (Exception e) {
            AppLog.logError("Unable to send stop command");
            return false;
        }
    }

    @Override
    public String readLine() throws IOException {
        String s = reader.readLine();
        if (s == null) {
            errorCount++;
            if (errorCount == 20) {
                throw new IOException("Comm IO reached!");
            }
        } else {
            errorCount = 0;
        }
        return s;
    }

    @Override
    public boolean isOpen() {
        return true;
    }

    private boolean openPort() {
        try {
            port = (CommConnection) ConnectionFactory.openConnection(portName);
        } catch (Exception e) {
            port = null;
            AppLog.logError("Unable to open port \"" + portName + "\" " + e);
            return false;
        }
        try {
            input = port.b();
            reader = new LineReader(new InputStreamReader(input), 160);
        } catch (Exception e) {
            input = null;
            try {
                port.close();
            } catch (Exception ex) {
            } finally {
                port = null;
            }
            AppLog.logError("Unable to open input stream");
            return false;
        }
        try {
            output = port.a();
        } catch (Exception e) {
            output = null;
            try {
                input.close();
            } catch (Exception ex) {
            } finally {
                input = null;
            }
            try {
                port.close();
            } catch (Exception ex) {
            } finally {
                port = null;
            }
            AppLog.logError("Unable to open output stream");
            return false;
        }
        return true;
    }

    /**
     * Each step has its own try so that one failure does not stop the rest. The stop command goes
     * first because it needs output still open.
     */
    @Override
    public void close() {
        try {
            if (port != null && this.autoStart) {
                sendStop();
            }
        } catch (Exception e) {
        }
        try {
            if (input != null) {
                input.close();
            }
        } catch (Exception e) {
        }
        try {
            if (output != null) {
                output.close();
            }
        } catch (Exception e) {
        }
        try {
            if (port != null) {
                port.close();
            }
        } catch (Exception e) {
        }
        output = null;
        input = null;
        port = null;
        AppHolder.noop();
    }

    @Override
    public InputStream getInputStream() {
        return input;
    }

    @Override
    public String toString() {
        return portName;
    }

    @Override
    public void accept(String portName) {
        this.portName = portName;
        if (this.openPort()) {
            this.sendStart();
        }
    }

}
