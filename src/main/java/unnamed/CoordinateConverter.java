package unnamed;

import javax.microedition.location.QualifiedCoordinates;

/** A point from the coordinates of a JSR-179 location. */
public class CoordinateConverter extends GeoPoint2 {

	public CoordinateConverter(QualifiedCoordinates coordinates) {
		super(coordinates.a(), coordinates.b(), coordinates.c());
	}

	public GeoPoint2 toGeoPoint() {
		// A plain GeoPoint2 made from this one.
		return new GeoPoint2(this);
	}
}
