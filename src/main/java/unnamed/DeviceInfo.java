/*
 * Holds the device description used elsewhere in the app: vendor, phone, flags and display
 * settings, created once with fixed defaults by getInstance. The static helpers read /proc and
 * /sys files by running cat, then pick values such as BogoMIPS, maximum CPU frequency, total
 * memory and CPU features out of the text. Every parser returns 0 or false when the file cannot be
 * read or the value is missing or malformed.
 */
package unnamed;

import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.microedition.midlet.MIDlet;

public class DeviceInfo
{
	static private DeviceInfo	instance	= null;

	public int					vendor;
	public int					phone;
	public int					depth		= 32;
	public String				mode		= "1";
	public String				defaultBacklight	= "false";
	public String				nmsDefault	= "true";
	public int					settingFlags	= 0;
	public boolean				vfpSupported;
	/**
	 * Private and set only in createDefault, so the shared instance holds 128: hasFlag(128) is
	 * true and hasFlag(256) is false.
	 */
	private int					flags;
	/**
	 * Built on first use, so vendor and phone values changed after that call are not reflected.
	 */
	private Hashtable			properties;

	public DeviceInfo()
	{
		vfpSupported = false;
	}

	/**
	 * Width and height matter only for an unknown size class; for example 480x800 gives tier 1 and
	 * 240x320 gives tier 0.
	 */
	public int getScreenTier( int width, int height )
	{
		int tier = 0;

		switch ( ScreenManager.instance.sizeClass ) {

		case 1:
		case 2:
			break;
		case 3:
			tier = 1;
			break;
		case 4:
			tier = 2;
			break;

		default: // unknown size class, decide by screen size
			if( height > 320 && width > 240 )
				tier = 1;
			break;
		}
		return tier;
	}

	public boolean hasFlag( int flag )
	{
		return ( flags & flag ) != 0;
	}

	public String toString()
	{
		return "Vendor: " + String.valueOf( vendor ) + " Phone: " + String.valueOf( phone ) + " Flags: " + String.valueOf( flags );
	}

	static public boolean isVendor( int supportedVendor )
	{
		// Does not create the instance, so this returns false until getInstance has been called
		// once.
		return instance != null && instance.vendor == supportedVendor;
	}

	static public DeviceInfo getInstance()
	{
		// createDefault never returns null, so the description is logged exactly once, when the
		// instance is first created.
		if ( instance == null && ( instance = createDefault() ) != null ) {
			AppLog.logInfo( instance.toString(), 0xa );
		}
		return instance;
	}

	public Hashtable getProperties()
	{
		if ( properties == null ) {
			properties = new Hashtable();
			properties.put( "pi.vendor", "" + vendor );
			properties.put( "pi.phone", "" + phone );
			properties.put( "pi.build_date", "16:13 MEZ 08 Jän 2013" );
			properties.put( "pi.build_version", "1.3.1" );
			properties.put( "pi.language", "German" );
		}
		return properties;
	}

	/**
	 * Appends one " key='value'" pair per property, in the Hashtable's enumeration order, which is
	 * not fixed.
	 */
	public void appendProperties( StringBuffer buffer )
	{
		Hashtable props = this.getProperties();
		Enumeration keys = props.keys();
		while ( keys.hasMoreElements() ) {
			String key = (String)keys.nextElement();
			buffer.append( " " );
			buffer.append( key ).append( "=" ).append( "\'" + (String)props.get( key ) + "\'" );
		}
	}

	/**
	 * Copies the property values into target, replacing any entry there with the same key.
	 */
	public void copyProperties( Hashtable target )
	{
		Hashtable props = this.getProperties();
		Enumeration keys = props.keys();
		while ( keys.hasMoreElements() ) {
			Object key = keys.nextElement();
			target.put( key, props.get( key ) );
		}
	}

	static private DeviceInfo createDefault()
	{
		DeviceInfo deviceInfo = new DeviceInfo();
		deviceInfo.vendor = 5;
		deviceInfo.flags = 128;
		deviceInfo.depth = 60;
		deviceInfo.mode = "2";

		// The VFP probe runs only when MIDlet.e_() returns true; otherwise vfpSupported keeps
		// false from the constructor.
		if ( MIDlet.e_() )
			deviceInfo.vfpSupported = hasCpuFeature( "vfp" );

		return deviceInfo;
	}

