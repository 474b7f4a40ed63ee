package unnamed;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Dates of the FTP server: the ls -l column of a LIST line and the MDTM time stamp.
 */
class DateFormatter {
	/**
	 * 183 days in ms. A date more than this before or after now shows the year instead of the
	 * time.
	 */
	private static final long HALF_YEAR = 183L * 24 * 60 * 60 * 1000;

	/**
	 * As ls -l writes it: "MMM dd HH:mm" within half a year of now, else "MMM dd  yyyy".
	 */
	static String format(Date date) {
		boolean recent = Math.abs(System.currentTimeMillis() - date.getTime()) < HALF_YEAR;
		return new SimpleDateFormat(recent ? "MMM dd HH:mm" : "MMM dd  yyyy", Locale.US).format(date);
	}

	/**
	 * yyyyMMddHHmmss in UTC (RFC 3659 MDTM).
	 */
	static String formatTimestamp(Date date) {
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
		// Without this the stamp would be in the default time zone of the JVM.
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(date);
	}
}
