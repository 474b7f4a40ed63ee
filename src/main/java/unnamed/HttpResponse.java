/*
 * One requestMulti result: path sent, parsed response headers and body.
 */
package unnamed;

public class HttpResponse {
    public String url;

    public PropertyTable headers;

    public byte[] body;
}
