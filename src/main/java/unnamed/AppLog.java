package unnamed;

import android.util.Log;

import java.io.OutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;
import java.util.Vector;

import javax.microedition.io.file.FileConnection;

/**
 * Functions for error logging and debugging
 */
public class AppLog {

    private static String logFileName = null;
    private static PrintStream out = System.out;

    private static boolean enabled = true;      // false: no alerts shown for errors
    /**
     * logInfo writes only when flags is 31 or lower.
     */
    private static int level = 31;			// info messages up to this level are written
    private static FileConnection logFileConnection = null;
    private static FileConnection nmeaFileConnection = null;

    public static void setOutputStream(OutputStream os) {
        out = new PrintStream(os);
    }

    /**
     * set the output log filename. The file is opened on the next write,
     * lines are appended. Pending log lines are written out.
     */
    public static void setLogFile(String logFileName) {
        AppLog.logFileName = logFileName;

        // out becomes null so the next write opens the file lazily through ensureLogOpen.
        out = null; // also if file open fails

        if (pendingLog != null) {
            // Pending lines are flushed as one multi-line entry; this has to happen after the file
            // name is set, or appendLine would buffer them again.
            writeLine(pendingLog.toString());
            pendingLog = null;
        }
    }

    /** get backupfile name from logfilename */
    private static String backupFileName(String logFileName) {
        // Only the first dot counts: "a.b.log" becomes "a.bak".
        int i = logFileName.indexOf('.');
        if (i > 0) {
            return logFileName.substring(0, i) + ".bak";
        } else {
            return logFileName + ".bak";
        }
    }

    /** open a logfile on filesystem. Rename to ".bak"
     * if the log is bigger than 500KB
     */
    private static FileConnection openLogFileConnection(String logFileName) {
        FileConnection fcon;
        fcon = (FileConnection) ConnectionFactory.openConnection(logFileName, 3);

        // A file that is missing is created; a file over 500*1024 = 512000 bytes is rotated to
        // .bak and a new empty one opened.
        if (fcon.m() == false) // create new file
        {
            fcon.k();
        } else if (fcon.g() > 500 * 1024) {
            // remove the old backup, rename that file,
            // then open again (new empty)
            FileConnection fcon2 = (FileConnection) ConnectionFactory.openConnection(backupFileName(logFileName), 3);
            try {
                if (fcon2.m()) {
                    fcon2.o();
                    fcon2.d();
                }
                // The rename uses the name returned by the connection, not the full path, since a
                // rename takes only a file name.
                fcon.b(backupFileName(fcon.p()));
                fcon.d();
                fcon = (FileConnection) ConnectionFactory.openConnection(logFileName, 3);
                if (fcon.m() == false) // create new file
                {
                    fcon.k();
                }
            } catch (Exception e) {
            }
        }

        return fcon;
    }

    /** if possible, open a file. Check first if already open 
     * Uses our logFileName as name */
    private static void ensureLogOpen() {

        // Double-checked so that concurrent writers open the file only once; the second check runs
        // under fileLock.
        if (out == null && logFileName != null) {
            synchronized (fileLock) {
                if (out == null) {

                    String logFileName = AppLog.logFileName;
                    try {

                        logFileConnection = openLogFileConnection(logFileName);

                        // The stream opens at the current file size, so new lines are appended.
                        setOutputStream(logFileConnection.a(logFileConnection.g()));
                    } catch (Exception ie) {
                        // On failure out stays null, so every later write tries to open the file
                        // again.
                        Dialogs.showAlertOnCurrent("ERROR", "setLogFile failed: " + ie + "(" + logFileName + ")");
                    }
                }//out==null
            }//synchr
        }//out!=null...
    }

    private static Object fileLock = new Object();
    private static PrintStream nmeaStream = null;         // if != null we have a NMEA Log

    public static void setNmeaLogFile(String logFileName) {
        // Any NMEA log already open is always closed first; passing null just closes it.
        try {
            if (nmeaStream != null) {
                try {
                    nmeaStream.close();
                } catch (Exception e) {
                }
                nmeaStream = null;
            }

            if (nmeaFileConnection != null) {
                try {
                    nmeaFileConnection.d();
                } catch (Exception e) {
                }
                nmeaFileConnection = null;
            }

            if (logFileName != null) {

                nmeaFileConnection = openLogFileConnection(logFileName);

                nmeaStream = new PrintStream(nmeaFileConnection.a(nmeaFileConnection.g()));
            }//file name !=null				
        } catch (Exception ie) {
            Dialogs.showAlertOnCurrent("ERROR", "setNmeaLogFile failed: " + ie + "(" + logFileName + ")");
        }
    }

    /** pending log before log file is set */
    static StringBuffer pendingLog;

    /**
     * Output a log line, or keep it pending while no log file is set.
     */
    public static void appendLine(String logMe) {
        // Lines are buffered until setLogFile is called; the buffer grows without bound until
        // then.
        if (logFileName == null) {
            if (pendingLog == null) {
                pendingLog = new StringBuffer();
            }
            pendingLog.append(logMe).append("\n");
        } else {
            writeLine(logMe);
        }
    }

    /**
     * Output a log line. Don't call, not fast!
     */
    public static void writeLine(String logMe) {
        
        // Android Logger
        Log.i("WHIN",logMe);
        
        // The line still goes to the Android log even if no file stream can be opened.
        if (out == null) {
            ensureLogOpen();
        }
        if (out != null) {
            out.println(logMe);
            out.flush();
        }
        // On a stream error the logs are closed and reopened once; the failed line is not written
        // again.
        if (out != null && out.checkError()) {
            closeLogs();
            ensureLogOpen();
        }
    }//writeLine()

