package unnamed;

import java.io.UnsupportedEncodingException;
import java.util.Vector;

/**
 * The text and path helpers: "@" placeholders, splitting, trailing slashes, hex. As a base class
 * it translates message keys (getErrorMessage) and resolves "@name@" references in a text.
 */
public class StringUtil {

	private static final char[] HEX = "0123456789abcdef".toCharArray();

	public StringUtil() {
	}

	/**
	 * The message for the key, or the key itself when there is none.
	 */
	public String translate(String key) {
		String msg = getErrorMessage(key);
		return msg != null ? msg : key;
	}

	/**
	 * Subclasses name the message for a key; this base knows none and gives null.
	 */
	public String getErrorMessage(String key) {
		return null;
	}

	/**
	 * Replaces every "@name@" in the text by translate(name); "@@" stands for one "@".
	 */
	public String resolve(String text) {
		if (text == null)
			return null;
		StringBuffer out = new StringBuffer();
		int pos = 0;
		while (true) {
			int start = text.indexOf('@', pos);
			// The closing "@" is searched after the opening one. A lone "@" is kept as text
			// together with everything after it.
			int end = start < 0 ? -1 : text.indexOf('@', start + 1);
			if (end < 0) {
				out.append(text.substring(pos));
				return out.toString();
			}
			out.append(text.substring(pos, start));
			// Example: "a@@b" gives "a@b", and "x@km@" gives "x" plus translate("km").
			out.append(end == start + 1 ? "@" : translate(text.substring(start + 1, end)));
			pos = end + 1;
		}
	}

	/**
	 * Puts the arguments in order in place of the "@" signs; surplus "@" signs stay.
	 */
	public static String format(String text, String[] args) {
		StringBuffer out = new StringBuffer();
		int arg = 0;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			// Example: "@ to @" with {"A"} gives "A to @"; null args leave the text unchanged.
			if (c == '@' && args != null && arg < args.length) {
				out.append(args[arg++]);
			} else {
				out.append(c);
			}
		}
		return out.toString();
	}

	public static String[] split(String text, char separator) {
		return split(text, separator, -1);
	}

	/**
	 * Splits at the separator into at most max parts (no limit if max is 0 or less); the last
	 * part keeps the rest. An empty part after a closing separator is dropped.
	 */
	public static String[] split(String text, int separator, int max) {
		Vector parts = new Vector();
		int pos = 0;
		// With max 3, at most two cuts are made: "a,b,c,d" gives "a", "b", "c,d".
		while (max <= 0 || parts.size() < max - 1) {
			int next = text.indexOf(separator, pos);
			if (next < 0)
				break;
			parts.addElement(text.substring(pos, next));
			pos = next + 1;
		}
		// A trailing separator adds no empty last part, so "a," gives {"a"}. An empty text still
		// gives one empty part.
		if (pos < text.length() || parts.isEmpty())
			parts.addElement(text.substring(pos));
		String[] result = new String[parts.size()];
		parts.copyInto(result);
		return result;
	}

	/**
	 * Splits into the given array (parts beyond it are dropped) and returns the index of the
	 * last part, which is the number of separators found.
	 */
	public static int split(String text, char separator, String[] parts) {
		// Example: "a;b;c" fills a, b, c and returns 2.
		return splitInto(text, separator, parts) - 1;
	}

	/**
	 * Splits into the given array and returns the number of parts found, which may exceed the
	 * array.
	 */
	public static int splitInto(String text, int separator, String[] parts) {
		int count = 0;
		int pos = 0;
		while (true) {
			int next = text.indexOf(separator, pos);
			// Unlike split, this keeps a trailing empty part: "a," counts 2 parts.
			String part = next < 0 ? text.substring(pos) : text.substring(pos, next);
			if (count < parts.length)
				parts[count] = part;
			count++;
			if (next < 0)
				return count;
			pos = next + 1;
		}
	}

	public static String[] concat(String[] a, String[] b) {
		String[] result = new String[a.length + b.length];
		System.arraycopy(a, 0, result, 0, a.length);
		System.arraycopy(b, 0, result, a.length, b.length);
		return result;
	}

	/** Without blanks and the brackets of a vector: " (8.5,47.3) " gives "8.5,47.3". */
	public static String trim(String text) {
		// Only one bracket pair enclosing the whole text is removed, and inner blanks stay: "( 1,2
		// )" gives " 1,2 ".
		return text == null ? null : text.trim().replaceAll("^\\((.*)\\)$", "$1");
	}

	/**
	 * The path with a trailing "/" (added when missing).
	 */
	public static String normalizePath(String path) {
		return path.endsWith("/") ? path : path + "/";
	}

	/**
	 * The directory path joined with the name, one "/" between them.
	 */
	public static String joinPath(String dir, String name) {
		// Only one leading "/" of name is dropped: "maps" and "/a.map" give "maps/a.map".
		return normalizePath(dir) + (name.startsWith("/") ? name.substring(1) : name);
	}

	/**
	 * The part up to and including the last "/".
	 */
	public static String directoryPart(String path) {
		// "a/b/c" gives "a/b/"; without any "/" the result is empty.
		return path.substring(0, path.lastIndexOf('/') + 1);
	}

	public static String toHexString(byte[] data) {
		char[] out = new char[data.length * 2];
		for (int i = 0; i < data.length; i++) {
			// The byte is signed, so it is masked after shifting: 0xA5 gives "a5".
			out[2 * i] = HEX[(data[i] >> 4) & 0xf];
			out[2 * i + 1] = HEX[data[i] & 0xf];
		}
		return new String(out);
	}

	public static byte[] hexToBytes(String hex) {
		// An odd last character is ignored. Each pair is cast to a byte, so "ff" gives -1.
		byte[] data = new byte[hex.length() / 2];
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return data;
	}

	/**
	 * The number a hex text gives, ignoring surrounding blanks and anything from ";" on (as in
	 * an HTTP chunk size line).
	 */
	public static int parseHex(String text) {
		int end = text.indexOf(';');
		// Example: " 1a;ext=1 " gives 26.
		return Integer.parseInt((end < 0 ? text : text.substring(0, end)).trim(), 16);
	}

	public static boolean arraysEqual(byte[] a, byte[] b, int length) {
		// Only the first length bytes are compared; a null array, or one shorter than length,
		// gives false, even when both are null.
		if (a == null || b == null || a.length < length || b.length < length)
			return false;
		for (int i = 0; i < length; i++) {
			if (a[i] != b[i])
				return false;
		}
		return true;
	}

	/**
	 * URL encoding of the bytes: letters, digits and "-_.*" stay, a blank becomes "+", the rest
	 * "%xx".
	 */
	public static String urlEncode(byte[] data) {
		StringBuffer out = new StringBuffer();
		for (int i = 0; i < data.length; i++) {
			int c = data[i] & 0xff;
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
					|| c == '-' || c == '_' || c == '.' || c == '*') {
				out.append((char) c);
			} else if (c == ' ') {
				out.append('+');
			} else {
				// HEX is lower case, so the digits are raised: byte 0xE9 gives "%E9".
				out.append('%').append(Character.toUpperCase(HEX[c >> 4])).append(Character.toUpperCase(HEX[c & 0xf]));
			}
		}
		return out.toString();
	}

	public static String urlEncode(String text) {
		try {
			// UTF-8 keeps non-ASCII text: "é" becomes "%C3%A9".
			return urlEncode(text.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			return urlEncode(text.getBytes());
		}
	}
}
