/*
 * Lets sendRequest hand the parsed response headers back to its caller.
 */
package unnamed;

public class RequestContext {
    public PropertyTable headers;
}
