package unnamed;

/**
 * Bounds box of a track section (type 1 points, 2 track), starting as an inverted extent so the first point sets both corners.
 */
public class BoundingBox 
{
	final Track tour;
	TrackPoint southWest, northEast;
	int type;
	PropertyTable cache;
	public PointList points, extra;
		
	BoundingBox( Track tour, int aZoom )
	{	
		this.tour = tour;
		southWest = northEast = null;
		cache = null;
		points = new PointList();
		extra = null;
		
		// South-west starts at the far north-east and north-east at the far south-west.
		southWest = new TrackPoint( new GeoPoint2( "89:00:00", "179:00:00" ), null, null );
		northEast = new TrackPoint( new GeoPoint2( "-89:00:00", "-179:00:00" ), null, null );

		type = aZoom;
	}
	
	@Override
	public int hashCode()
	{
        // The product of corner coordinates collides easily and becomes 0 when any coordinate is
        // 0.
        return ( southWest != null && northEast != null ) ? 
                (int) ( southWest.getLatitude() * southWest.getLongitude() * northEast.getLatitude() * northEast.getLongitude() ) : points.size();
	}
}
