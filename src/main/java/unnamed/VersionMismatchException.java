/*
 * Reports a file whose stored version differs from the expected one; read 3 and expected 4 give
 * "InvalidVersion: 3!=4 file: " plus the name.
 */
package unnamed;

public class VersionMismatchException extends Exception {
    public String file;

    public int found;

    public int expected;

    public VersionMismatchException(String file, int read_version, int expected_version) {
        super("InvalidVersion: " + read_version + "!=" + expected_version + " file: " + file);
        this.file = file;
        this.found = read_version;
        this.expected = expected_version;
    }
}
