/*
 * Converts between latitude/longitude in degrees and a Swiss CH1903 easting/northing grid using
 * fixed polynomial approximations, toGrid going forward and fromGrid going back. The static
 * helpers lazily create one shared private instance and delegate to it, so callers need no setup.
 * The formatting helpers cut grid values to whole numbers and return an error marker instead of
 * throwing. projectForward and projectInverse expose the same math with longitude-first argument
 * and result order.
 */
package unnamed;

public class Ch1903Transform extends RouteBase{
	/**
	 * Shared instance created on first use by the static helpers through the private no-argument
	 * constructor.
	 */
	private static Ch1903Transform instance;
		
	public Ch1903Transform(String[] config, GridParameter[] params){
		super(params);
		init();
	}
		
	private Ch1903Transform(){
	}
	
	/**
	 * Builds "E <easting>" + div + "N <northing>"; the (int) cast cuts toward zero, so 600072.9
	 * prints as 600072.
	 */
	public static String formatSwissCoordinate(double latitude, double longitude, char div) {
		String s = "ERR-CH1903!";
		try {
			double[] g = toGridFromWgs(latitude, longitude);
			s = "E "+String.valueOf((int)g[0]) + div + "N " + String.valueOf((int)g[1]);
		} catch (Exception e){
		}
		return s;
	}
	
	/**
	 * Success yields four strings (label, value, label, value), but the error case yields only
	 * two, so callers must check the length.
	 */
	public static String[] toSwissParts(double latitude, double longitude){
		String[] parts;
		try {
			double[] g = toGridFromWgs(latitude, longitude);
			StringBuffer sb = new StringBuffer();
			parts = new String[]{"E", String.valueOf((int)g[0]), "N", String.valueOf((int)g[1])};
		} catch (Exception e){
			parts = new  String[]{"ERR-CH1903(2)!",""};
		}
		return parts;
	}
	
	public static double[] toGridFromWgs(double latitude, double longitude) {
		if (Ch1903Transform.instance==null){
			Ch1903Transform.instance = new Ch1903Transform();
		}
		return Ch1903Transform.instance.toGrid( latitude, longitude);
	}
	
	
	public static double[] toWgsFromGrid( double x, double y) {
		if (Ch1903Transform.instance==null){
			Ch1903Transform.instance = new Ch1903Transform();
		}
		return Ch1903Transform.instance.fromGrid( x, y);
	}
	
	protected double[] toGrid( double latitude, double longitude) {		
		// Degrees become arcseconds, are shifted by a fixed offset and scaled by 10000; a latitude
		// of 169028.66/3600 degrees gives phi = 0.
		double phi = (latitude * 3600 - 169028.66) / 10000;
		double lambda = (longitude * 3600 - 26782.5) / 10000;
		// Index 0 is easting and index 1 is northing; with phi = lambda = 0 only the constants
		// remain, giving {600072.37, 200147.07}.
		double[] np = {600072.37 + 211455.93 * lambda - 10938.51 * lambda * phi - phi * (0.36 * lambda * phi) - lambda * (44.54 * lambda * lambda),
				200147.07 + 308807.95 * phi + 3745.25 * lambda * lambda + 76.63 * phi * phi + 119.79 * phi * phi * phi - 194.56 * lambda * lambda * phi};
		return np;
	}
	
	protected double[] fromGrid( double x, double y) {
		// Grid offsets are removed and the result is scaled to millions, so (600000, 200000) gives
		// x1 = y1 = 0.
		double y1 = (y - 200000.0) / 1000000.0;
		double x1 = (x - 600000.0) / 1000000.0;
		// Index 0 is latitude and index 1 is longitude; *100/36 turns units of 10000 arcseconds
		// into degrees, so x1 = y1 = 0 gives about {46.95108, 7.43864}.
		double[] np = {
				(16.9023892 + 3.238272 * y1 - 0.270978 * x1 * x1 - 0.002528 * y1 * y1 - x1 * (0.0447 * x1) * y1 - y1 * (0.0140 * y1 * y1)) * 100 / 36,
				(2.6779094 + 4.728982 * x1 + 0.791484 * x1 * y1 + 0.1306 * x1 * y1 * y1 - 0.0436 * x1 * x1 * x1) * 100 / 36};
		return np;
	}
	
	protected double[] projectForward(double lon, double lat) {
		// Takes (lon, lat) but toGrid expects latitude first, hence the swapped arguments.
		return toGrid(lat, lon);
	}

	protected double[] projectInverse(double x, double y) {
		double[] latLon = fromGrid(x, y);
		// fromGrid returns latitude first, so the pair is swapped to longitude-first order.
		return new double[] {latLon[1], latLon[0]};
	}
}
