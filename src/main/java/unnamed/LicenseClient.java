/*
 * Sends a license request string by HTTP POST to the fixed license address, after
 * ConnectionFactory.toServer rewrites it. The body of the reply is read in full and returned as a
 * String. Connection and streams are closed whatever happens.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public class LicenseClient {
	
	private static String licenseUrl = "https://license.example/app/GetLicense";
	
	public String requestLicense(String request) throws IOException{
		DataInputStream is = null;
		OutputStream os = null;		
		HttpConnection conn = null;	        	
		String url=ConnectionFactory.toServer(LicenseClient.licenseUrl);
		try {        	
			conn = (HttpConnection) ConnectionFactory.openConnection(url,Connector.READ_WRITE,true);					
			conn.a("POST");			
			os=conn.a();    				
			os.write(request.getBytes());						
			int responseCode = conn.f();
			// Any status other than HTTP OK fails with the code in the message.
			if (responseCode != HttpConnection.HTTP_OK) {
				throw new IOException("HTTP response code: "+ responseCode);
			}
			int length = (int) conn.e();
			// The reply length must be positive, because it sizes the buffer; a zero or unknown
			// length fails.
			if (length <= 0){
				throw new IOException("Length not specified! " + length);
			}			
	        is = conn.c();
	        byte[] data = new byte[length];    		    			     								
			// Blocks until exactly length bytes arrive; the bytes are then decoded with the
			// platform's default charset.
			is.readFully(data);								
			String str = new String(data);										
			return str;
		}
		finally {
			// Each close swallows its own error, so the request's result or its first exception
			// wins.
			if (os!=null) {
				try {os.close();} catch (Exception e){};
			}
			if (is!=null) {
				try {is.close();} catch (Exception e){};
			}
			if (conn!=null) {
				try {conn.d();} catch (Exception e){};
			}        		
		}
	}	
}
