/*
 * Carries the numeric status of a non-200 response; it is an IOException.
 */
package unnamed;

import java.io.IOException;

public class HttpStatusException extends IOException {
    public int statusCode;

    public HttpStatusException(int statusCode, String msg) {
        super(msg);
        this.statusCode = statusCode;
    }
}
