/*
 * Receives and sends NMS messages through an SMS MessageConnection, and posts sent messages over
 * HTTP. The constructor fixes the port, defaultPort when none is given, and makes the manager the
 * static instance; start then registers a push entry and opens the connection, in that order.
 * openConnection first tries a registered push connection with input waiting, then any registered
 * connection on the port, then a new one on that port. postRequest sends a message as an HTTP POST
 * with its fields as headers, or, when it is not marked sent, as SMS text through sendText or
 * sendTextAddressed.
 */
package fendelor.nms;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.HttpConnection;
import javax.microedition.io.PushRegistry;
import javax.microedition.midlet.MIDlet;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import unnamed.App;
import unnamed.AppLog;
import unnamed.ConnectionFactory;
import unnamed.NmsMessage;

public abstract class NmsManager {

    private static NmsManager instance;
    private MessageConnection connection;
	/**
	 * Read in the constructor, so it supplies the port only when null is passed.
	 */
	public String defaultPort = "7500";


	Vector messages = null;
	App midlet;
 	private String address;

	public NmsManager(String port, App theMIDlet){
		midlet = theMIDlet;
			address = (port == null? defaultPort: port);
		// The newest manager replaces any earlier one as the static instance used by
		// stop.
		instance = this;
	}

	public void start() throws Exception {
		registerPush(address, midlet);
		openConnection();
	}

	/**
	 * Errors are only logged; the connection reference is cleared only when both calls succeed.
	 */
	public static void stop() {
		try {
        if(instance != null && instance.connection != null) {
                instance.connection.a((Object) null);
                instance.connection.d();

                instance.connection = null;
            }
        } catch (java.lang.Exception ex) {
			AppLog.writeLine("nms " + ex);
        }
	}
	/**
	 * Goes through every push connection registered for this MIDlet suite.
	 */
	public static void unregister() {
		String [] list = PushRegistry.listConnections(false);
		if(list != null) {
			for(int i =0 ; i < list.length ; i++) PushRegistry.a(list[i]);
		}
	}

	public static void registerPush(String port, App theMidlet) throws Exception {
        if (theMidlet instanceof MIDlet) {

       		String [] list = PushRegistry.listConnections(false);

            if ((list == null) || (list.length == 0)) {
                String url = "sms://:" + port;

                try {
                    PushRegistry.registerConnection(url, theMidlet.getClass().getName(), "*");
                } catch (Throwable t) {
                    throw new Exception(
                        "NMS" + t.toString());
                }
            }
        }
	}

	public static void clearInstance() {
		instance = null;
	}

	public static NmsManager getInstance() {
		return instance;
	}

    /**
     * Returns true only when a push connection with input waiting was found; it returns false
     * otherwise, including when a new connection is opened.
     */
    public boolean openConnection() throws IOException{
        try {
            if(connection == null) {

 				String[] push = PushRegistry.listConnections(true);
				int i;
 				if(push != null) {
                    for(i = 0; i < push.length; i++) {
						// A connection matches when its URL contains the port string anywhere.
						if(push[i] != null && push[i].indexOf(address) != -1) {

							connection = ((MessageConnection) ConnectionFactory.openConnection(push[i]));
                            connection.a(this);
                            return true;
                        }
                    }
                }

                String[] notInUse = PushRegistry.listConnections(false);
                if(notInUse != null) {
                    for(i = 0; i < notInUse.length; i++) {
                        if(notInUse[i] != null && notInUse[i].indexOf(address) != -1) {
                               try{
                                	connection = ((MessageConnection) ConnectionFactory.openConnection(notInUse[i]));
                                }catch(IOException ex) {
                                    // register the connection again and retry
                                    String midlet = PushRegistry.b(notInUse[i]);
                                    PushRegistry.registerConnection(notInUse[i], midlet, "*");
                                    connection = ((MessageConnection) ConnectionFactory.openConnection(notInUse[i]));
                                }
                            connection.a(this);
                            return false;
						}
                    }
                }

                // With no registered match, a new server connection is opened on the port.
                connection = ((MessageConnection) ConnectionFactory.openConnection("sms://:" + address));

                if(connection != null) {
                    connection.a(this);
                }
            }
        } catch(java.lang.Exception ex) {
            AppLog.logError("Listen error! " + ex);
            throw ex;
		}
		return false;
	}

    public int sendText(String body, String to) {
		return sendTextAddressed(body, to, true);
	}

	public int sendTextAddressed(String body, String to, boolean addressed) {
		String tmpTo = "";

		if (!to.startsWith("sms")) {
			if (addressed) {
				tmpTo = "sms://"+to+":"+address;
			} else {
				tmpTo = "sms://"+to;
			}
		} else {
			tmpTo=to;
		}

		// Only bodies shorter than 160 characters are sent; the return is the room left, so 150
		// characters sends and returns 10, while 160 sends nothing and returns 0.
		if(160 > body.length()) {
			TextMessage tmpMsg = (TextMessage) connection.newMessage("text",tmpTo);
			tmpMsg.a(body);
			connection.a(tmpMsg);
		}
		return 160 - body.length() ;
	}


    public int postRequest(NmsMessage message) throws IOException {
        // A null address sends nothing and returns 0.
        String address = message.getAddress();

        if(address != null) {
            if(message.isSent()) {
                HttpConnection conn = null;
                InputStream in = null;
                int rc;

                try {
                    address = address.trim().toLowerCase();

                    if(!address.startsWith("http")) {
                        address = "http://" + address;
                    }

                    conn = (HttpConnection) ConnectionFactory.openConnection(address);
                    conn.a("POST");
                    conn.setRequestProperty("NMS", "Ape@map");

                    String[] fields = message.toFields();

                    // toFields is read as name/value pairs, each sent as one request header.
                    for(int i = 0; i < fields.length; i += 2) {
                        conn.setRequestProperty(fields[i], fields[i + 1]);
                    }

                    in = conn.b();
                    // Any code other than 200 becomes an IOException, and the finally block still
                    // closes the stream and connection.
                    if ((rc = conn.f()) != 200) {
                        throw new IOException("HTTP response code: "+rc);
                    }
                	return 0;
                } catch (ClassCastException e) {
                    throw new IllegalArgumentException("Not an HTTP URL");
                } finally {
                    if (in!=null) {
                        in.close();
                    }
                    if (conn!=null) {
                        conn.d();
                    }
                }
            } else {

               // Failed messages go out with no port in the address, others to the manager's port;
               // the result is the room left that the send returns.
               return message.isFailed() ?  sendTextAddressed(message.serialize(false,
                    true), address, false) : sendText(message.serialize(false,true), address);
            }
        }
		return 0;
    }


}
