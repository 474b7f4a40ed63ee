package unnamed;

import java.util.StringTokenizer;

import java.io.IOException;
import java.io.Writer;
import java.util.Date;

import javax.microedition.io.file.FileConnection;

/**
 * Three path forms are used. "Full" paths start with rootDir. currentDir is the part below
 * rootDir, with a leading '/'. FTP paths may be relative to currentDir. For example, rootDir
 * "/store/" with currentDir "/music" maps to the full path "/store/music".
 */
public class FileBrowser
{
    /**
     * The location that this tool considers to be the root location.
     */
    private String rootDir = "/";

    /**
     * The current directory (leading '/' indicates the root directory)
     */
    private String currentDir = "/";

    /**
     * Set to false and never changed.
     */
    private boolean dirty = false;

    /**
     * A file browser object.
     * @param dir The root directory
     */
    public FileBrowser(String dir) {
        setRootDir(dir);
    }

    /**
     * Initializes the root dir and the default current dir.
     * The current dir is set to '/'.
     */
    private void setRootDir(String dir) {
        // dir must be non-empty, otherwise charAt throws. After this step rootDir always ends with
        // '/', which the prefix tests and substring offsets depend on.
        rootDir = toForwardSlashes(dir);

        // Make sure the directory ends with '/'
        if (rootDir.charAt(rootDir.length() - 1) != '/') {
            rootDir += '/';
        }

        // The current dir is set to root
        currentDir = "/";
    }

    /**
     * Get the full current path
     *
     * @return the absolute current path (not including the root dir)
     */
    public String getCurrentDirectory() {
        return currentDir;
    }

    /**
     * Resolve the base of a relative path to a full path.
     *
     * @param relPath A relative or absolute path.
     * @return A full path
     */
    public String resolvePath(String relPath) {
        // Change '\' to '/'
        relPath = toForwardSlashes(relPath);

        // Resolve relative paths against the current dir
        return normalizePath(relPath);
    }

    /**
     * Normalize the given path and return the portion of it that is not
     * part of the root directory.
     *
     * @param path A relative or absolute path.
     *
     * @return The relative path.
     */
    public String getRelativePath(String path) {
        // Get the "normalized" path (change '\' to '/', resolve any '.', '..', etc)
        path = normalizePath(toForwardSlashes(path));

        /*
         * # of chars shared with the root dir starting at the beginning of the
         * each string
         */
        int sharedCharCount = rootDir.length() - 1;

        // Return the portion of the string that is not part of the root directory.
        String relPath = path.substring(sharedCharCount).trim();

        // Strip ending '/' from the relative path if necessary
        relPath = stripTrailingSlash(relPath);

        // The substring keeps the '/' that ends rootDir, so the result starts with '/'. For
        // example, root "/store/" and path "/store/a/b/" give "/a/b".
        return relPath;
    }

    /**
     * Converts a path to a path that can be used by FTP. A relative path is
     * returned which is relative to the root dir of this object.
     *
     * @param path An absolute path.
     * @return The relative path, or null if the path is not under the root dir
     */
    public String toFtpPath(String path) {
        /*
         * Change '\' to '/'. Do NOT resolve any '.', '..', etc (no normalization here). Only
         * absolute paths are supported.
         */
        path = toForwardSlashes(path);

        // # of chars shared with the root dir starting at the beginning of the
        // each string
        int sharedCharCount = rootDir.length() - 1;

        // The path is not under the root dir
        if (!path.startsWith(rootDir)) {
            // Unlike getRelativePath, nothing is normalized here. For example, "/store/a" gives
            // "/a", and "/store/" gives "/".
            return null;
        }

        // Return the portion of the string that is not part of the root dir.
        String relPath = path.substring(sharedCharCount).trim();

        // Strip ending '/'
        return stripTrailingSlash(relPath);
    }

    /**
     * Change the current directory to the specified path.
     *
     * @param path A path, possibly relative, to set the current directory to
     * @return True if the path is an existing directory
     */
    public boolean changeDirectory(String path) throws IOException {
        // Get a full path based on the current dir if necessary
        String fullPath = resolvePath(path);

        // An empty resolved path is treated as "/".
        if (fullPath.equals("")) {
            fullPath = "/";
        }

        // Open the target path
        FileConnection fc = (FileConnection)ConnectionFactory.openConnection(fullPath);
        boolean result = false;

        // currentDir changes only when both checks pass; otherwise it keeps its old value.
        if (fc.m() && fc.n()) {
            // Set the current dir to the path (not including the root dir)
            currentDir = fullPath.substring(rootDir.length() - 1).trim();

            // Remove ending '/' if necessary
            currentDir = stripTrailingSlash(currentDir);

            result = true;
        }
        else {
            result = false;
        }

        fc.d();
        return result;
    }

