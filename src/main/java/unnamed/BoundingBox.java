package unnamed;

/**
 * Bounds box on a zoom level, starting as an inverted extent so the first point sets both corners.
 */
public class BoundingBox 
{
	final Track tour;
	int zoom;
	TrackPoint sw, ne;
	PropertyTable cache;
	public PointList points, extra;
		
	BoundingBox( Track tour, int aZoom )
	{	
		this.tour = tour;
		zoom = 0;
		sw = ne = null;
		cache = null;
		points = new PointList();
		extra = null;
		
		// South-west starts at the far north-east and north-east at the far south-west.
		sw = new TrackPoint( new GeoPoint2( "-89:00:00", "179:00:00" ), null, null );
		ne = new TrackPoint( new GeoPoint2( "89:00:00", "-179:00:00" ), null, null );

		zoom = aZoom;
	}
	
	@Override
	public int hashCode()
	{
        // The product of corner coordinates collides easily and becomes 0 when any coordinate is
        // 0.
        return ( sw != null && ne != null ) ? 
                (int) ( sw.getLatitude() * sw.getLongitude() * ne.getLatitude() * ne.getLongitude() ) : points.size();
	}
}
