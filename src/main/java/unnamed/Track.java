/*
 * Keeps a geographic track as a main point list and a segment point list, filled from text, binary
 * or GPX streams, or point by point from location fixes. Loading also builds Start/End markers, an
 * elevation profile, distance, ascent and descent totals, and stores each point's distance along
 * the track in its type field, which getDistanceAt later reads back. setProjection and
 * projectPoint turn coordinates into map grid positions and thin out points that are close on the
 * grid. addPoint trims to maxPoints, opens new segments after gaps, drops speed jumps and triggers
 * auto saves in append mode. writeTo emits the same text layout readText parses. lock and unlock
 * only guard live tracks, and the static scratch buffers are shared by all instances.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Date;

public class Track implements FrameListener
{
	/**
	 * Number of consecutive points that removeSpikes has removed and stored in removedPoints;
	 * reset to 0 when it reaches removedPoints.length or when a deviation test fails.
	 */
	private static int turnCount = 0;
	/**
	 * Incremented once by each constructor chain; toString prints this shared count, not a
	 * per-track value.
	 */
	static int trackCount = 0;

	/**
	 * Shared output buffer for projection.toXyReuse; projectPoint copies it into gridX/gridY right
	 * after the call.
	 */
	static int[] coords = new int[2];
	/**
	 * Working buffer passed to GeoMath.deviation by removeSpikes.
	 */
	private static int[] scratch = new int[3];
	/**
	 * Points removed by the current run of removeSpikes; each later candidate must also keep every
	 * one of them within the deviation limit.
	 */
	private static TrackPoint[] removedPoints = new TrackPoint[10];
	
	/**
	 * Format last passed to save.
	 */
	int format = 4;
	
	/**
	 * Cached result of findNearestIndex, reused while the point at this index does not differ from
	 * the query; -1 means no cache.
	 */
	private int nearestIndex = -1;
	private int step = 1;
	/**
	 * Projection scale of the last full load; setProjection refilters in memory when a new scale
	 * is not smaller than this, and reloads from the file otherwise.
	 */
	private double minCost = Double.MAX_VALUE;

	/** Packed distance/altitude keys of the elevation profile. */
	public PointList segmentKeys = new PointList();
	/** Elevation profile as (distance, altitude) pairs. */
	public PointList profile = new PointList();
	
	/**
	 * Start/End marker copies built by readText and updateMarkers.
	 */
	public PointList markers = new PointList();
	
	public int index = -1;
	/**
	 * When true, lock and unlock really acquire and release the listener lock; otherwise they do
	 * nothing.
	 */
	public boolean live = false;
	/**
	 * Cleared when saveLater queues a task; while it stays false, further saveLater calls queue
	 * nothing.
	 */
	boolean notified = true;

	public final LoadingLock listeners = new LoadingLock();

	/**
	 * Holds the main point list, the corner points southWest and northEast, an optional thinned
	 * list extra and the meta table cache; its type picks the section header that writeTo writes.
	 */
	public BoundingBox state = new BoundingBox(this, 2);
	/**
	 * Only its points list is used here, as the segment point list.
	 */
	public BoundingBox segmentState = new BoundingBox(this, 1);
	MapDescriptor projection = null;
	private String name = null;

	/**
	 * Created lazily by getRecorder.
	 */
	ThrottledLocationListener recorder = null;
	/**
	 * savedCount and savedSegmentCount are how many main and segment points are already written;
	 * writeTo resumes from them in append mode.
	 */
	private int anchorIndex = -1, savedCount, savedSegmentCount, autoSaveCounter;
	private long lastAutoSaveTime;
	/**
	 * loadedCount counts lines consumed by preview reads, skipped lines included; pauseCount
	 * counts points added since the last speed jump.
	 */
	private int loadedCount, maxPoints, pauseCount;
	/** Number of added points, which are still checked for a gap that starts a new segment. */
	private int pendingSegmentChecks;
	/**
	 * Result of the last nearest-point search, valid for lastQuery.
	 */
	private TrackPoint lastNearest;
	/**
	 * Starts above the 70 threshold, so a first measured speed above 40 already counts as a jump
	 * in checkSpeedJump.
	 */
	private double lastSpeed = 100;
	/**
	 * Extra point after state.points: getPointCount counts it and getPoint returns it for any
	 * index past the list.
	 */
	TrackPoint lastPoint;

	/**
	 * raw makes getDisplayPoints return the unthinned list; changed is set when loading or
	 * refiltering dropped points.
	 */
	public boolean isClosed, raw, changed;
	public float totalDistance, totalAscent, totalDescent;
	public GeoPoint2 lastQuery;

	/**
	 * minPoint and maxPoint are the lowest and highest altitude points found while loading or
	 * building the profile.
	 */
	public TrackPoint target, minPoint, maxPoint;

	/**
	 * Set by the name constructor when the name contains ".pk".
	 */
	public boolean packed;
	/** When true, added points trigger auto saves and writing appends only the points added since the last write. */
	boolean appendMode;

	private boolean useFilter;
	private boolean useAnchor;


	/**
	 * Creates a track from a stream.
	 * @param projection An instance, which can convert between GPSInfo.WGS84 and pixel coordinates.
	 */
	public Track(boolean live, int type, InputStream in, boolean preview, MapDescriptor projection) throws IOException, LocalizedException
	{
		// Seeding minCost with the initial scale means a later setProjection with a scale that is
		// not finer refilters in memory instead of reloading.
		this.projection = projection;
		if (this.projection != null)
			minCost = this.projection.getInfo().scale;
		this.live = live;
		
		// Type 2 is the text format and type 3 GPX; every other value is read as binary, which
		// itself accepts only section types 1 and 2.
		if (type == 2)
			readText(in, preview, null, true);
		else if (type == 3)
			readXml(in, preview);
		else
			readBinary(in, preview);

		trackCount++;
	}

	public Track(boolean live, String name)
	{
		this.live = live;
		// A fresh track gets an empty meta table, so isPreview is false and writeTo accepts it.
		state.cache = new PropertyTable();
		this.name = name;
		trackCount++;
	}

	public Track(boolean live, String name, boolean preview)
	{
		this.live = live;
		// name is used before the null test below, since load calls name.toLowerCase().
		load(name, preview, null, true);
		if (name != null && name.indexOf(".pk") != -1)
			packed = true;
		trackCount++;
	}

	/** @return true, if access to this track is locked. */
	public boolean isLive()
	{
		return live;
	}

	/**
	 * Callers can always pair lock and unlock in try/finally; for non-live tracks both are no-ops.
	 */
	public void lock()
	{
		if (live)
			listeners.acquire(this);
	}

	public void unlock()
	{
		if (live)
			listeners.release(this);
	}

	public void setAppendMode(boolean appendMode)
	{
		this.appendMode = appendMode;
	}

	/**
	 * Set the maximum of points to store in this route.
	 * If the route gets longer, old points will be removed,
	 * so the object maintains a constant size.
	 * @param maxPoints
	 */
	public void setMaxPoints(int maxPoints)
	{
		this.maxPoints = maxPoints;
	}

	/**
	 * Only 1 ([points]) and 2 ([track]) are valid, matching sectionName.
	 */
	public static void checkType2(int type) throws LocalizedException
	{
		if (type != 1 && type != 2)
			throw new LocalizedException("0085 Track::checkType(@) Invalid Type!", type+"");
	}

	/**
	 * Computes the pixel coordinates, after the corresponding map was loaded.
	 * @param projection The projection, which must be used for the bounding box and the distance calculation.
	 * @return false, if no projection was given
	 */
	public synchronized boolean setProjection(MapDescriptor projection)
	{
		// Returns false only for a null projection; points are reprojected only when the
		// projection object changes and state.points exists.
		boolean reloaded = true;
		if (projection != null)
		{
			MapDescriptor old = this.projection;
			this.projection = projection;

			if ( (projection != old) && state.points != null)
			{
				if (!live)
				{
					// Not live and the new scale is not finer than minCost: rebuild state.extra
					// from the projected points, keeping a point only when it is more than 16 grid
					// units from the last kept one. Tracks of more than 300 points also get
					// removeSpikes after each addition.
					double minCost = projection.getInfo().scale;
					if (old != null && !(minCost < this.minCost))
					{
						TrackPoint last = null;
						int size = state.points.size();
						Object[] points = state.points.toArray();

						state.extra = new PointList();
						for (int i = 0; i < size; i++)
						{
							TrackPoint p = (TrackPoint) points[i];

							projectPoint(p);
							// remove doublettes
							if (p != null && (last == null || (p.gridDistance(last) > 16)))
							{
								state.extra.add(p);
								if (size > 300)
								{
									if (removeSpikes(state.extra))
										changed = true;
								}
								last = p;
							}
						}
					}
					else
					{
						// A finer scale: store it, drop the thinned list and reload the file,
						// which projects everything itself; when reload succeeds (the track has a
						// name) the method returns before the code below.
						this.minCost = minCost;
						state.extra = null;
						if (reload(false))
							return true;
					}
				}
				else
				{
					// Live tracks are only reprojected, never thinned.
					int size = state.points.size();
					Object[] points = state.points.toArray();

					for (int i = 0; i < size; i++)
						projectPoint((TrackPoint) points[i]);
				}

				// Segment points, the last received point and both bounding corners need grid
				// coordinates under any projection change.
				int size = segmentState.points.size();
				Object[] points = segmentState.points.toArray();

				for (int i = 0; i < size; i++)
					projectPoint((TrackPoint) points[i]);

				if (lastPoint != null)
					projectPoint(lastPoint);

				projectPoint(state.southWest);
				projectPoint(state.northEast);
			}
		}
		else
			reloaded = false;

		return reloaded;
	}


	public MapDescriptor getProjection()
	{
		return projection;
	}

	public Track(boolean live, int type, InputStream in, boolean preview) throws IOException, LocalizedException
	{
		this(live, type, in, preview, null);
	}

	public boolean requiresLicense()
	{
		return (name != null && name.indexOf(".pk") != -1);
	}

	/** The tour archive's path up to and including ".pk" (else the name); TourSummary reads the licence mark from it. */
	public String getLicenseKey()
	{
		// name must be non-null; for "a/b.pk/c", end is the index of ".pk" and the result is
		// "a/b.pk".
		int end = name.indexOf(".pk");
		return end < 0 ? name : name.substring(0, end + 3);
	}


	@Override
	public String toString()
	{
		return name + " ref(" + trackCount + ") ";
	}

	public static Track createAutoTrack()
	{
		Track tour;
		try
		{
			// Either setting being 0, or a failure reading them, yields null; a positive length
			// becomes maxPoints and a negative one leaves the track unlimited.
			int dist = Settings2.getInstance().getInt("auto track length");
			int rt = Settings2.getInstance().getInt("auto track mode");
			if (dist != 0 && rt != 0)
			{
				tour = new Track(true, null);
				// Append mode off, so addPoint never triggers auto saves for this track.
				tour.setAppendMode(false);
				if (dist > 0) // limited points to store
					tour.setMaxPoints(dist);
			}
			else
				tour = null;
		}
		catch (Exception ex)
		{
			tour = null;
		}
		return tour;
	}

	public FrameListener getRecorder()
	{
		if (recorder == null)
		{
			// The interval is read in seconds and converted to milliseconds; useFilter is read
			// here and later passed by onLocationUpdate as addPoint's async flag, which enables
			// checkSpeedJump.
			int time = Settings2.getInstance().getInt("record intervall seconds") * 1000;
			int distance = Settings2.getInstance().getInt("record intervall meters");
			useFilter = Settings2.getInstance().getBoolean("use filter");
			recorder = new TrackingListener(this, this, time, distance, 0.0F, 1000.0F, this);
		}
		return recorder;
	}

	@Override
	public int getPriority()
	{
		return 2;
	}


	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}


	public TrackPoint getStartPoint()
	{
		// Returns the south-west bounding corner, not the first track point; getEndPoint returns
		// the north-east corner likewise.
		return state.southWest;
	}

	public TrackPoint getEndPoint()
	{
		return state.northEast;
	}


	/**
	 * Number of track points, including the last received point.
	 */
	public final int getPointCount()
	{
		return ((lastPoint != null) ? state.points.size() + 1 : state.points.size());
	}

	/**
	 * Count all separate segment points (commands as ex. direction switch)
	 * @return All segment points.
	 */
	public final int getSegmentPointCount()
	{
		return (segmentState != null) ? segmentState.points.size() : 0;
	}

	public TrackPoint getSegmentPoint(int nr)
	{
		return ((segmentState != null) && (segmentState.points.size() > nr)) ? (TrackPoint) segmentState.points.get(nr) : null;
	}

	/**
	 * Number of segment and track points.
	 */
	public final int getTotalCount()
	{
		return getSegmentPointCount() + getPointCount();
	}

	/**
	 * Get a TrackPoint by index.
	 * @param nr The index; the index after the stored points returns the last received point.
	 * @return The <code>TrackPoint</code> with index nr.
	 */
	public TrackPoint getPoint(int nr)
	{
		try
		{
			// Any nr at or beyond the list size returns lastPoint when it exists, not only nr
			// equal to size; otherwise it throws with the highest valid index.
			lock();
			if (nr >= state.points.size())
			{
				if (lastPoint != null)
					return lastPoint;
				else
				{
					throw new IllegalArgumentException(StringUtil.format("0086 getTrackPoint(nr=@) argument out of range, max:  @", new String[] { "" + nr, "" + (getPointCount() - 1) }));
				}
			}

			return (TrackPoint) state.points.get(nr);
		}
		finally
		{
			unlock();
		}
	}

	public PointList getPoints()
	{
		return state.points;
	}

	public PointList getDisplayPoints()
	{
		// Prefers the thinned list built by setProjection unless raw is set.
		return ( (raw || state.extra == null) ? state.points : state.extra);
	}

	public PointList getSegments()
	{
		return segmentState.points;
	}

	public void setSegments(PointList segments)
	{
		segmentState.points = segments;
	}

	/**
	 * @return The last received point.
	 */
	public TrackPoint getLastPoint()
	{
		return lastPoint;
	}

	public static void appendPoints(Track sourceTrack, Track targetTrack)
	{
		// Only the source is locked here; each target.addPoint locks the target itself and runs
		// with async false, so no speed check. TrackPoint objects are added as they are, so the
		// shared points get their info name set to the target's name.
		sourceTrack.lock();
		try
		{
			PointList sourcePoints = sourceTrack.getPoints();

			Object[] points = sourcePoints.toArray();
			int size = sourcePoints.size();
			for (int i = 0; i < size; i++)
			{
				TrackPoint sourcePoint = (TrackPoint) points[i];
				targetTrack.addPoint(sourcePoint);
			}
		}
		catch (Exception ex)
		{
			throw ex;
		}
		finally
		{
			sourceTrack.unlock();
		}
	}

	public PropertyTable getMeta()
	{
		return state.cache;
	}

	public boolean isPreview()
	{
		// A track without a meta table counts as preview and writeTo refuses to write it.
		return (state.cache == null);
	}


	/**
	 * @return true, if track and segment list each hold at most one point, and not both are empty.
	 */
	public boolean isOneSegment()
	{
		int ptsLen = state.points.size();
		int sgsLen = segmentState.points.size();

		return (ptsLen == 1 && sgsLen == 0)
			|| (ptsLen == 1 && sgsLen == 1)
			|| (ptsLen == 0 && sgsLen == 1);
	}

	/**
	 * The next added points start a new segment, if they are far away from the last point.
	 */
	public void startNewSegment()
	{
		// The next added points each get checked: a point within 200 of the last one uses up one
		// check; the first point at 200 or more becomes a new segment start and ends the checks.
		// After 10 near points no more checks run.
		if (state.points.size() > 0)
			pendingSegmentChecks = 10;
	}

	/**
	 * Adds a point. Also manages segments and the bounding box.
	 * @param pt - the <code>GeoPoint2</code> to add.
	 */
	public void addPoint(GeoPoint2 pt, String name, boolean async)
	{
		boolean addedTrackpoint = false;
		// The bounding corners grow before the lock and for both command and non-command points.
		boolean updateSouthWest = state.southWest.expandMin(pt);
		boolean updateNorthEast = state.northEast.expandMax(pt);
		TrackPoint trackPoint;

		if (pt instanceof TrackPoint)
		{
			trackPoint = (TrackPoint) pt;
			if (trackPoint.info != null)
				trackPoint.info.name = this.name;
		}
		else
		{
			trackPoint = new TrackPoint(pt, name, this.name);
		}

		try
		{
			lock();
			// Brute force clean up -------------------
			while (maxPoints > 0 && getPointCount() >= maxPoints)
				state.points.removeAt(0);

			// Prepare -------------------
			if (projection != null)
			{
				if (updateSouthWest)
					projectPoint(state.southWest);
				if (updateNorthEast)
					projectPoint(state.northEast);
				// A gridX of -1 marks a point not yet projected.
				if (trackPoint.gridX == -1)
					projectPoint(trackPoint);
			}

			// add points & sections -------------------
			if (trackPoint.isNotCommand())
			{
				// A point for which isNotCommand() is true goes to the segment list; all others go
				// to the main list.
				segmentState.points.add(trackPoint);
			}
			else
			{
				// a far away point starts a new segment -------------------
				if (pendingSegmentChecks > 0 && state.points.size() > 0)
				{
					TrackPoint lastPoint = (TrackPoint) state.points.last();
					if (lastPoint.distanceTo(trackPoint) < 200)
					{
						pendingSegmentChecks--;
						addedTrackpoint = false;
					}
					else
					{
						pendingSegmentChecks = 0;
						trackPoint.info = TrackInfo.parse("#CMDNewSegment");
						addedTrackpoint = true;
					}
					// A point added during segment checks is not speed-checked, so a gap point is
					// not removed as a jump.
					async = false;
				}
				state.points.add(trackPoint);
			}

			// anti spike and pause detection -------------------
			if (async)
				checkSpeedJump();
		}
		finally
		{
			unlock();
		}
		// addedTrackpoint is true only when a new segment started, which makes autoSave save at
		// once instead of waiting for the counter.
		if (appendMode)
			autoSave(addedTrackpoint);
	}


	public void addPoint(GeoPoint2 pt, String name)
	{
		addPoint(pt, name, false);
	}

	public void addPoint(GeoPoint2 pt)
	{
		addPoint(pt, null, false);
	}


	/**
	 * Neither insertPoint nor removePoint updates the bounding box, projection or saved counts.
	 */
	public void insertPoint(TrackPoint pt, int index)
	{
		try
		{
			lock();
			state.points.insertAt(pt, index);
		}
		finally
		{
			unlock();
		}
	}


	public void removePoint(TrackPoint pt)
	{
		try
		{
			lock();
			state.points.remove(pt);
		}
		finally
		{
			unlock();
		}
	}

	public void save(int format)
	{
		try
		{
			this.format = format;
			// Names containing .gpx or .pk are rejected; the exception leaves unchecked via
			// rethrowUnchecked.
			if (name.indexOf(".gpx") != -1 || name.indexOf(".pk") != -1)
				throw new Exception("Touren sind nicht speicherbar!");
				
			// An empty track deletes its file; outside append mode the profile is rebuilt first so
			// renameWithStats can put fresh totals into the file name.
			if (getTotalCount() > 0)
			{
				new ExportTrackTask(this, name, 3).execute2();
				if (!appendMode)
				{
					getProfile(true);
					renameWithStats(this, true);
				}
			}
			else
				FileTask.delete(name);
		}
		catch (Throwable ex)
		{
			throw rethrowUnchecked(ex);
		}
	}

	public void saveAsync()
	{
		int len = getTotalCount();
		if (len > 0)
		{
			TaskExecutor.execute(new ExportRouteTask(this, name, (len == 1) ? 3 : 515), 123);
		}
	}

	public void saveLater()
	{
		int len = getTotalCount();
		if (len > 0 && notified)
		{
			notified = false;
			TaskExecutor.execute(new DownloadCompletionTask(this, name, (len == 1) ? 3 : 515, this), 123);
		}
	}


	private static void writeLine(OutputStreamWriter out, String str) throws IOException
	{
		out.write(str, 0, str.length());
		// Lines end with CRLF.
		out.write("\r\n", 0, 2);
	}

	/**
	 * Writes the track in the text format. In append mode only the points added since the last write are written.
	 *
	 * @param out The file output stream.
	 * @param format The format of the written points.
	 */
	public synchronized void writeTo(OutputStream out, int format)
	{
		try
		{
			int i = 0, j = 0;
			// Layout written: section header, south-west corner, north-east corner (each padded
			// with spaces), meta lines, "--start--", then points; readText parses the same order.
			if (isPreview())
				throw new RuntimeException("0088 Saving a track, which was loaded with preview is not allowed!");

			OutputStreamWriter writer = new OutputStreamWriter(out, "ISO-8859-1");
			BoundingBox db = state;
			int len = state.points.size();

			// In append mode after a first write the header is skipped and writing resumes; with
			// savedCount 40 and 45 points, only points 40 to 44 are written.
			if (appendMode && savedCount > 0)
			{
				i = savedCount;
				j = savedSegmentCount;
			}
			else
			{
				writeLine(writer, sectionName(db.type));
				writeLine(writer, db.southWest.describe(2) + "            ");
				writeLine(writer, db.northEast.describe(2) + "            ");
				db.cache.storeToWriter(writer);
				writeLine(writer, "--start--");
			}

			// store position points
			while (i < len)
				writeLine(writer, ((TrackPoint) state.points.get(i++)).describe(format));


			// store segment points
			int size = segmentState.points.size();
			Object[] oba = segmentState.points.toArray();
			for (; j < size; j++)
			{
				TrackPoint s = (TrackPoint) oba[j];
				// Segment points that are start or end points are not written.
				if (s.isNotStartOrEnd())
					writeLine(writer, s.describe(format));
			}

			// The counters move only after all lines were written; an exception leaves them
			// unchanged.
			savedCount = len;
			savedSegmentCount = size;
			writer.flush();
		}
		catch (Throwable ex)
		{
			throw rethrowUnchecked(ex);
		}
	}

	public boolean reload(boolean live)
	{
		boolean out = true;

		if (name != null)
		{
			try
			{
				// With live true, readText skips the thinning and profile branch that runs for
				// non-live tracks with a projection.
				boolean oldLive = this.live;
				if (live)
					this.live = true;

				load(name, false, null, true);

				if (live)
					this.live = oldLive;
			}
			catch (Exception jex)
			{
				AppLog.logErrorWithCause("load Track Err:", jex);
			}
		}
		else
			out = false;

		// True whenever a name exists, even if loading failed and was only logged.
		return out;
	}

	public void load(String name, boolean preview, Scrollable ui, boolean lock)
	{
		// A lower-cased ".gpx" suffix selects the GPX import.
		boolean gpx = name.toLowerCase().endsWith(".gpx");

		this.name = name;
		new ImportTask(this, name, gpx, preview, ui, lock).execute2();
	}


	/**
	 * Reads a binary track: the section type, the number of points and the points.
	 * @param in  Binary track stream.
	 * @param preview Not used.
	 * */
	private synchronized void readBinary(InputStream in, boolean preview) throws IOException, LocalizedException
	{
		DataInputStream dis = in instanceof DataInputStream ? (DataInputStream) in : new DataInputStream(in);
		int thispunktcnt;

		// Binary layout: one section-type byte, an int count, then that many serialized points; a
		// point that fails to read is logged and skipped.
		state.type = dis.readByte();
		checkType2(state.type);
		thispunktcnt = dis.readInt();

		for (int i = 0; i < thispunktcnt; i++)
		{
			try
			{
				state.points.add(new TrackPoint(dis));
			}
			catch (Exception ex)
			{
				AppLog.logFailure("0126 Ung\u00fcltiger TrackPunkt! (binary)", ex);
			}
		}
		// Marking the loaded points as saved keeps append-mode writes from repeating them.
		savedCount = getPointCount();
		savedSegmentCount = segmentState.points.size();
	}

	/**
	 * Reads a gpx track.
	 * @param isr The gpx stream.
	 * @param preview Not used.
	 */
	synchronized final void readXml(InputStream isr, boolean preview)
	{
		// The meta table is created first so a GPX track is not treated as preview.
		state.cache = new PropertyTable();
		new GpxParser().parse(this, isr);
	}


	public void updateMarkers()
	{
		int size = getPointCount();
		// Only tracks of more than 2 points get new markers; the end marker may copy lastPoint,
		// since getPoint returns it for the last index.
		if (size > 2)
		{
			markers = new PointList();
			markers.add(new TrackPoint(getPoint(0), "Start", name));
			markers.add(new TrackPoint(getPoint(--size), "End", name));
		}
	}


	/**
	 * Reads the line based text track format.
	 * @param in The track stream.
	 * @param preview	If true, points are only counted and partly skipped, and invalid points throw.
	 */
	public synchronized void readText(InputStream in, boolean preview, Scrollable ui, boolean resetBox)
	{
		try
		{
			TrackPoint tp = null, lastMarked = null;
			TrackPoint last = new TrackPoint();
			String line;

			// variables for removeSpikes() and elevation profile-----------------------------------
			float min = 200000, max = 0, deltaRecorded = 0;
			float deltaQuadr = 0;
			float[] lastDeltahs = new float[2];
			int deltaCount = 0;
			int skipCount = 0;
			totalDistance = 0;

			if (preview)
				loadedCount = 0;

			// info for computing elevation profile-------- -------- -------- -------- -------- --------
			boolean noProfile = (segmentKeys.size() == 0);
			if (noProfile)
			{
				minPoint = last;
				maxPoint = last;
			}

			if (resetBox)
			{
				state.points = new PointList();
				segmentState.points = new PointList();
				markers = new PointList();
			}

			LineReader reader = new LineReader(in);
			if (ui != null)
				ui.onStart();

			int cnt = 0;
			// Modes: 1 waits for a section line, 2 reads the south-west corner, 3 the north-east
			// corner, 4 meta lines until "--start--", 5 point lines.
			int mode = 1;

			while ((line = reader.readLine()) != null)
			{
				line = line.trim();
				if (isBlank(line))
					continue;
				switch (mode)
				{
					case 1 :
						if (isSectionStart(line))
						{
							// Only rejects section lines other than "[track" or "[points"; its
							// result is not stored.
							parseSection(line);
							mode = 2;
						}
						break;
					case 2:
						if (isPointLine(line))
						{
							TrackPoint corner = new TrackPoint(line, name);
							if (corner.isValid())
								state.southWest = corner;
							mode = 3;
						}
						break;
					case 3:
						if (isPointLine(line))
						{
							TrackPoint corner = new TrackPoint(line, name);
							if (corner.isValid())
								state.northEast = corner;
							state.cache = new PropertyTable();
							mode = 4;
						}
						break;
					case 4:
						if (isStartMarker(line))
						{
							mode = 5;
						}
						else
						{
							state.cache.setFromLine(line);
						}
						break;
					case 5:
						if (isPointLine(line))   // (x,y,t,s,a)
						{
							try
							{
								tp = new TrackPoint(line, name);

								// The first point of the body always gets the Start marker.
								if (cnt == 0)
								{
									markers.add(new TrackPoint(tp, "Start", name));
									cnt++;
								}

								if (tp.info != null && projection != null)
								{
									projectPoint(tp);
									// With a projection, a command point after earlier points
									// closes the segment: an End marker at the previous last
									// point, a numbered Start marker here, and the point joins the
									// main list; other points with info go to the segment list.
									if (tp.isCommand() && cnt > 0 && state.points.size() > 0)
									{
										// insert a new segment end
										String title = cnt > 1 ? "End(" + cnt + ")" : "End";
										markers.add(new TrackPoint((TrackPoint) state.points.last(), title, name));
										// insert a new segment begin
										cnt++;
										markers.add(new TrackPoint(tp, "Start(" + cnt + ")", name));
										state.points.add(tp);
										lastMarked = tp;
									}
									else
										segmentState.points.add(tp);
								}
								else if (projection != null && !live)
								{
									if (lastMarked != null)
									{
										// Identical consecutive points are skipped, but lastMarked
										// still moves on each accepted step.
										if (tp.differsFrom(lastMarked))
										{
											float flatDistance = (float) tp.horizontalDistance(lastMarked);
											float distance = (float) tp.slopeDistance(flatDistance, lastMarked);
											float alt = tp.getAltitude();
											float rawDeltah = alt - lastMarked.getAltitude();
											float deltah = Math.abs(rawDeltah / flatDistance);
											lastMarked = tp;

											// Steps of 1000 or more are dropped unless the track
											// is closed, or the step is under 10000 and the point
											// has no time; dropped points are neither counted nor
											// stored.
											if (isClosed || distance < 1000 || (distance < 10000 && tp.timeSeconds <= 0))
											{
												totalDistance += distance;

												// The allowed gradient is the mean of the last two
												// gradients plus 0.5, and 1 for the first two steps.
												float alwd = deltaCount > 1
															 ? (lastDeltahs[0] + lastDeltahs[1]) / 2 + .5f : 1;
												lastDeltahs[deltaCount % 2] = deltah;
												deltaCount++;

												if (alt > 1 && deltah <= alwd && deltah > -1 && noProfile)
												{
													deltaQuadr += rawDeltah * rawDeltah;
													// A profile key is recorded each time the sum of
													// squared height steps grows by 10; rises of 2 then
													// 3 give 4 then 13, so the second step records a
													// key.
													if (deltaQuadr - deltaRecorded >= 10)
													{
														segmentKeys.add(new Integer(packDistance(totalDistance, alt)));
														profile.add(new Vec2(totalDistance, alt));
														deltaRecorded = deltaQuadr;
													}

													if ((min < 0 || min > alt))
													{
														minPoint = tp;
														min = alt;
													}
													if ((max < alt))
													{
														maxPoint = tp;
														max = alt;
													}
												}

												// type stores the running distance, which
												// getDistanceAt and computeElevation read back.
												tp.type = (int) totalDistance;
												projectPoint(tp);
												// add points with different grid position only
												if (tp.gridDistance(last) <= 16)
												{
													changed = true;
												}
												else
												{
													last = tp;
													state.points.add(tp);
													// remove single peaks of a long track
													if (loadedCount > 300 && removeSpikes(state.points))
														changed = true;
												}
											}
										}
									}
									else
									{
										projectPoint(tp);
										if (noProfile)
										{
											// The first point seeds the profile with a key at
											// distance 0.
											segmentKeys.add(new Integer((int) tp.getAltitude() << 17));
											// the first point opens min and max
											minPoint = tp;
											maxPoint = tp;
											min = max = tp.getAltitude();
										}
										state.points.add(tp);
										tp.type = (int) totalDistance;
										lastMarked = tp;
										last = tp;
									}
								}
								else if (!preview)
								{
									if (tp.isNotCommand())
										segmentState.points.add(tp);
									else
										state.points.add(tp);
									last = tp;
									changed = false;
								}
								else
								{
									// Preview thinning: a point within .0001 of the last kept one
									// raises skipCount (up to 100) and is not stored. A stored
									// point skips the next skipCount lines unread, and a jump of
									// more than .0003 (or the first point) resets skipCount to 1,
									// so stationary stretches are skipped ever more widely.
									double cost = last.coordDistance(tp);
									if (!(cost > .0001) && skipCount != 0 && skipCount < 100)
									{
										skipCount++;
									}
									else
									{
										state.points.add(tp);
										state.southWest.expandMin(tp);
										state.northEast.expandMax(tp);
										if (cost > .0003 || skipCount == 0)
											skipCount = 1;
										// skip the following lines in preview
										for (int i = 0; i < skipCount && reader.readLine() != null; i++)
											loadedCount++;
										last = tp;
									}
									loadedCount++;
									changed = false;
								}
							}
							catch (Exception ex)
							{
								// Invalid points abort a preview read but are only logged in a
								// full read.
								if (preview)
									throw ex;
								AppLog.logErrorWithCause("0127 Ung\u00fcltiger TrackPunkt! (string)", ex);
							}
						}
						break;
					default:
						break;
				} // end switch

			} //end while

			if (preview && loadedCount > 1 && state.points.size() > 0)
			{
				TrackPoint tp1 = (TrackPoint) state.points.first();
				TrackPoint tp2 = (TrackPoint) state.points.last();
				// Closed means fewer than 100 lines were read and first and last time differ by
				// under 600 seconds; a later full load uses this flag to accept long steps.
				isClosed = (loadedCount < 100 && Math.abs(tp1.timeSeconds - tp2.timeSeconds) < 600);
			}
			if (noProfile)
				computeElevation(max - min);

			if (totalAscent < 0)
				totalAscent = 0;

			if (tp != null)
			{
				// Add last point
				if (tp != last)
				{
					projectPoint(tp);
					if (!tp.isNotStartOrEnd())
						state.points.add(tp);
					tp.type = (int) totalDistance;
				}

				float alt = tp.getAltitude();
				// A closing profile key marks the end distance.
				if (noProfile && segmentKeys.size() > 0 && totalDistance > 0 && alt > 0)
					segmentKeys.add(new Integer(packDistance(totalDistance, alt)));
			}

			if (projection != null)
			{
				projectPoint(state.southWest);
				projectPoint(state.northEast);
			}
			savedCount = getPointCount();
			savedSegmentCount = segmentState.points.size();

			if (ui != null)
				ui.onStop();

			if (cnt > 0 && state.points.size() > 0)
			{
				String title = cnt > 1 ? "End(" + cnt + ")" : "End";
				markers.add(new TrackPoint((TrackPoint) state.points.last(), title, name));
			}
		}
		catch (Throwable ex)
		{
			throw rethrowUnchecked(ex);
		}
	}

	public PointList getProfile(boolean rebuild)
	{
		// Without rebuild a non-empty profile is returned as cached; rebuild recomputes it from
		// state.points and resets totalDistance.
		if (rebuild)
			profile.clear();
		else if (profile.size() > 0)
			return profile;

		PointList sp = getPoints();
		int size = sp.size();
		Object[] ptArr = sp.toArray();
		if (size > 1)
		{
			TrackPoint last = (TrackPoint) sp.get(0);
			TrackPoint pt;
			float max, min;
			float dist, deltah, flatDistance, distance, delta, hoehe;
			float lastVal = 0;

			totalDistance = 0;
			dist = 0;
			minPoint = last;
			maxPoint = last;
			max = min = last.getAltitude();
			delta = 0;

			for (int i = 1; i < size; i++)
			{
				pt = (TrackPoint) ptArr[i];
				hoehe = pt.getAltitude();

				deltah = hoehe - last.getAltitude();
				flatDistance = (float) pt.horizontalDistance(last);
				distance = (float) pt.slopeDistance(flatDistance, last);

				dist += distance;
				totalDistance += distance;

				// Only climbs with a positive altitude and gradient between 0 and 2 feed the
				// profile; a point is added when the summed squared climbs grow by 16 since the
				// last one.
				if (deltah > 0)
				{
					float gradient = deltah / flatDistance;
					if (hoehe > 0 && gradient <= 2 && gradient >= 0)
					{
						delta += deltah * deltah;
						if (delta - lastVal >= 16)
						{
							profile.add(new Vec2(dist, hoehe));
							lastVal = delta;
						}
					}
				}

				if ((min < 0 || min > hoehe))
				{
					minPoint = pt;
					min = hoehe;
				}
				if ((max < hoehe))
				{
					maxPoint = pt;
					max = hoehe;
				}
				// Each point's type becomes its distance along the track.
				pt.type = (int) dist;
				last = pt;
			}
			computeElevation(max - min);
		}

		return profile;
	}

	/**
	 * Simplifies the profile depending on the altitude range, computes the total descent
	 * and turns the profile altitudes into the accumulated ascent.
	 */
	public void computeElevation(float range)
	{
		// Needs state.points to be non-empty when the profile has more than one entry, since begin
		// and end come from it.
		PointList pl = getPoints();
		int size = profile.size();
		float prev;
		float step = 35;

		if (size > 1)
		{
			TrackPoint begin = (TrackPoint) pl.get(0);
			TrackPoint end = (TrackPoint) pl.get(pl.size() - 1);

			// Profiles of more than 6 points are simplified with a tolerance set by the altitude
			// range: under 125 uses 5, under 250 uses 20, under 500 uses 30, else 35.
			if (size > 6)
			{
				if (range < 125)
					step = 5;
				else if (range < 250)
					step = 20;
				else if (range < 500)
					step = 30;
				profile = RouteSimplifier.simplify(step, profile);
			}

			// The profile is framed by the first and last track point at their stored distances.
			profile.insertAt(new Vec2(begin.type, begin.getAltitude()), 0);
			profile.add(new Vec2(end.type, end.getAltitude()));

			totalAscent = 0;
			totalDescent = 0;
			size = profile.size();
			Object[] ptArr = profile.toArray();

			// First pass sums all drops into totalDescent; second pass turns y into the running
			// ascent. Altitudes 100, 120, 110, 130 give descent 10 and y values 0, 20, 20, 40.
			prev = ((Vec2) profile.get(0)).y;
			for (int i = 1; i < size; i++)
			{
				Vec2 pt = (Vec2) ptArr[i];
				float acc = pt.y - prev;

				if (acc < 0)
					totalDescent += -1 * acc;

				prev = pt.y;
			}

			Vec2 pt = (Vec2) profile.get(0);
			prev = pt.y;
			pt.y = totalAscent;
			for (int i = 1; i < size; i++)
			{
				pt = (Vec2) ptArr[i];
				float acc = pt.y - prev;
				prev = pt.y;
				if (acc > 0)
					totalAscent += acc;

				pt.y = totalAscent;
			}
		}
	}


	/** Accumulated ascent of the profile up to the given distance; 0 if the distance is behind the profile. */
	public int profileHeightAt(PointList profile, float distance)
	{
		// Expects a profile whose y is the running ascent, as left by computeElevation. Within the
		// segment containing distance a rise is interpolated linearly: for (0,0),(100,20) and
		// distance 50 the result is 10. A distance past the last x returns 0.
		int size = profile.size();
		Object[] array = profile.toArray();
		float sum = 0;

		if (size > 0)
		{
			Vec2 prev = (Vec2) array[0];
			float acc = 0;

			for (int i = 0; i < size; i++)
			{
				Vec2 pt = (Vec2) array[i];
				float delta = pt.y - prev.y;
				float width = pt.x - prev.x;

				if (pt.x >= distance)
				{
					if (delta > 0)
						sum = delta / width * (distance - prev.x) + acc;
					else
						sum = delta + acc;
					break;
				}
				prev = pt;
				if (delta > 0)
					acc += delta;
			}
			profile.get(size - 1);
		}
		return (int) sum;
	}


	private boolean isSectionStart(String line)
	{
		return line.charAt(0) == '[';
	}

	/**
	 * Empty lines and lines starting with ';' are skipped; the line is already trimmed, so later
	 * charAt(0) checks see a non-empty line.
	 */
	private boolean isBlank(String line)
	{
		return line.length() == 0 || line.charAt(0) == ';';
	}

	private boolean isStartMarker(String line)
	{
		return line.startsWith("--start--");
	}

	private boolean isPointLine(String line)
	{
		return line.charAt(0) == '(';
	}

	/**
	 * Packs the altitude into the bits above bit 17 and a quarter of the distance into the lower 17 bits.
	 */
	public static int packDistance(float distance, float heightAboveMsl)
	{
		// Altitude goes above bit 17 and a quarter of the distance below it; distance 1000 and
		// altitude 500 give 500<<17 | 250. The distance field wraps after 131071 quarters.
		return (int) (heightAboveMsl) << 17 | 0x1FFFF & (int) (distance) / 4;
	}

	private int parseSection(String line)
	{
		int sectionType = 1;
		if (line.startsWith("[track"))
		{
			sectionType = 2;
		}
		else if (!line.startsWith("[points"))
			throw new RuntimeException(StringUtil.format("0089 Illegal token in start section \"@\"", new String[] { line }));
		return sectionType;
	}

	/**
	 * Inverse of parseSection for the header written by writeTo.
	 */
	private String sectionName(int sectionType)
	{
		String section;

		switch (sectionType)
		{
			case 1:
				section = "[points]";
				break;
			case 2:
				section = "[track]";
				break;
			default:
				throw new IllegalArgumentException(StringUtil.format("0090 Track.sectiontype2str(@)", new String[] { "" + sectionType }));
		}

		return section;
	}

	public void projectPoint(TrackPoint pt)
	{
		projectPoint(pt, projection);
	}

	public static void projectPoint(TrackPoint pt, MapDescriptor projection)
	{
		// Null projections or points are left untouched.
		if (projection != null && pt != null)
		{
			projection.toXyReuse(pt, coords);
			pt.gridX = coords[0];
			pt.gridY = coords[1];
		}
	}

	private void autoSave(boolean endOfSection)
	{
		// Every added point counts; a save happens when a new segment started or the count reaches
		// the "auto save points" setting, and only for a track with a non-blank name.
		autoSaveCounter++;

		if (lastAutoSaveTime == 0)
			lastAutoSaveTime = System.currentTimeMillis();

		try
		{
			boolean doSave = (autoSaveCounter >= Settings2.getInstance().getInt("auto save points"));
			if (((endOfSection) || doSave) && (name != null && name.trim().length() > 0))
			{
				saveAsync();
				autoSaveCounter = 0;
				lastAutoSaveTime = System.currentTimeMillis();
			}
		}
		catch (Exception ex)
		{
			AppLog.logError("0091 Autosave failed!" + ex);
		}
	}


	@Override
	public void onLocationUpdate(LocationProvider source, LocationFix pf)
	{
		// Invalid fixes and one specific fix state are ignored; a fix equal to lastPoint re-adds
		// that object instead of the new one.
		if (source != null && pf != null && pf.isValid() && (pf.getFixState() != 131072))
		{
			GeoPoint2 point = pf.getPosition();

			if (lastPoint != null && point.equals(lastPoint))
				addPoint(lastPoint, null, useFilter);
			else
				addPoint(point, null, useFilter);
		}
	}

	public float getDistance() {
		return totalDistance;
	}

	public int getDistanceAt(GeoPoint2 curPos)
	{
		int distance = 0;
		TrackPoint trackPoint = null;

		// The nearest point is searched again only when the query position differs from the last
		// one; the result is that point's stored distance along the track, or 0 when none was
		// found.
		if (lastNearest != null
			&& lastQuery != null
			&& !lastQuery.differsFrom(curPos)
			)
			trackPoint = lastNearest;
		else
		{
			trackPoint = findNearest(curPos);
			lastNearest = trackPoint;
			lastQuery = curPos;
		}

		if (trackPoint != null)
		{
			distance = trackPoint.type;
		}

		return distance;
	}

	private TrackPoint findNearest(GeoPoint2 at)
	{
		// An anchor index takes precedence over the nearest-point search.
		int index = findAnchorIndex();
		if (index == -1)
			index = findNearestIndex(at);

		PointList pl = getPoints();
		if (index != -1 && pl != null && pl.size() > index)
		{
			TrackPoint trackPoint = (TrackPoint) pl.get(index);
			if (trackPoint != null)
				return trackPoint;
		}

		return null;
	}

	public int findNearestIndex(GeoPoint2 gp)
	{
		// A full linear scan by coordDistance runs only without a valid cache; tracks with fewer
		// than 2 points yield -1, and negative distances are ignored.
		if (nearestIndex < 0 || getPoint(nearestIndex).differsFrom(gp))
		{
			int size = state.points.size();
			double d, minDist = Double.MAX_VALUE;
			int index = -1;
			TrackPoint pt;
			Object[] points = state.points.toArray();

			if (size > 1 && gp != null)
			{
				for (int i = 0; i < size; i++)
				{
					pt = (TrackPoint) points[i];
					if ( (d = gp.coordDistance(pt)) >= 0
						&& d < minDist)
					{
						minDist = d;
						index = i;
					}
				}
			}

			nearestIndex = index;
		}
		return nearestIndex;
	}

	public int findAnchorIndex()
	{
		double d, minDist = Double.MAX_VALUE;
		int index = -1;
		// Without anchor mode the stored index is returned as it is, possibly -1.
		if (useAnchor)
		{
			boolean startDetect = false;
			int size = state.points.size();
			Object[] points = state.points.toArray();

			// An anchor index beyond the list gives -1.
			if (size <= anchorIndex)
				return index;

			TrackPoint anchor = (TrackPoint) points[anchorIndex];

			// Scans for runs of points within 1e-06 of the anchor point and keeps the closest one
			// per run; at the end of a run its best index is returned unless it is the anchor
			// itself. A run reaching the list end returns its best index, which may be the anchor.
			for (int i = 0; i < size; i++)
			{
				TrackPoint pt = (TrackPoint) points[i];
				if ( (d = anchor.coordDistance(pt)) >= 0
					&& d < 1e-06)
				{
					startDetect = true;
					if (d < minDist)
					{
						minDist = d;
						index = i;
					}
				}
				else if (startDetect)
				{
					if (index != anchorIndex)
						return index;
					startDetect = false;
					minDist = Double.MAX_VALUE;
				}
			}
		}
		else
			return anchorIndex;

		return index;
	}

	public void setAnchor(boolean anchor, int index)
	{
		anchorIndex = index;
		useAnchor = anchor;
	}

	public boolean hasAltitude()
	{
		// Only the first point's altitude is checked; it must exceed 0.1.
		return (getPointCount() > 0 && getPoint(0).getAltitude() != -1 && getPoint(0).getAltitude() > .1f);
	}

	public boolean hasTime()
	{
		return (getPointCount() > 0 && getPoint(0).getTimeMillis() != 0);
	}

	public long getDuration()
	{
		long dauer = 0;
		if (getPointCount() > 0)
		{
			// Spans first to last point, lastPoint included; durations under 10 seconds count as
			// 0.
			dauer = getPoint(getPointCount() - 1).timeSeconds - getPoint(0).timeSeconds;
			dauer = (dauer < 10) ? 0 : dauer;
		}
		return dauer;
	}

	/**
	 * Removes the second last point of the route, if it deviates only little from the line
	 * between its neighbours and is not marked.
	 * @return true, if a point was removed
	 */
	private static boolean removeSpikes(PointList route)
	{
		boolean success = false;
		Object[] oba = route.toArray();
		// Needs at least 4 points and examines only the last three; after 10 consecutive removals
		// the run is reset without removing.
		int start = route.size() - 1;

		if (	start < 3
			||	turnCount == removedPoints.length)
		{
			turnCount = 0;
			return success;
		}

		TrackPoint start0 = (TrackPoint) oba[start - 2];
		TrackPoint pt0 = (TrackPoint) oba[start - 1];
		TrackPoint pt1 = (TrackPoint) oba[start];

		// The middle point goes only if it and every point removed earlier in this run lie within
		// 4 of the line from start0 to pt1, and it is not marked.
		if (GeoMath.deviation(start0, pt0, pt1, scratch) < 4)
		{

			if (turnCount != 0)
				for (int i = 0; i < turnCount; i++)
					if (GeoMath.deviation(start0, removedPoints[i], pt1, scratch) >= 4)
					{
						turnCount = 0;
						return success;
					}

			if (!pt0.isMarked())
			{
				route.remove(pt0);
				removedPoints[turnCount++] = pt0;
				success = true;
			}
		}
		else
			turnCount = 0;
		return success;
	}

	private void checkSpeedJump()
	{
		int size = state.points.size();
		if (size > 1)
		{
			TrackPoint last = (TrackPoint) state.points.get(size - 1);
			TrackPoint pre = (TrackPoint) state.points.get(size - 2);
			double speed;

			if (last.isMarked() || pre.isMarked())
				return;

			// Speed is distance per second when both points carry times, otherwise the raw
			// distance is used as speed.
			long ms = (last.timeSeconds > 0 && pre.timeSeconds > 0) ? last.timeSeconds - pre.timeSeconds : 0;

			if (ms > 0)
				speed = last.groundDistance(pre) / ms;
			else
				speed = last.groundDistance(pre);
			if (speed == 0)
				return;

			// A jump is a speed above 70, or above 40 right after a speed above 70. Within the
			// first 5 points since the last jump, pauseCount + 1 points are removed from the end,
			// newest point kept when there are more than 5; with size 10 and pauseCount 1, indexes
			// 8 and 7 go. Marked points stay, and removing downward keeps the indexes valid.
			if (speed > 70 || (lastSpeed > 70 && speed > 40))
			{
				if (pauseCount < 5)
					for (int i = 1; i <= pauseCount + 1; i++)
					{
						int remove;
						if (size > 5)
							remove = size - 1 - i;
						else
							remove = size - i;

						if (remove >= 0
							&& !((TrackPoint) state.points.get(remove)).isMarked())
							state.points.removeAt(remove);
					}
				else
					lastSpeed = speed;

				pauseCount = 1;
				return;
			}
			else
				lastSpeed = speed;
		}
		pauseCount++;
	}


	public static String timestampName()
	{
		// Every non-digit of the ISO date-time is replaced by '_', giving a name safe for files.
		StringBuffer title = new StringBuffer(DateUtils.formatDateTimeIso(new Date()));

		for (int i = 0; i < title.length(); i++)
		{
			char c = title.charAt(i);
			if (c < '0' || c > '9')
				title.setCharAt(i, '_');
		}
		return title.toString();
	}


	@Override
	public int hashCode()
	{
		return state != null ? state.hashCode() : 0;
	}

	public String getTrackDirectory()
	{
		try
		{
			String trknam = getName();
			// The directory is everything before the last '/'; a name without '/' makes substring
			// throw.
			if (trknam != null)
				return trknam.substring(0, trknam.lastIndexOf('/'));
			else
			{
				throw new Exception("Track.getTrackDirectory() must not be called for tracks without a name url!");
			}
		}
		catch (Throwable ex)
		{
			throw rethrowUnchecked(ex);
		}
	}

	public String resolvePath(String resource)
	{
		return StringUtil.normalizePath(getTrackDirectory()) + resource;
	}

	public String getDocumentPath()
	{
		// The "doc" meta entry is resolved relative to the track directory; a missing or empty
		// entry gives null.
		String file = getMeta().getOrEmpty("doc");
		return (file != null && file.length() > 0) ? resolvePath(file) : null;
	}
	
	public boolean hasMinMax()
	{
		return (minPoint != null && maxPoint != null);
	}

	/**
	 * Renames a .trk file, so its name carries distance, ascent and duration.
	 */
	public static void renameWithStats(Track track, boolean withMeta)
	{	
		String oldName = track.getName();
		String name = oldName;
		
		// Only names ending in "trk" with more than 10 distance are renamed; existing '#' stats
		// are replaced only when withMeta is true.
		if (name.endsWith("trk") && track.totalDistance > 10)
		{
			int old = name.indexOf('#');
			int suffixLen = name.lastIndexOf('.');
			
			if (old == -1 || withMeta)
			{
				if (old == -1)
					old = suffixLen;
				
				if (old != -1 )
				{
					// The base name runs from after the last '/' up to the first '#', or up to the
					// extension dot; names without '/' are left alone.
					String name0 = name.substring(0, old);
					String suffix = name.substring( suffixLen);
					
					if ((old = name0.lastIndexOf('/')) != -1)
					{
						name0 = name0.substring(old+1);
					
						int dauer = ((int) track.getDuration()/60);
						int min = dauer%60;
						int std = dauer/60;
						
						// Distance 12345, ascent 456 and 5400 seconds give base#12km34#456m#1h30
						// plus the suffix. A failed rename is ignored and leaves the name
						// unchanged.
						name = name0+"#"+(int) track.totalDistance/1000+"km"+(int) track.totalDistance%1000/10+"#"+(int) track.totalAscent+"m#"+std+"h"+min + suffix;
						
						try	
						{
							FileTask.rename(oldName, name);
							track.setName(StringUtil.directoryPart(oldName) + name);
						}
						catch (Exception e)
						{}
					}
				}
			}
		}
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T
	{
		// The unchecked cast lets any Throwable, checked ones included, leave without being
		// declared or wrapped; the return type only lets callers write "throw".
		throw (T) thrown;
	}
	
}