    /**
     * Determines if the fully resolved form of the given path falls within
     * this FileBrowser's root directory.
     * @param fullPath A path
     * @param alreadyResolved
     *          Set to true if <code>fullPath</code> has already
     *          been resolved to a full path
     * @return True if the path falls within this FileBrowser's root directory
     */
    public boolean isWithinRoot(String fullPath, boolean alreadyResolved) {
        // Unresolved paths are normalized against currentDir; resolved ones only have their
        // slashes converted.
        if (!alreadyResolved) {
            fullPath = resolvePath(fullPath);
        }
        else {
            fullPath = toForwardSlashes(fullPath);
        }
        // rootDir ends with '/', so a sibling such as "/store2/x" does not count as inside
        // "/store/".
        return fullPath.startsWith(rootDir);
    }

    /**
     * An alias for {@link #isWithinRoot}.
     */
    public boolean canWrite(String fullPath, boolean alreadyResolved) {
        return isWithinRoot(fullPath, alreadyResolved);
    }

    /**
     * An alias for {@link #isWithinRoot}.
     */
    public boolean canCreate(String fullPath, boolean alreadyResolved) {
        return isWithinRoot(fullPath, alreadyResolved);
    }

    /**
     * Write the details of each file in the path given by the LIST
     * arguments, one file per line. Hidden files are only listed
     * with the -a option.
     *
     * @param args The LIST arguments (options and path)
     * @param out A stream to send the file listing to
     * @return TRUE if the listed directory exists, else FALSE
     */
    public boolean list(String args, Writer out) throws IOException {
        boolean result = false;
        ListCommand cmd = new ListCommand(this, args);
        String[] files = cmd.getFiles();

        // A null files array means no directory was found, even after ListCommand's fallback to
        // the parent. In that case nothing is written and false is returned.
        if (files != null) {
            // Generate a file listing
            for (int i = 0; i < files.length; i++) {
                // Open a file connection for the current file
                FileConnection fc = (FileConnection)ConnectionFactory.openConnection(files[i]);

                // Hidden entries are skipped unless -a was given.
                if (cmd.isShowAll() || !fc.i()) {
                    // Add the file information to the listing
                    writeDetails(fc, out);
                    // FTP listings use CRLF line ends.
                    out.write("\r\n");
                }
                fc.d();
            }
            result = true;
        }
        else {
            result = false;
        }

        return result;
    }

    /**
     * List the files in the path given by the LIST arguments, one per
     * line. With the -l option each line holds the file details, else
     * only the file name. Hidden files are only listed with the -a
     * option. Each file connection is closed after it is written.
     *
     * @param args The LIST arguments (options and path)
     * @param out A stream to send the file listing to
     * @return TRUE if the listed directory exists, else FALSE
     */
    public boolean nameList(String args, Writer out) throws IOException {
        boolean result = false;
        ListCommand cmd = new ListCommand(this, args);
        String[] files = cmd.getFiles();

        if (files != null) {
            // Generate a file listing
            for (int i = 0; i < files.length; i++) {
                // Open a file connection for the current file
                FileConnection fc = (FileConnection)ConnectionFactory.openConnection(files[i]);

                if (cmd.isShowAll() || !fc.i()) {
                    if (cmd.isLongFormat()) {
                        writeDetails(fc, out);
                    }
                    else {
                        out.write(getFullPath(fc));
                    }
                    out.write("\r\n");
                    fc.d();
                }
            }
            result = true;
        }
        else {
            result = false;
        }
        return result;
    }

    /**
     * Get the user name of a file
     * @param fc The file connection for the file being examined
     * @return The user name
     */
    private String ownerName(FileConnection fc)
    {
        return "user";
    }

    /**
     * Get the group name of a file
     * @param fc The file connection for the file being examined
     * @return The group name
     */
    private String groupName(FileConnection fc)
    {
        return "group";
    }

    /**
     * Get the number of links to a file
     * @param fc The file connection for the file being examined
     * @return The number of links
     */
    private String linkCount(FileConnection fc)
    {
        // These are fixed values: directories always show 3 links and files 1.
        return (fc.n()? String.valueOf(3) : String.valueOf(1));
    }

    /**
     * Format a byte count
     * @param fc The file connection for the file being examined
     * @return The formatted size
     */
    private String formatSize(FileConnection fc)
    {
        // Directories report size 0.
        long size = (fc.n()? 0L : fc.g());

        String result = String.valueOf(size);

        // Sizes are right-aligned in 12 columns, and longer numbers are written unpadded. For
        // example, 1234 becomes eight spaces followed by "1234".
        if (result.length() <= "            ".length()) {
            result = "            ".substring(0, "            ".length() - result.length()) + result;
        }

        return result;
    }

    /**
     * Format the modified date for a file
     * @param fc The file connection for the file being examined
     * @return The formatted date
     */
    private String formatModified(FileConnection fc)
    {
        long date = fc.s();
        return DateFormatter.format(new Date(date));
    }

    /**
     * Get the full path of a file. If the file is a directory,
     * do not end with a trailing slash.
     * @param fc The file connection for the file being examined
     * @return The path without a trailing slash
     */
    private String getFullPath(FileConnection fc)
    {
        String fullPath = fc.p();
        // The trailing '/' is removed so directory names list without it.
        return (fullPath.endsWith("/")? fullPath.substring(0, fullPath.length() - 1) : fullPath);
    }

