/*
 * Sends a one-off request to a fixed counter address. The stream and the connection are closed in
 * finally, and every exception is ignored, so the request has no effect on startup.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.io.HttpConnection;

class VisitCounterTask implements Runnable
{
	final StartupCommandListener		parent;

	VisitCounterTask( final StartupCommandListener parent )
	{
		this.parent = parent;
	}

	public void run()
	{
		InputStream stream = null;
		HttpConnection connection = null;
		try {
			connection = (HttpConnection)ConnectionFactory.openConnection( "http://counter.example/app/ncount.jsp?count" );
			connection.a( "GET" );
			stream = connection.b();
			connection.f();
		}
		catch( Exception ignored ) {
		}
		finally {
			// Each close step is guarded separately, so a failure closing the stream still lets
			// connection.d() run.
			if( stream != null ) {
				try {
					stream.close();
				}
				catch( Exception ignored ) {
				}
			}
			if( connection != null ) {
				try {
					connection.d();
				}
				catch( Exception ignored ) {
				}
			}
		}
	}
}
