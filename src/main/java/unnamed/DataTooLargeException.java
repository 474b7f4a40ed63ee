/*
 * Unchecked exception for input that is larger than a cipher block accepts.
 */
package unnamed;

public class DataTooLargeException extends RuntimeException {

	public DataTooLargeException() {
		;
	}

	public DataTooLargeException(String string) {
		super(string);
	}

}