    /**
     * Format permissions.
     *
     * @param fc The file to check
     * @return A formatted string of ten characters.
     */
    private String formatPermissions(FileConnection fc)
    {
        // The result is ls-style: a type character, an owner read flag, a fixed 'w', then seven
        // '-'. For example, a readable file gives "-rw-------".
        StringBuffer buffer = new StringBuffer(13);

        // Directory indicator
        if (fc.n()) {
            buffer.append('d');
        }
        else {
            buffer.append('-');
        }

        // Read
        if (fc.h()) {
            buffer.append('r');
        }
        else {
            buffer.append('-');
        }

        // Write
        buffer.append('w');

        // No permissions
        buffer.append('-');
        buffer.append('-');
        buffer.append('-');
        buffer.append('-');
        buffer.append('-');
        buffer.append('-');
        buffer.append('-');

        return buffer.toString();
    }

    /**
     * Change the '\' character to '/'
     * @param path The path to be converted
     * @return The corrected path
     */
    private String toForwardSlashes(String path) {
        return path.replace('\\', '/');
    }

    /**
     * Take a path that starts with '/', './', or '../' and
     * convert it to a full path.
     *
     * @param path A path that may or may not be resolved
     * @return A full path
     */
    private String normalizePath(String path)
    {
        // Get the location
        String parent;
        // path must be non-empty, otherwise charAt throws. A relative path starts from rootDir
        // plus currentDir without its leading '/'. For example, "/store/" and "/music" give
        // "/store/music".
        if (path.charAt(0) != '/') {
            // Relative path
            parent = rootDir + currentDir.substring(1);
        }
        else {
            // Absolute path
            parent = rootDir;
        }

        // Get rid of the ending '/'
        if (parent.charAt(parent.length() - 1) == '/') {
            // parent is kept without a trailing '/' so that each element can be appended as
            // "/name".
            parent = parent.substring(0, parent.length() - 1);
        }

        // Create a tokenizer
        StringTokenizer tokenizer = new StringTokenizer(path, "/");

        while (tokenizer.hasMoreTokens()) {
            String pathElement = tokenizer.nextToken().trim();
            int pos;
            if (pathElement.equals(".")) {
                // The parent stays the same
            }
            else if (pathElement.equals("..")) {
                // Parent becomes the parent directory as long as it is lower
                // than the root directory
                if (parent.startsWith(rootDir)) {
                    // Once parent has climbed to rootDir minus its '/', it no longer starts with
                    // rootDir, so any further ".." is ignored. For example, "/store/music" becomes
                    // "/store" after one "..", and a second ".." does nothing.
                    pos = parent.lastIndexOf('/');
                    if (pos != -1) {
                        parent = parent.substring(0, pos);
                    }
                }
            }
            else if (pathElement.equals("~")) {
                // "~" jumps back to the root, without its trailing '/'.
                parent = rootDir.substring(0, rootDir.length() - 1).trim();
            }
            else {
                parent = parent + '/' + pathElement;
            }
        }

        // A trailing '/' on the input is kept on the result.
        if (!path.equals("") && (path.charAt(path.length() - 1) == '/')) {
            parent += '/';
        }

        // Anything shorter than rootDir is clamped to rootDir, so "/store" becomes "/store/".
        if (parent.length() < rootDir.length()) {
            parent = rootDir;
        }

        return parent;
    }

    /**
     * Write details about a file to a writer
     * @param fc The file connection for the file
     * @param out The writer to send the details to
     */
    private void writeDetails(FileConnection fc, Writer out)
        throws IOException
    {
        // The field order matches an ls -l line: permissions, link count, owner, group, padded
        // size, date, then the path.
        out.write(formatPermissions(fc));          // Permissions
        out.write(" ");
        out.write(" ");
        out.write(" ");
        out.write(linkCount(fc));     // Link count
        out.write(" ");
        out.write(ownerName(fc));      // User name
        out.write(" ");
        out.write(groupName(fc));      // Group name
        out.write(" ");
        out.write(formatSize(fc));         // Byte count
        out.write(" ");
        out.write(formatModified(fc)); // Last modified date
        out.write(" ");
        out.write(getFullPath(fc));              // The file name
    }

    /**
     * Strip a rightmost trailing slash
     * @param path The path to strip the slash from
     * @return The path without the trailing slash (unless the
     *         string is just "/")
     */
    private String stripTrailingSlash(String path)
    {
        // "/" and "" are returned unchanged.
        return (((path.length() > 1) && (path.charAt(path.length() - 1) == '/'))?
            path.substring(0, path.length() - 1) :
            path);
    }

    /**
     * The file URL of a full path. The root dir is the app folder's file URL, so a full path
     * already is one; a plain path gets "file://" in front.
     */
    public String toFileUrl(String path)
    {
        return (path.startsWith("file:")? path : "file://" + path);
    }
}