	public static float getBogoMips()
	{
		float bogoMips = 0;
		String cpuInfo = readCpuInfo();
		if ( cpuInfo.length() > 0 ) {
			final String SEARCH_PATTERN = "BogoMIPS\t:";
			int start = cpuInfo.indexOf( SEARCH_PATTERN );
			if ( -1 != start ) {
				start = start + SEARCH_PATTERN.length();
				// Takes the text after the first "BogoMIPS\t:" up to the next newline; for
				// example, "BogoMIPS\t: 998.40\n" parses to 998.4.
				String value = cpuInfo.substring( start );
				if ( value.length() != 0 ) {
					final String ENDMARK_PATTERN = "\n";
					int end = value.indexOf( ENDMARK_PATTERN );
					if ( -1 != end ) {
						value = value.substring( 0, end );
						try {
							bogoMips = Float.parseFloat( value );
						}
						catch( NumberFormatException nfe ) {
						}
					}
				}
			}
		}
		return bogoMips;
	}

	public static int getCpuMaxFreq()
	{
		int maxFreq = 0;
		// Trimmed before parsing, because the file ends with a newline; for example, "1512000\n"
		// gives 1512000.
		String maxFreqStr = readMaxFreq().trim();
		if ( maxFreqStr.length() > 0 ) {
			try {
				maxFreq = Integer.parseInt( maxFreqStr );
			}
			catch( NumberFormatException nfe ) {
			}
		}
		return maxFreq;
	}

	public static int getMemTotal()
	{
		int result = 0;
		String memInfo = readMemInfo();
		if ( memInfo.length() > 0 ) {
			final String STARTMARK_PATTERN = "MemTotal:";
			int start = memInfo.indexOf( STARTMARK_PATTERN );
			final String ENDMARK_PATTERN = " kB";
			// The end is the first " kB" anywhere in the file, so MemTotal has to come before any
			// other line ending in " kB".
			int end = memInfo.indexOf( ENDMARK_PATTERN );
			if ( -1 != start && -1 != end ) {
				// skip the pattern and the character after it
				start = start + STARTMARK_PATTERN.length() + 1;
				// For "MemTotal:   3857312 kB" this takes the text from one character after the
				// colon up to " kB", and trim leaves "3857312".
				String value = memInfo.substring( start, end );
				try {
					result = Integer.parseInt( value.trim() );
				}
				catch( NumberFormatException nfe ) {
				}
			}
		}
		return result;
	}

	public static boolean hasCpuFeature( String feature )
	{
		boolean withFeature = false;
		String cpuInfo = readCpuInfo();
		int processorPos = cpuInfo.indexOf( "Processor" );
		int featuresPos = cpuInfo.indexOf( "Features" );
		int cpuPos = cpuInfo.indexOf( "CPU" );
		if ( -1 == processorPos || -1 == featuresPos || -1 == cpuPos ) {
			return withFeature;
		}
		// 9 is the length of "Processor"; the text between it and "Features" must contain "ARM",
		// or the method returns false.
		processorPos = processorPos + 9;
		if ( cpuInfo.substring( processorPos, featuresPos ).indexOf( "ARM" ) == -1 ) {
			return withFeature;
		}
		// 8 skips "Features"; the list runs up to the first "CPU". Tokens are split on whitespace
		// and must match exactly, so "vfpv3" does not count as "vfp".
		String features = cpuInfo.substring( featuresPos + 8, cpuPos );
		if ( features.length() <= 0 ) {
			return withFeature;
		}
		StringTokenizer st = new StringTokenizer( features );
		while ( st.hasMoreTokens() ) {
			if ( !st.nextToken().equals( feature ) ) {
				continue;
			}
			withFeature = true;
			break;
		}
		return withFeature;
	}

	private static String readFile( String path )
	{
		String fileContent = "";
		try {
			// The file is read through a cat process; the chunks are decoded with the platform's
			// default charset and joined.
			String[] args = { "/system/bin/cat", path };
			ProcessBuilder pb = new ProcessBuilder( args );
			Process process = pb.start();
			InputStream is = process.getInputStream();
			byte[] buffer = new byte[4096];
			int read;
			while ( ( read = is.read( buffer ) ) != -1 ) {
				fileContent = fileContent + new String( buffer, 0, read );
			}
			is.close();
		}
		catch( Exception ex ) {
			// Any failure is printed and whatever was read so far is returned, possibly nothing,
			// and the callers' length checks then yield 0 or false.
			ex.printStackTrace();
		}
		return fileContent;
	}

	private static String readCpuInfo()
	{
		return readFile( "/proc/cpuinfo" );
	}

	private static String readMemInfo()
	{
		return readFile( "/proc/meminfo" );
	}

	private static String readMaxFreq()
	{
		return readFile( "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq" );
	}
}
