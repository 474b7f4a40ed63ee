package unnamed;

/** A reference ellipsoid: equatorial radius in metres and the square of the eccentricity. */
public class Ellipsoid {
	public final double equatorialRadius;
	/**
	 * This is e², not e; WGS 84 has about 0.00669.
	 */
	public final double eccentricitySquared;

	public Ellipsoid(double equatorialRadius, double eccentricitySquared) {
		this.equatorialRadius = equatorialRadius;
		this.eccentricitySquared = eccentricitySquared;
	}
}
