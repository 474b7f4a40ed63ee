/*
 * Collects request parameters, starting from the device properties, and writes them as an XML
 * request for the license server. Each parameter becomes a property element with escaped name and
 * value, followed by a deviceid property holding the hex of KeyCipher.getKey().
 */
package unnamed;

import java.util.Enumeration;

import org.xml.sax.helpers.DefaultHandler;

public class LicenseRequestXml extends DefaultHandler {
	
	
	private String command = null;
	
	private PropertyTable params = new PropertyTable();
	

	public LicenseRequestXml(String command) {
		this.command = command;
		DeviceInfo.getInstance().copyProperties(params);
	}
	
	public void setTransactionId(String transactionId) {
		params.put("transactionid", transactionId);
	}
	
	public void setContentIdParam(String contentId) {
		params.put("contentid", contentId);
	}

	public void setGroupIdShort(String groupId) {
		params.put("groupidshort", groupId);
	}
	
	public void setMagicParam(String magic) {
		params.put("magic", magic);
	}
	
	public PropertyTable getParams() {
		return params;
	}

      public void writeXml(StringBuffer out) {
    out.append("<ApemapLicenseRequest command=\"" + command + "\" >\n");
    out.append("    <properties>\n");
      Enumeration enu = (Enumeration) (params.keys());
    while (enu.hasMoreElements()) {
      Object key = enu.nextElement();
      Object val = params.get(key);
      out.append("        <property name=\"" + escape(key) + "\" value=\"" + escape(val) + "\"/>\n");
    }
    // Written after the loop, so it comes last whatever params hold.
    out.append("        <property name=\"deviceid\" value=\"" + StringUtil.toHexString(KeyCipher.getKey()) + "\"/>\n");
    out.append("    </properties>\n");
    out.append("</ApemapLicenseRequest>\n");
  }

	// Escapes a value for use inside a double-quoted XML attribute.
	private static String escape(Object value) {
		// String.valueOf turns null into "null". Example: a"b&c becomes a&quot;b&amp;c.
		String s = String.valueOf(value);
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < s.length(); i++) {
			char ch = s.charAt(i);
			switch (ch) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			default: sb.append(ch);
			}
		}
		return sb.toString();
	}
	
}