    /**
     * builds an error reporting code
     */
    public static String buildErrorReport() {
        StringBuffer sb = new StringBuffer();
        sb.append("------------- Fehler Informationen -------------");
        sb.append("<br>\n");
        sb.append(AppInfo.getVersionInfo());
        try {
            // The logs are closed so that the file contents are complete; the next write reopens
            // them.
            closeLogs(); // closes the NMEA log too
            // At most 200 entries are read from the log file.
            Vector vec = FileTask.listEntries(logFileName, 200);
            int cnt = vec.size();
            for (int i = 0; i < cnt; ++i) {
                sb.append(vec.elementAt(i)).append("<br>\n");
            }
        } catch (Exception e) {
            sb.append(e.toString());
        }
        return sb.toString();
    }

    /**
     * Sends the error report by E-Mail
     */
    public static void sendErrorReport() {
        // The one-element array carries the report from the background collect step to the send
        // step.
        final String[] info = new String[1];
        ErrorReportTask fct = new ErrorReportTask(info);
        TaskExecutor.execute(fct);
    }

    /**
     * format and output an error message
     */
    public static void logError(String error) {
        appendLine("ERROR    " + DateUtils.formatDateTime(new Date()) + ' ' + error);
    }

    /**
     * format and output an error message (always output here)
     */
    public static void logErrorWithCause(String error, Throwable t) {
        String errorInfo;
        if (t != null) {
            errorInfo = new StringBuffer().append('\n').append('(').append(t.toString()).append(": ").append(t.getMessage()).append(") ").append(stackTraceOf(t)).toString();
        } else {
            errorInfo = "";
        }
        appendLine("ERROR    " + DateUtils.formatDateTime(new Date()) + ' ' + error + errorInfo);
    }

    public static String stackTraceOf(Throwable t) {
        String res;
        if (t == null) {
            res = ("throwable==null");
        } else {
            try {
                StringWriter sw = new StringWriter();
                PrintWriter pw = new PrintWriter(sw);
                pw.println("StackTrace:");
                t.printStackTrace(pw);
                res = sw.toString();
            } catch (Exception e) {
                res = ("\nno stack: " + t.getMessage());
            }
        }
        return res;
    }

    /**
     * log a device error and show it, without a "(class ...)" part
     */
    public static void logDeviceError(String error) {
        logError(error);
        if (enabled) {
            if (GuiMaster.getDisplay() != null) {
                int ihash;
                // Only a "(class" found after index 0 is removed, together with the space before
                // it, keeping the ")" itself.
                if ((ihash = error.indexOf("(class")) > 0) {
                    int iend = error.indexOf(")", ihash);
                    if (iend >= 0) {
                        error = error.substring(0, ihash - 1) + error.substring(iend);
                    }
                }
                Dialogs.showAlertOnCurrent("ERR", error);
            }
        }// enabled?
    }//logDeviceError()

    /**
     * Log an exceptional event or throwable and show an alert to the user
     * (if our Display is !=null)
     */
    public static void logFailure(String error, Throwable t) {
        reportFailure(error, t, true);
    }

    /**
     * log any failure, and report to the user
     * (error or t may be null)
     */
    public static void reportFailure(String error, Throwable t, boolean showDetailsToUser) {
        logErrorWithCause(error, t);
        if (enabled) {
            if (GuiMaster.getDisplay() != null) {
                String apart = "";
                if (t != null) {
                    String tmsg = t.getMessage();
                    if (tmsg != null && tmsg.trim().length() > 0) {
                        apart = "\n\n(" + tmsg + ")";
                    }
                }
                // The flag picks between showAlertOnCurrent and showAlert; it does not control
                // whether details are shown.
                if (showDetailsToUser) {
                    Dialogs.showAlertOnCurrent("Fehler", error + apart);
                } else {
                    Dialogs.showAlert("Fehler", error + apart);
                }
            }
        }// enabled?
    }//reportFailure()

    /**
     * "Printf/Formatting style" of logging error; the arguments are put into
     * the format string
     */
    public static void logFormattedError(String format, String args[], Throwable t) {
        logFailure(StringUtil.format(format, args), t);
    }

    /**
     * log debug info, if the level is enabled
     */
    public static void logInfo(String msg, int flags) {
        // Lower flag values are more important; a message is logged when flags <= level.
        if (level >= flags) {
            appendLine("INFO(" + flags + ") " + DateUtils.formatDateTime(new Date()) + ' ' + msg);
        }
    }

    /**
     * log a NMEA info, if a NMEA Log was setup before.
     */
    public static void writeNmeaLine(String line) {
        if (nmeaStream != null) {
            nmeaStream.println(line);
            nmeaStream.flush();
        }
    }

    public static boolean isNmeaLogOpen() {
        return nmeaStream != null;
    }

    /**
     * close all open logs if open; the log is reopened on the next write
     */
    public static void closeLogs() {
        // System.out is never closed, only replaced.
        if (out != null && out != System.out) {
            out.close();
            out = null;
        }

        // The connection field is not cleared after closing it.
        if (logFileConnection != null) {
            try {
                logFileConnection.d();
            } catch (Exception ie) {
            }
        }

        setNmeaLogFile(null);
    }
}//class AppLog
