package unnamed;

/**
 * Removes near-duplicate points, then thins the path with recursive max-distance splitting.
 */
public class RouteSimplifier 
{
    // kill duplicates
	public static PointList simplify( float maxError, PointList v ) 
	{
		// Needs at least one point; an empty list fails on vert[0].
		int nPoints = v.size();
		Object[] vert = v.toArray();
		float maxError2 = ( maxError * maxError );
		Vec2[] result = new Vec2[nPoints];
		int[] keepers = new int[nPoints]; /* 1 => keep, 0 => discard */

        // Clear all flags
        for ( int i = 0; i < nPoints; i++ )
            keepers[i] = 0;
            
        Vec2 first = (Vec2) vert[0];
        Vec2 last = (Vec2) vert[nPoints-1];
        
        // Kill near points
        Vec2 ref = first;
        int j = 0;
        int count = 1;
        result[0] = first;
 		
        for ( int i = 1; i < nPoints; i++ ) 
        {
            Vec2 outlier = (Vec2) vert[i];
            
            // A point is kept only when it is at least maxError from the last kept point;
            // comparing squares avoids a square root.
            if ( !( outlier.distanceSquared( ref ) < maxError2 ) )
            {
                result[count++] = outlier;
                ref = outlier;
                j = i;
            }
        }
		
        // Keep last point
        if( j < nPoints-1 ) 
            result[count++] = (Vec2) vert[nPoints-1];
            
        // make sure first and last don't get clobbered
		keepers[count-1] = 1;
		keepers[0] = 1;

		// find all the points to keep in between
		simplifySegment( maxError, result, 0, count-1, keepers );

		// create array to hold points
		PointList resultList = new PointList();
		for ( int i = 0; i < count; i++ ) 
        {
			if ( keepers[i] == 1 )
            {
                Vec2 point = result[i];
                resultList.add( point );
            }
		}
		
        // make sure first and last don't get clobbered
        count = resultList.size();
        
        // The original endpoints are put back if they did not survive, so the result always starts
        // at first and ends at last.
        if ( count > 0 )
            if ( !last.equals( resultList.get( count-1 ) ) )
                resultList.add( last );
            
        if ( !first.equals( resultList.get( 0 ) ) )
            resultList.insertAt( first, 0 );

		return resultList;
	}


    // keepers is array of "flags" which specifies for each point
	// whether it should be kept or not
	private static void simplifySegment( float maxError, Vec2[] vert, int start, int end, 
										 int[] keepers ) 
	{		
		// Splits at the point farthest from the chord while that distance exceeds maxError.
		if ( end > start + 1 ) 		/* there is one or more points between the end points start and end */
		{
			float maxError2 = ( maxError*maxError );
			Vec2 s = vert[end].subtract( vert[start] );
			float d = s.dot( s );
		
			int i;
			float maxDistance = 0;
			int here = start;

			/* includes vertices between both ends */
			for ( i = start+1 ; i < end ; i++ ) 
            {
				Vec2 av = vert[i].subtract( vert[start] );				
                float a = av.dot( s );
                
				/* squared distance to the closest point on the segment */
                float dist2;
                
                // Projections before the start or past the end measure to the nearer endpoint.
                if ( a <= 0 )
                {
                    dist2 = vert[i].distanceSquared( vert[start] );
                }
                else if( d <= a )
                {
                    dist2 = vert[i].distanceSquared( vert[end] );
                }
                else
                {
                    // vert[start] minus s scaled by -(a/d) is the foot of the perpendicular on the
                    // segment.
                    Vec2 b = s.scale( -( a / d ) );
                    Vec2 v = vert[start].subtract( b );
                    dist2 = vert[i].distanceSquared( v );
                }

				if ( !( dist2 <= maxDistance ) ) 
                {
					maxDistance = dist2;
					here = i;
				}
			}
			
            if ( maxDistance > maxError2 )
			{
				keepers[here] = 1;
				simplifySegment( maxError, vert, start,	here, keepers );
				simplifySegment( maxError, vert, here, end,	keepers );
			}
		}
        return;
	}
    
}
