/*
 * Holds FTP reply texts keyed by "FtpServer.status." plus the numeric code, optionally followed by
 * a dot and a command name for a command-specific wording, and turns them into wire-ready replies.
 * getResponse drives the flow. buildMessage picks the command-specific text or falls back to the
 * code-only one, and fills {CMD}, {ARG} and numeric {n} placeholders through resolvePlaceholder.
 * formatReply then prefixes the code and adds CRLF endings, switching to the multi-line form when
 * the text has newlines. The table is filled only in the constructor.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;

/**********************************************************************
 * An FtpStatusMessages object stores the FTP status messages.
 **********************************************************************/
public class FtpStatusMessages extends Hashtable {
    /**
     * Construct the table of status messages.
     */
    public FtpStatusMessages() {
        // Create the status hashtable
        put("FtpServer.status.110", "Restart marker reply");
        // {0} is a numeric placeholder filled from vars[0] in buildMessage; with no vars it
        // becomes an empty string.
        put("FtpServer.status.120", "Service ready in {0} minutes");
        put("FtpServer.status.125", "Data connection already open; transfer starting");
        put("FtpServer.status.150", "File status okay; about to open data connection");
        // {CMD} is replaced with the request's command; reached through the fallback for NOOP,
        // which has no 200 entry of its own, it reads "Command NOOP okay".
        put("FtpServer.status.200", "Command {CMD} okay");
        // A key with a command suffix overrides the code-only text for that command only, so a 200
        // reply to CWD uses this wording.
        put("FtpServer.status.200.CWD", "Directory changed to {0}");
        put("FtpServer.status.200.CDUP", "Directory changed to {0}");
        put("FtpServer.status.202", "Command {CMD} not implemented, superfluous at this site");
        put("FtpServer.status.211", "System status, or system help reply");
        // Contains newlines, so formatReply sends it as a multi-line reply; {0}, {1} and {2} come
        // from vars in that order.
        put("FtpServer.status.211.STAT",
            "FtpServer\n" +
                "Connected to {0}\n" +
                "Connected from {1}\n" +
                "Logged in as {2}\n" +
                "End of status");
        put("FtpServer.status.212", "Directory status");
        put("FtpServer.status.213", "File status");
        // The whole text is the placeholder, so the reply carries only the value passed in
        // vars[0].
        put("FtpServer.status.213.SIZE", "{0}");
        put("FtpServer.status.213.MDTM", "{0}");
        put("FtpServer.status.214",
            "The following commands are implemented.\n" +
                "ABOR  APPE  CDUP  CWD   DELE  HELP  LIST  MDTM\n" +
                "MKD   MODE  NLST  NOOP  PASS  PASV  PORT  PWD\n" +
                "QUIT  REST  RETR  RMD   RNFR  RNTO  SITE  SIZE\n" +
                "STAT  STOR  STOU  STRU  SYST  TYPE  USER\n" +
                "End of help");
        put("FtpServer.status.214.ABOR", "Syntax: ABOR");
        put("FtpServer.status.214.APPE", "Syntax: APPE <sp> <pathname>");
        put("FtpServer.status.214.CDUP", "Syntax: CDUP");
        put("FtpServer.status.214.CWD", "Syntax: CWD <sp> <pathname>");
        put("FtpServer.status.214.DELE", "Syntax: DELE <sp> <pathname>");
        put("FtpServer.status.214.HELP", "Syntax: HELP [<sp> <string>]");
        put("FtpServer.status.214.LIST", "Syntax: LIST [<sp> <pathname>]");
        put("FtpServer.status.214.MDTM", "Syntax: MDTM <sp> <pathname>");
        put("FtpServer.status.214.MKD", "Syntax: MKD <sp> <pathname>");
        put("FtpServer.status.214.MODE", "Syntax: MODE <sp> <mode-code>");
        put("FtpServer.status.214.NLST", "Syntax: NLST [<sp> <pathname>]");
        put("FtpServer.status.214.NOOP", "Syntax: NOOP");
        put("FtpServer.status.214.PASS", "Syntax: PASS <sp> <password>");
        put("FtpServer.status.214.PASV", "Syntax: PASV");
        put("FtpServer.status.214.PORT", "Syntax: PORT <sp> <host-port>");
        put("FtpServer.status.214.PWD", "Syntax: PWD");
        put("FtpServer.status.214.QUIT", "Syntax: QUIT");
        put("FtpServer.status.214.REST", "Syntax: RETR <sp> <marker>");
        put("FtpServer.status.214.RETR", "Syntax: RETR <sp> <pathname>");
        put("FtpServer.status.214.RMD", "Syntax: RMD <sp> <pathname>");
        put("FtpServer.status.214.RNFR", "Syntax: RNFR <sp> <pathname>");
        put("FtpServer.status.214.RNTO", "Syntax: RNTO <sp> <pathname>");
        put("FtpServer.status.214.SITE", "Syntax: SITE <sp> <string>");
        put("FtpServer.status.214.STOR", "Syntax: STOR <sp> <pathname>");
        put("FtpServer.status.214.STOU", "Syntax: STOU");
        put("FtpServer.status.214.SYST", "Syntax: SYST");
        put("FtpServer.status.214.TYPE", "Syntax: TYPE <sp> <type-code>");
        put("FtpServer.status.214.USER", "Syntax: USER <sp> <username>");
        // Numeric placeholder, so the unknown command name must be passed in vars rather than
        // taken from the request.
        put("FtpServer.status.214.UNKNOWN", "Unknown command {0}");
        put("FtpServer.status.215", "UNIX Type: FtpServer");
        put("FtpServer.status.220", "Service ready for new user");
        put("FtpServer.status.221", "Service closing control connection");
        put("FtpServer.status.221.QUIT", "Goodbye");
        put("FtpServer.status.225", "Can't open data connection");
        put("FtpServer.status.226", "Closing data connection");
        // Only a PASV-specific 227 text exists; for any other request, or a null one, buildMessage
        // finds no key and uses an empty message.
        put("FtpServer.status.227.PASV", "Entering Passive Mode ({0})");
        put("FtpServer.status.230", "User logged in, proceed");
        put("FtpServer.status.250", "Requested file action okay, completed");
        put("FtpServer.status.250.STOU", "Requested file action okay, completed. Generated file: {0}");
        put("FtpServer.status.257.MKD", "\"{0}\" created");
        put("FtpServer.status.257.PWD", "\"{0}\" is current directory");
        put("FtpServer.status.257.PWD", "\"{0}\" is current directory");
        put("FtpServer.status.257.RMD", "\"{0}\" deleted");
        // {ARG} is taken from the request's argument, and becomes an empty string when the request
        // is null.
        put("FtpServer.status.331", "User name okay, need password for {ARG}");
        put("FtpServer.status.331.ANONYMOUS", "Guest login ok, send your complete e-mail address as password");
        put("FtpServer.status.332", "Need account for login");
        put("FtpServer.status.350", "Requested file action pending further information");
        put("FtpServer.status.350.REST", "Restarting at {ARG}. Send STORE or RETRIEVE to initiate transfer");
        put("FtpServer.status.421", "Service not available, closing control connection");
        put("FtpServer.status.425", "Can't open data connection");
        put("FtpServer.status.426", "Connection closed; transfer aborted");
        put("FtpServer.status.431.CWD", "No such directory");
        put("FtpServer.status.450", "Requested file action not taken");
        put("FtpServer.status.451", "Requested action aborted. Local error in processing");
        put("FtpServer.status.452", "Requested action not taken");
        put("FtpServer.status.500", "Syntax error, command {CMD} unrecognized");
        put("FtpServer.status.501", "Syntax error in parameters or arguments");
        put("FtpServer.status.501.REST", "\"{ARG}\" is not a valid argument");
        put("FtpServer.status.501.MLST", "\"{ARG}\" is not a valid pathname");
        put("FtpServer.status.501.MLSD", "\"{ARG}\" is not a valid directory");
        put("FtpServer.status.502", "Command {CMD} not implemented");
        put("FtpServer.status.503", "Bad sequence of commands");
        put("FtpServer.status.504", "Command {CMD} not implemented for that parameter");
        put("FtpServer.status.521.MKD", "\"{0}\" already exists");
        put("FtpServer.status.530", "Access denied");
        put("FtpServer.status.532", "Need account for storing files");
        put("FtpServer.status.550", "Requested action not taken");
        put("FtpServer.status.550.RETR", "File {ARG} unavailable");
        put("FtpServer.status.550.APPE", "File {ARG} unavailable");
        put("FtpServer.status.550.SIZE", "File {ARG} unavailable");
        put("FtpServer.status.550.MDTM", "File {ARG} unavailable");
        put("FtpServer.status.552", "Requested file action aborted");
        put("FtpServer.status.553", "Requested action not taken");
    }

