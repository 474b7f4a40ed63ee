/*
 * Location listener that records each usable fix as the tour's last point, projected when the tour
 * has a projection. It starts a new track segment when the provider is not in state 1 or sends no
 * fix. Every call that comes with a provider is then passed on to the throttling base class.
 */
package unnamed;

class TrackingListener extends ThrottledLocationListener
{

    final Track tourRef, lockRef;

    TrackingListener( Track tour, FrameListener frameListener, int samples,
                int minInterval, float minSpeed, float minDistance, Track lockRef )
    {
        super( frameListener, samples, minInterval, minSpeed, minDistance );
        this.lockRef = lockRef;
        this.tourRef = tour;
    }


    @Override
    public void onLocationUpdate( LocationProvider provider, LocationFix fix )
    {
        // A null provider skips everything, including the base class.
        if ( provider != null )
        {
            if ( provider.getCurrentState() == 1 && fix != null )
            {
                if ( fix.isValid() )
                {
                    if ( fix.getFixState() != 131072 )
                    {
                        // The assignment and the projection both happen under lockRef, so code
                        // synchronizing on it sees lastPoint only after it has been projected.
                        synchronized ( lockRef )
                        {
                            tourRef.lastPoint = new TrackPoint( fix.getPosition(), null, null );
                            if ( tourRef.projection != null )
                                tourRef.projectPoint( tourRef.lastPoint );
                        }
                    }
                }
            }
            else
            {
                tourRef.startNewSegment();
            }
            super.onLocationUpdate( provider, fix );
        }
    }
    
    @Override
    public int getPriority()
    {
		return 2;
	}
}
