/*
 * Fills a template with three integers. The constructor splits the template at '@' and takes the
 * first character of each later part as that part's marker. format writes X, Y or Z in place of
 * matching markers; any other marker is dropped and the rest of its text is kept.
 */
package unnamed;

public class MessageTemplate {
	private String[] parts;
	private char[] markers;

	public MessageTemplate(String template) {
		parts = StringUtil.split(template, '@', 'c');
		markers = new char[parts.length];
		// each part after the first starts with its placeholder marker
		for (int i = 1; i < parts.length; ++i) {
			// An empty part after the first makes charAt throw StringIndexOutOfBoundsException.
			markers[i] = parts[i].charAt(0);
			parts[i] = parts[i].substring(1);
		}
	}

	public String format(int X, int Y, int Z) {
		StringBuffer B = new StringBuffer();
		B.append(parts[0]);
		for (int i = 1; i < parts.length; ++i) {
			char marker = markers[i];
			if (marker == 'X')
				B.append(X);
			else if (marker == 'Y')
				B.append(Y);
			else if (marker == 'Z')
				B.append(Z);
			B.append(parts[i]);
		}
		return B.toString();
	}
}