    /**
     * Format a reply string
     */
    public String formatReply(String reply, int repCode)
    {
        String result;
        // Single-line replies become code, space, text and CRLF: "Goodbye" with code 221 gives
        // "221 Goodbye\r\n", and an empty reply still gives "221 \r\n".
        if (reply.indexOf('\n') == -1) {
            result = repCode + " " + reply + "\r\n";
        }
        else {
            // Multi-line reply
            StringBuffer buffer = new StringBuffer(256);
            try {
                // The text goes through bytes so LineReader can split it; getBytes and
                // InputStreamReader both use the platform default charset.
                byte[] bytes = reply.getBytes();
                InputStream in = new ByteArrayInputStream(bytes);
                LineReader reader = new LineReader(new InputStreamReader(in));

                // Only the first line carries code and hyphen, and only the last carries code and
                // space: "a\nb\nc" with 211 gives "211-a\r\nb\r\n211 c\r\n".
                buffer.append(String.valueOf(repCode));
                buffer.append('-');
                String line = reader.readLine();

                // Holding one line back tells the loop which line is the last, since that one is
                // written after the code instead of before CRLF.
                String nextLine;
                while ((nextLine = reader.readLine()) != null) {
                    buffer.append(line);
                    buffer.append("\r\n");
                    line = nextLine;
                }

                buffer.append(String.valueOf(repCode));
                buffer.append(' ');
                buffer.append(line);
                buffer.append("\r\n");
                reader.close();
            }
            catch (IOException e) {
            }
            // If reading throws, the IOException is swallowed and whatever was appended so far is
            // returned.
            result = buffer.toString();
        }

        return result;
    }

