package unnamed;

import java.util.StringTokenizer;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.file.FileConnection;

/**
 * Extracts the information from the LIST command.
 **/
class ListCommand
{
    final FileBrowser owner;

    private String[] files;
    private boolean showAll;
    private boolean longFormat;

    /**
     * Constructor.
     * @param fb The file browser
     * @param args The arguments for the list command
     */
    public ListCommand(FileBrowser fb, String args)
        throws IOException
    {
        owner = fb;
        files = null;
        showAll = false;
        longFormat = false;

        // Split up the args
        String fileName = "./";
        // The default file name "./" lists the current directory.
        String fileOptions;

        // Check for arguments to the LIST command
        if (args != null) {
            // Trim any spaces
            String spaceTrimmedArgs = args.trim();

            StringBuffer optionsBuffer = new StringBuffer(4);

            // Options may be combined ("-la") or separate ("-l -a"); a lone "-" adds nothing. Any
            // other token is taken as the path, and the last one wins.
            StringTokenizer tokenizer = new StringTokenizer(spaceTrimmedArgs, " ");

            while (tokenizer.hasMoreTokens()) {
                String token = tokenizer.nextToken();

                if (token.charAt(0) == '-') {
                    if (token.length() > 1) {
                        // There are options, add them
                        optionsBuffer.append(token.substring(1));
                    }
                }
                else {
                    // Any other token is taken as the file name; the last one wins
                    fileName = token;
                }
            }

            fileOptions = optionsBuffer.toString();
        }
        else {
            fileName = "./";
            fileOptions = "";
        }

        // Check what options were given
        showAll = (fileOptions.indexOf('a') != -1);
        longFormat = (fileOptions.indexOf('l') != -1);

        String fullPath = owner.resolvePath(fileName);

        // Open the file that is specified in the file name
        FileConnection fc = (FileConnection)ConnectionFactory.openConnection(fullPath);

        try {
            // If this is not a directory, then try removing the last filename segment in
            // hopes that the rest of the segment is the real directory
            if (!fc.m() || !fc.n()) {
                // If the target is not a directory, its parent is listed instead. For example,
                // "/store/a/x.txt" becomes "/store/a/".
                int lastSlash = fullPath.lastIndexOf('/');
                // A path ending in '/' is left as it is.
                if ((lastSlash != -1) && (lastSlash != (fullPath.length() - 1))) {
                    fileName = fullPath.substring(lastSlash + 1);
                    fullPath = fullPath.substring(0, lastSlash + 1);
                }
            }
        } finally {
            fc.close();
        }

        // Re-open the file
        fc = (FileConnection)ConnectionFactory.openConnection(fullPath);

        try {
            // A directory will include all of the files in the directory
            if (fc.m() && fc.n()) {
                // files stays null when this is still not a directory, and callers treat null as "not
                // found".
                Enumeration children = fc.j();
                Vector vec = new Vector();

                // Collect the full path of every file in the directory
                while (children.hasMoreElements()) {
                    String child = (String)children.nextElement();
                    // Each entry is stored as a full path under fullPath, which the listing code later
                    // opens directly.
                    child = StringUtil.normalizePath(fullPath) + child;
                    vec.addElement(child);
                }

                // Create an array of files to return
                files = new String[vec.size()];

                for (int i = 0; i < files.length; i++) {
                    files[i] = (String)vec.elementAt(i);
                }
            }
        } finally {
            fc.close();
        }
    }

    /**
     * Get the files
     */
    public String[] getFiles() {
        return files;
    }

    /**
     * Tell if the show-hidden-files (the -a option)
     * @return TRUE to show hidden files
     */
    public boolean isShowAll() {
        return showAll;
    }

    /**
     * Tell if long format should be used. This uses
     * the -l option. If the -l option is not used, then
     * the listing should be stripped down to only filenames,
     * one per line.
     */
    public boolean isLongFormat() {
        return longFormat;
    }
}