    /**
     * Get the message stored under a key
     * @param status The message key
     */
    public String getMessage(String status) {
        // Hashtable.get returns null for an unknown key, which buildMessage relies on to fall
        // back.
        return (String)get(status);
    }

    /**
     * Build the message for a string and request.
     * @param code The status code
     * @param request The request (can be null)
     * @param vars An array of strings that can be referred to by
     *             using a numeric placeholder {num}. If the vars array
     *             is null or the numeric placeholder is out of
     *             range, then an empty string is used.
     */
    private String buildMessage(int code, FtpRequest request, String[] vars)
    {
        // With a request, the command-specific key such as "FtpServer.status.550.RETR" is tried
        // first; a null request looks up only the code key.
        String ftpStatus = "FtpServer.status." + code;
        String message = getMessage((request != null)?
            (ftpStatus + '.' + request.getCommand()) :
            ftpStatus);

        // Use the status code alone if there isn't a specific one
        // for the command
        if (message == null) {
            message = getMessage(ftpStatus);
        }

        // With neither key present the message is empty, so getResponse yields just the code, a
        // space and CRLF.
        if (message == null) {
            message = "";
        }

        // Search through the message for '{' and '}' matches.
        int start = message.indexOf('{', 0);
        if (start != -1) {
            int end = message.indexOf('}', 0);
            // Substitution starts only if the first '}' is not before the first '{'; otherwise, as
            // in "a}b{c}", the text is returned unchanged.
            if ((end != -1) && (start <= end)) {
                // We found some possible matches. Loop through the string
                // and look for variable substitutions.
                StringBuffer buffer = new StringBuffer();
                // Text before the first placeholder is copied once here; the loop copies only text
                // between and after placeholders.
                buffer.append(message.substring(0, start));

                // Each pass appends one resolved value, then looks for the next pair after the
                // closing brace; "Directory changed to {0}" with vars {"/pub"} becomes "Directory
                // changed to /pub".
                do {
                    // Get the string between the curly braces
                    String variableName = message.substring(start + 1, end);

                    // Resolve the variable
                    String variableValue = resolvePlaceholder(request, vars, variableName);

                    // Update the buffer
                    buffer.append(variableValue);

                    // Get the next variable
                    int next = end + 1;
                    start = message.indexOf('{', next);
                    if (start != -1) {
                        // The closing brace is searched from next, not from the new '{', so a
                        // stray '}' between placeholders ends the loop and the rest is copied
                        // verbatim, braces included.
                        end = message.indexOf('}', next);
                        if ((end != -1) && (start <= end)) {
                            buffer.append(message.substring(next, start));
                        }
                        else {
                            buffer.append(message.substring(next));
                            break;
                        }
                    }
                    else {
                        // Copies the text after the last closing brace and stops.
                        buffer.append(message.substring(next));
                        break;
                    }
                }
                while (true);

                message = buffer.toString();
            }
        }
        return message;
    }

    /**
     * Resolve a named or numeric placeholder.
     */
    private String resolvePlaceholder(FtpRequest request, String[] vars, String name)
    {
        // {CMD} and {ARG} are recognized only when a request is given; without one they fall
        // through to the numeric path and become empty strings.
        if (request != null) {
            if (name.equals("CMD")) {
                return request.getCommand();
            }
            else if (name.equals("ARG")) {
                return request.getArgument();
            }
        }

        // If it's a number, resolve it as a number
        String variableValue = "";
        if (vars != null) {
            int index;
            try {
                // A name that is not an integer, such as "X", resolves to an empty string.
                index = Integer.parseInt(name);
            }
            catch (NumberFormatException e) {
                return variableValue;
            }

            // Negative or too-large indexes give an empty string, so {3} with a three-element vars
            // array is blank.
            if ((index >= 0) && (index < vars.length)) {
                variableValue = vars[index];
            }
        }
        return variableValue;
    }

    /**
     * Get formatted reply string
     * @param code Reply code
     * @param request The request (can be null)
     * @param vars An array of strings that can be referred to by
     *             using a numeric placeholder {num}. If the vars array
     *             is null or the numeric placeholder is out of
     *             range, then an empty string is used.
     */
    public String getResponse(int code, FtpRequest request, String[] vars)
    {
        // The code both selects the message and prefixes the reply: 257 with a PWD request and
        // vars {"/home"} gives 257 "/home" is current directory followed by CRLF.
        return formatReply(buildMessage(code, request, vars), code);
    }
}
