/*
 * A map overlay that lets the user draw and edit a route with the pen, and follow a loaded track
 * with a GPS position. In pen mode, FIRE presses add, move or delete route points. Otherwise,
 * arrow keys and swipes step through waypoints or scroll the map. updateSelection carries most of
 * the logic: it finds the route point nearest the position, picks the adjacent segment and
 * projects the position onto it in cursor, then sets bearing and travel direction, raises the
 * off-track alarm and marks the rangeStart..rangeEnd stretch ahead. The index fields primaryIndex,
 * secondaryIndex, currentIndex and tertiaryIndex are shared by selection, waypoint stepping and
 * editing, and most of these methods synchronize on the pane.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;

/**
 * Ein Editierbares MapImage um Touren zu Zeichnen.
 */
public abstract class TrackPane extends RouteOverlay implements Task2, TextListener
{
	/**
	 * Der minimale Abstand zweier Punkte. <br>
	 * Punkte, deren Abstand kleiner ist als <b>tolerance </b> werden beim Bewegen des Cursors
	 * automatisch zusammengelegt.
	 */
	private static int tolerance = 100;

	/**
	 * The alarm screen only opens when this is above 2; the default -1 never opens it.
	 */
	public int alarmLevel = -1;
	/**
	 * Squared alarm distance in metres², set by onMessage; Integer.MAX_VALUE means the alarm is
	 * off.
	 */
	private int alarmDistanceSq;
	/**
	 * Squared length, (viewHeight/16)², used as the threshold for the heading search and for the
	 * length of the highlighted range; a view 320 high gives 20², which is 400.
	 */
	private int snapDistanceSq;

	/** Zeichenstatus: 0 = der erste Punkt ist noch nicht gesetzt */
	private int editStep;

	/** Ausrichtung */
	public int bearing;
	/**
	 * Index of the point being selected or edited; it follows primaryIndex after most selection
	 * changes and is used by addPoint and handleRelease.
	 */
	private int currentIndex;
	/**
	 * True for a one-segment track or a fresh pen drawing; together with penMode it decides
	 * whether keys select waypoints or edit and scroll.
	 */
	private boolean hasTrack;
	/**
	 * Set while run recentres the map, so key presses do not start another waypoint step until it
	 * finishes.
	 */
	private boolean running;
	/**
	 * Press position stored by handlePress and compared against the current position in
	 * handleDrag.
	 */
	private int downX;
	private int downY;

	/**
	 * Direction and point found by updateAlarmDistance; they keep their old values when no step is
	 * long enough.
	 */
	private int heading;
	private TrackPoint headingPoint;

	/**
	 * The projected cursor position from the previous updateSelection call; comparing it with the
	 * new projection tells whether the user moves with or against the track.
	 */
	private int lastX;
	private int lastY;

	public void setAlarmLevel(int l)
	{
		alarmLevel = l;
	}

	public TrackPane(MapScreen d, int[] size)
	{
		super(d, size);
		Settings2 s = Settings2.getInstance();
		s.register("trk.error_distance", "100",
				new SettingDefinition(2, 3, 2, "max. Fehlerdistanz in Meter 0-50m = Aus",
						"Wenn du dich weiter als diese Distan (in Meter) vom aktuell geöffneten Track entfernst ertönt ein Alarm-Signal. " +
								"Werte unter 50m werden nicht berücksichtig und schalten den Alarm ganz aus. " +
								"Zur Erkärung: Zu kleine Werte würden durch die Ungenauigkeit des GPS zu sehr häufigem auslösen des Alarms führen."
						, SettingDefinition.defaultOptions,
						this));

		// Called directly so alarmDistanceSq holds the stored setting from construction on, not
		// only after a later change.
		onMessage("trk.error_distance");
		// Squared in two steps so the threshold scales with the view height.
		snapDistanceSq = viewHeight / 16;
		snapDistanceSq *= snapDistanceSq;
	}

	public void onStatus(String text)
	{
	}

	@Override
	public void onMessage(String key)
	{
		// Settings from 1 to 29 are raised to 30, while 0 and negative values switch the alarm
		// off. A value of 10 becomes 30², which is 900.
		int value = 30;
		int distance = Settings2.getInstance().getInt(key);

		// Werte zwischen 1 und 29 werden auf 30 angehoben
		if (distance >= value || distance <= 0)
			value = distance;

		// Zero or negative settings give Integer.MAX_VALUE, so the alarm comparison in
		// updateSelection would need a distance above that.
		alarmDistanceSq = value > 0 ? value * value : Integer.MAX_VALUE;
	}

	/**
	 * Startet das Bearbeiten einer Route.
	 */
	public void setEditing(boolean b)
	{
		if (b && route != null)
		{
			// A route with at least two points is edited in place (editStep 1); otherwise its
			// points are cleared and drawing of a closed route starts at editStep 0.
			if (route.getPointCount() > 1)
			{
				highlight = false;
				strictRoute = false;
				hasTrack = false;
				editStep = 1;
				onStatus("Punkt editieren/löschen oder über MENU speichern");
			} else
			{
				highlight = true;
				strictRoute = true;
				hasTrack = true;
				route.isClosed = true;
				route.getPoints().clear();
				editStep = 0;
				onStatus("Ersten Punkt zeichnen");
			}
			penMode = true;
			host.setMarker(0, 0);

		} else
		{
			penMode = false;
			highlight = false;
			strictRoute = false;
		}
	}

	public boolean focusChanged()
	{
		return penMode;
	}

	/**
	 * Passing the current route again only refreshes the heading, and only outside pen mode; a new
	 * route resets both indexes to 0 because the old ones belong to the previous track. Returns
	 * false only when the new route is null.
	 */
	@Override
	public synchronized boolean setRoute(Track t)
	{
		if (t == route)
		{
			if (!penMode) updateAlarmDistance();
		} else
		{
			super.setRoute(t);

			primaryIndex = 0;
			secondaryIndex = 0;

			if (route != null)
			{
				updateAlarmDistance();
				hasTrack = route.isOneSegment();
				highlight = hasTrack;
			} else
			{
				if (!penMode) highlight = false;
				return false;
			}
		}

		return true;
	}

	/**
	 * Despite its name, this computes the heading. From the first point it sums gridDistance times
	 * scale over the first half of the points, and at the first step where the sum passes
	 * snapDistanceSq it stores that step's angle and end point. Example: threshold 400, scale 1,
	 * steps of 150: the sum reaches 450 on the third step, so the heading is taken from point 2 to
	 * point 3. With two points, mid is 1, so the loop does not run.
	 */
	protected void updateAlarmDistance()
	{
		if (route == null) return;

		PointList items = route.getPoints();
		int count = items.size();

		TrackPoint last;

		Object[] points = items.toArray();

		int x = 0;

		if (count > 1)
		{
			last = (TrackPoint) points[0];

			int mid = count / 2;
			for (int i = 1; i < mid; i++)
			{
				TrackPoint p = (TrackPoint) points[i];
				x += last.gridDistance(p) * scale;
				if (x > snapDistanceSq)
				{
					int bearing = GeoMath.angle(last.gridX, last.gridY, p.gridX, p.gridY);
					heading = Orientation.normalize(bearing);
					headingPoint = p;
					return;
				}
				last = p;

			}
		}
	}

	@Override
	public void setZoomLevel(int level)
	{
		super.setZoomLevel(level);
		// The scale changes with the zoom, so the summed distances and the heading have to be
		// recomputed.
		updateAlarmDistance();
	}

	/**
	 * Entfernt den Waypoint-Status des ersten und letzten Punkts.
	 */
	protected void trimEnds()
	{
		// Needs a non-null route; with fewer than two points nothing is cleared.
		int last = route.getPointCount();
		if (last > 1)
		{
			route.getPoint(0).setInfo((TrackInfo) null);
			Track r = route;
			r.getPoint(--last).setInfo((TrackInfo) null);
		}
	}

	@Override
	public void execute()
	{
		// Calls the superclass directly, so hasTrack is not refreshed here as it is in setActive.
		super.setActive(true);
	}

	@Override
	public void setActive(boolean active)
	{
		if (route == null || !active)
		{
			super.setActive(active);
		} else
		{
			super.setActive(active);
			// Activating with a route refreshes hasTrack, because the route may have gained or
			// lost segments.
			hasTrack = route.isOneSegment();
		}
	}

	@Override
	public void run()
	{
		// Cleared after the catch, so an exception while moving still ends the running state.
		running = true;
		try
		{
			TrackPoint cur = getSelected();
			// Points with non-positive grid coordinates are not scrolled to.
			if (cur != null && cur.gridX > 0 && cur.gridY > 0)
			{
				host.moveTo(cur.gridX, cur.gridY);
				scrollTo(cur.gridX, cur.gridY, false);
			}
		} catch (Exception e)
		{
			AppLog.logFailure("0072 set map Anchor failed!", e);
		}
		running = false;
	}

	public void setFinished(boolean b)
	{
		// strictRoute doubles as the finished flag; a finished route shows no range, and
		// updateSelection clears the host marker for it.
		strictRoute = b;
	}

	public boolean isFinished()
	{
		return strictRoute;
	}

	@Override
	public boolean setAnchor(int newAnchorX, int newAnchorY)
	{
		// -1,-1 as the position makes showRange false, so only clipping, the marker and
		// resetAnchor run.
		return updateSelection(newAnchorX, newAnchorY, -1, -1);
	}

	public synchronized boolean moveToCurrentLocation(boolean async)
	{
		try
		{
			TrackPoint cur = getSelected();
			// Only an off-screen selected point triggers recentring, either through TaskExecutor
			// or inline; true means a move was started.
			if (cur != null && !isVisible(cur))
			{
				if (async)
				{
					TaskExecutor.execute(this);
				} else
				{
					this.run();
				}
				return true;
			}
		} catch (Exception e)
		{
			AppLog.logError("TrackPane.setCurrentLocation() " + e);
		}
		return false;
	}

	@Override
	public void applyAnchor()
	{
		// The host cursor stands in for the GPS position, so scrolling reuses the tracking logic.
		updateSelection(getScreenX(), getScreenY(), host.getCursorX(), host.getCursorY());
	}

	/**
	 * Wählt den Punkt aus, der den kleinsten Abstand vom Punkt (gpsX, gpsY) hat, und bestimmt
	 * daraus Richtung, Abweichungsalarm und den anzuzeigenden Bereich.
	 */
	private synchronized boolean updateSelection(int anchorX, int anchorY, int gpsX, int gpsY)
	{
		// Nothing is selected until a route exists and isDone reports true.
		if (route == null || !isDone()) return false;

		// A range is shown only for a real position (not -1) and a route that is not strict.
		showRange = gpsX != -1 && gpsY != -1 && !strictRoute;
		/** aktuellen Aktiven waypoint setzen */
		currentIndex = primaryIndex;

		if (penMode)
		{
			renderer.reset();
		}

		// The route's raw flag follows pen mode.
		route.raw = penMode;

		PointList points = route.getPoints();
		// With ViewTransform enabled all points are kept and drawOffset spans the whole list.
		// Otherwise the renderer clips to the view into items and drawOffset; orientation modes
		// other than 0 and 3 widen the left and right edges by rotationOffset and pull the bottom
		// edge in by it.
		if (ViewTransform.isEnabled())
		{
			this.items = points;
			drawOffset[0] = 0;
			drawOffset[1] = this.items.size() - 1;
		} else if (Orientation.mode == 0 || Orientation.mode == 3)
		{
			renderer.draw(route, anchorX, anchorX + viewWidth, anchorY, anchorY + viewHeight,
					this.items, drawOffset);

		} else
		{
			renderer.draw(route, anchorX - rotationOffset, viewWidth + anchorX + rotationOffset,
					anchorY, viewHeight + anchorY - rotationOffset,
					this.items, drawOffset);
		}

		// nextRangeIndex is the nearest point in the first half of the clipped span,
		// mayUnwindIndex the nearest in the second half, and closestIndex the nearest overall.
		int nextRangeIndex = -1;
		int mayUnwindIndex = -1;
		int closestIndex = -1;

		final Object[] p1 = points.toArray();

		int p1Size = points.size();
		int clossest = Integer.MAX_VALUE;

		TrackPoint cur, iter;

		// An empty route returns before points.get is reached.
		if (p1Size == 0) return false;

		// Anchor zu currentIndex machen
		if (showRange)
		{
			gpsX++;
			gpsY++;
			int startIndex = drawOffset[0];
			int endIndex = drawOffset[1];
			int count = p1Size;

			/* bei großen Listen, bei denen keine Offsets gefiltert wurden
			 * die Punkte nur grob filtern
			 */
			int dx = count > 100 && items.size() == 0 ? 10 : 1;

			int middleIndex = (endIndex - startIndex) / 2 + startIndex;

			// A midpoint outside 1..count-1 falls back to the middle of the whole route.
			if (middleIndex <= 0 || middleIndex >= count)
			{
				middleIndex = count / 2;
			}

			int min = Integer.MAX_VALUE;
			int minUp = Integer.MAX_VALUE;
			int minDown = Integer.MAX_VALUE;

			int i = startIndex;
			while (i <= endIndex && i < p1Size)
			{
				iter = (TrackPoint) p1[i];
				int dd = MathUtil.squaredDistance(gpsX, gpsY, iter.gridX, iter.gridY);
				// While drawing a new route (highlight), only the first and last points can be
				// chosen, so new points attach at an end.
				if (clossest > dd && (!highlight || i == 0 || i == count - 1))
				{
					currentIndex = primaryIndex = i;
					closestIndex = i;
					clossest = dd;
				}
				if (i < middleIndex)
				{
					if (minUp > dd)
					{
						nextRangeIndex = i;
						minUp = dd;
					}
				} else
				{
					if (minDown > dd)
					{
						mayUnwindIndex = i;
						minDown = dd;
					}
				}

				if (iter.info != null && min > dd)
				{
					min = dd;
				}

				i += dx;
			}
		}

		/* aktuellen und die angrenzenden Punkte holen */
		cur = (TrackPoint) points.get(currentIndex);
		int next = currentIndex + 1;
		TrackPoint nextPoint =
				p1Size > next ? (TrackPoint) points.get(next) : cur;

		// A break at the current or next point ends the range, because there is no segment to
		// follow across it.
		if (cur.isBreak() || nextPoint.isBreak())
		{
			showRange = false;
		}

		boolean isOneSegment = route.isOneSegment();
		// Parsed as (cur != null && !isFinished()) || editStep == 1; otherwise the host marker is
		// cleared.
		if (cur != null && !isFinished() || editStep == 1)
			host.onMove(cur.gridX, cur.gridY, isOneSegment);
		else
			host.setMarker(0, 0);

		if (!showRange)
		{
			resetAnchor();
			return false;
		}

		// If no point was scanned, clossest stays Integer.MAX_VALUE and the check below returns
		// early.
		int sel = closestIndex;

		// Index des Punktes davor
		int prevIdx = sel == 0 ? 0 : sel - 1;

		// index des Punktes danach
		int nextIdx;
		// At the last point, a first point less than 50 away (gridDistance) closes a loop and
		// index 1 follows; otherwise the last point is its own successor.
		if (sel == p1Size - 1)
		{
			int l = ((TrackPoint) points.get(sel)).gridDistance((TrackPoint) points.get(0));
			nextIdx = 50 > l ? 1 : sel;
		} else
		{
			nextIdx = sel + 1;
		}

		if (clossest == Integer.MAX_VALUE || prevIdx < 0 || nextIdx >= p1Size)
		{
			translucent = false;
			return true;
		}
		// p1 oder p2:
		// gibt an, ob der Punkt vor - oder der Nachfolger für die Bestimmung des Winkels berücksichtigt wird

		// p1
		primaryIndex = sel;

		TrackPoint p1Point = (TrackPoint) points.get(prevIdx);
		cur = (TrackPoint) points.get(sel);
		TrackPoint p2 = (TrackPoint) points.get(nextIdx);

		int pxToP1SQ = MathUtil.squaredDistance(gpsX, gpsY, p1Point.gridX, p1Point.gridY);
		int pxToP2SQ = MathUtil.squaredDistance(gpsX, gpsY, p2.gridX, p2.gridY);

		// exakt auf Punkt getroffen
		// Entfernung 0

		if (pxToP1SQ == 0 || pxToP2SQ == 0 || clossest == 0)
		{
			resetAnchor();
			return false;
		}

		// Winkel
		double p1Angle = 0;
		double p2Angle = 0;

		int deltaPrevCurSquare = p1Point.gridDistance(cur);
		int deltaCurNextSquare = p2.gridDistance(cur);

		// A zero-length neighbouring segment has no angle: a repeated next point selects the
		// previous segment, a repeated previous point selects the next.
		if (deltaPrevCurSquare == 0 || deltaCurNextSquare == 0)
		{
			// p1 gewählt
			if (deltaCurNextSquare == 0)
			{
				p1Angle = 1.0;
			} else
			{
				p2Angle = 1.0;
			}
		} else
		{
			// Law of cosines: each value is the angle at the position between the current point
			// and a neighbour. A position lying on a segment gives an angle near 180°, so the
			// larger angle marks the segment the user is on.
			double d = Math.sqrt(clossest);
			p1Angle = MathUtil.acos(
					(pxToP1SQ + clossest - deltaPrevCurSquare) /
					(2.0 * d * Math.sqrt(pxToP1SQ))
			);

			p2Angle = MathUtil.acos(
					(clossest + pxToP2SQ - deltaCurNextSquare) /
					(2.0 * d * Math.sqrt(pxToP2SQ))
			);
		}

		int angle;
		int segmentLength;
		int startToEndSegment;
		int startToCurSegment;
		int cursorToEnd;

		// Richtung bestimmen
		if (p1Angle > p2Angle)
		{
			// prev wählen
			primaryIndex = prevIdx;
			secondaryIndex = sel;

			GeoMath.project(gpsX, gpsY, cur, p1Point, cursor);

			angle = Orientation.normalize(GeoMath.angle(p1Point.gridX, p1Point.gridY, cur.gridX, cur.gridY));
			segmentLength = MathUtil.squaredDistance(p1Point.gridX, p1Point.gridY, cur.gridX, cur.gridY);

			// Distances from the previous projection to both segment ends; they are compared below
			// with the new projection.
			startToEndSegment = MathUtil.squaredDistance(lastX, lastY, cur.gridX, cur.gridY);
			startToCurSegment = MathUtil.squaredDistance(lastX, lastY, p1Point.gridX, p1Point.gridY);

			cursorToEnd = MathUtil.squaredDistance(cursor[0], cursor[1], cur.gridX, cur.gridY);
		} else
		{
			// nachfolger wählen
			primaryIndex = sel;
			secondaryIndex = nextIdx;

			GeoMath.project(gpsX, gpsY, cur, p2, cursor);

			angle = Orientation.normalize(GeoMath.angle(cur.gridX, cur.gridY, p2.gridX, p2.gridY));
			segmentLength = MathUtil.squaredDistance(cur.gridX, cur.gridY, p2.gridX, p2.gridY);

			startToEndSegment = MathUtil.squaredDistance(lastX, lastY, p2.gridX, p2.gridY);
			startToCurSegment = MathUtil.squaredDistance(lastX, lastY, cur.gridX, cur.gridY);

			cursorToEnd = MathUtil.squaredDistance(cursor[0], cursor[1], p2.gridX, p2.gridY);
		}

		boolean oldEnabled = enabled;
		// Equal distances (no movement) keep the previous direction. Otherwise moving away from
		// the segment end, or having passed its start, counts as moving against the track.
		if (startToEndSegment != cursorToEnd)
		{
			// aktiviert wenn sich der Cursor gegen die Richtung des Tracks bewegt
			enabled = cursorToEnd > startToEndSegment || segmentLength < startToCurSegment;
		}

		// Cursor merken
		lastX = cursor[0];
		lastY = cursor[1];

		// für tracken umdrehen
		if (enabled)
		{
			// Reverses the bearing, e.g. 300 becomes 480 and then 120.
			angle += 180;
			angle = angle % 360;
		}

		bearing = angle;

		cursor[2] = bearing;

		route.setAnchor(enabled, primaryIndex);

		if (cursor[0] != -1)
		{
			// Alarm setzen
			cursor[0] -= anchorX;
			cursor[1] -= anchorY;
			int dx = gpsX - getScreenX();
			int dy = gpsY - getScreenY();
			double meterScale = currentMap != null ? currentMap.getInfo().scale : 1.0;
			double gridAdjust2 = meterScale * meterScale;
			p1Angle = distanceSquared(cursor[0], cursor[1], dx, dy) * gridAdjust2;

			// Hysteresis: the alarm turns on above the threshold and off only below half of it;
			// with 900 (30 m) it clears below 450. The alarm screen also needs a gap under 1000 m,
			// active orientation and alarmLevel above 2.
			if (!noArrow && p1Angle > alarmDistanceSq)
			{
				noArrow = true;
				if (p1Angle < 1000 * 1000 && Orientation.isActive() && alarmLevel > 2)
				{
					GuiMaster.showScreen(ScreenId.ALARM, true);
				}
			} else if (noArrow && p1Angle < alarmDistanceSq / 2)
			{
				noArrow = false;
			}
		}

		// The range stays 0..0 when off track or when it cannot be built below.
		rangeEnd = 0;
		rangeStart = 0;

		/*
		 * wenn man an einem bearbeiteten Trk vorbeiläuft, muss der Anfang
		 * nicht noch mal angezeigt werden
		 */
		if (!noArrow && cursor[0] != -1)
		{
			// When moving against the track with both half-nearest points interior, the range
			// starts at the second-half point only if the previous projection lies near a segment
			// around it; otherwise it starts at sel.
			if (enabled && nextRangeIndex > 0 && mayUnwindIndex > 0 &&
					nextRangeIndex < p1Size - 1 && mayUnwindIndex < p1Size - 1)
			{
				if (sel == nextRangeIndex)
				{
					// Current ist weit vorne
					TrackPoint prevCur = (TrackPoint) p1[mayUnwindIndex - 1];
					TrackPoint curCur = (TrackPoint) p1[mayUnwindIndex];
					TrackPoint nextCur = (TrackPoint) p1[mayUnwindIndex + 1];
					if (!isNearSegment(lastX, lastY, prevCur, curCur)
							&& !isNearSegment(lastX, lastY, curCur, nextCur))
					{
						mayUnwindIndex = sel;
					}
				} else if (sel == mayUnwindIndex)
				{
					// der aktuelle Punkt ist von mehreren anderen Punkten
					// umgeben

					TrackPoint prevCur = (TrackPoint) p1[nextRangeIndex - 1];
					TrackPoint curCur = (TrackPoint) p1[nextRangeIndex];
					TrackPoint nextCur = (TrackPoint) p1[nextRangeIndex + 1];

					if (isNearSegment(lastX, lastY, prevCur, curCur) ||
							isNearSegment(lastX, lastY, curCur, nextCur))
					{
						mayUnwindIndex = nextRangeIndex;
					} else
					{
						mayUnwindIndex = sel;
					}
				} else
				{
					mayUnwindIndex = sel;
				}
			} else
			{
				mayUnwindIndex = sel;
			}

			// The start must be interior so that i + 1 stays inside the array.
			if (mayUnwindIndex > 0 && mayUnwindIndex < p1Size - 1)
			{
				/* hinteren Bereich */
				int i = mayUnwindIndex;

				TrackPoint p11 = (TrackPoint) p1[i];
				TrackPoint p12 = (TrackPoint) p1[i + 1];

				if (enabled)
				{
					int deAngle =
							Orientation.normalize(GeoMath.angle(p11.gridX, p11.gridY, p12.gridX, p12.gridY));
					int ang = Orientation.difference(cursor[2], deAngle);
					// A reversed direction more than 120° off this segment's direction marks the
					// pane translucent and leaves the range at 0..0.
					if (ang > 120)
					{
						translucent = true;
						return true;
					}
				}

				int distance;
				// Within 16/scale of the segment, the range starts at the segment's end point
				// instead of its start.
				boolean snapPoint =
						isNearSegment(lastX, lastY, (int) (16 / scale), p11, p12);
				if (snapPoint)
				{
					rangeStart = mayUnwindIndex + 1;
					cur = p12;
					distance = (int) (scale * MathUtil.squaredDistance(lastX, lastY, p12.gridX, p12.gridY));
				} else
				{
					rangeStart = mayUnwindIndex;
					cur = p11;
					distance = (int) (scale * MathUtil.squaredDistance(lastX, lastY, p11.gridX, p11.gridY));
				}

				// Sums scaled distances forward until they pass snapDistanceSq. Example: threshold
				// 400, start distance 100, steps 200 and 150: the total reaches 450 when j is 8,
				// so rangeEnd is 8.
				int j = rangeStart + 1;

				while (j < p1Size)
				{
					if (distance > snapDistanceSq)
					{
						rangeEnd = j;
						break;
					}

					iter = (TrackPoint) p1[j];

					distance += MathUtil.squaredDistance(cur.gridX, cur.gridY, iter.gridX, iter.gridY) * scale;
					j++;
					cur = iter;
				}

				// If the track ends before the threshold is reached, the range runs to the last
				// point.
				if (snapDistanceSq > distance)
				{
					rangeEnd = p1Size - 1;
				}

				// Bereichsanfang begrenzen
				if (rangeStart > rangeEnd)
				{
					rangeStart = rangeEnd;
				}
			}
		}

		translucent = false;
		return true;
	}

	public boolean isNearSegment(int gpsX, int gpsY, TrackPoint p1, TrackPoint p2)
	{
		// The default tolerance shrinks as scale grows.
		return isNearSegment(gpsX, gpsY, (int) (100 / scale), p1, p2);
	}

	/**
	 * Near means within factor of either end, or both ends closer than the segment length with
	 * their sum at most segment² + factor (&& binds before ||). Example: segment (0,0)-(10,0),
	 * factor 20: (5,0) gives 25+25 ≤ 120, which is near; (5,8) gives 89+89 = 178, which is not.
	 */
	public boolean isNearSegment(int gpsX, int gpsY, int factor,
								 TrackPoint p1, TrackPoint p2)
	{
		int x1 = p1.gridX;
		int y1 = p1.gridY;
		int x2 = p2.gridX;
		int y2 = p2.gridY;
		int toP1Squared = distanceSquared(gpsX, gpsY, x1, y1);
		int toP2Squared = distanceSquared(gpsX, gpsY, x2, y2);
		int segmentSquared = distanceSquared(x1, y1, x2, y2);
		return toP1Squared <= factor
				|| toP2Squared <= factor
				|| toP1Squared < segmentSquared
				&& toP2Squared < segmentSquared
				&& toP1Squared + toP2Squared <= segmentSquared + factor;
	}

	/**
	 * Springt zum nächsten Waypoint.
	 */
	public synchronized int selectNext()
	{
		// advance wraps past the end to 0, then the scan moves forward, without wrapping, to the
		// first point with info. If none is found the old index stays and tertiaryIndex is left
		// unchanged.
		int oldSelectedWaypoint = primaryIndex;
		int newSelected = advance(1);
		int waypointCount = route.getPointCount();

		// nächsten suchen
		while (newSelected < waypointCount &&
				!route.getPoint(newSelected).hasInfo())
		{
			newSelected++;
		}

		// keinen gefunden -> alte Auswahl behalten
		if (newSelected >= waypointCount)
		{
			newSelected = oldSelectedWaypoint;
		} else
		{
			tertiaryIndex = newSelected;
		}

		primaryIndex = newSelected;
		currentIndex = primaryIndex;
		return newSelected;
	}

	/**
	 * Springt zum vorigen Waypoint.
	 */
	public synchronized int selectPrevious()
	{
		// Mirror of selectNext: after advance wraps below 0 to the last point, the scan moves
		// backward without wrapping.
		int oldSelectedWaypoint = primaryIndex;
		int newSelected = advance(-1);
		while (newSelected >= 0 && !route.getPoint(newSelected).hasInfo())
		{
			newSelected--;
		}

		if (newSelected < 0)
		{
			newSelected = oldSelectedWaypoint;
		} else
		{
			tertiaryIndex = newSelected;
		}

		primaryIndex = newSelected;
		currentIndex = primaryIndex;
		return newSelected;
	}

	/**
	 * Öffnet die Waypoint Datei des aktuellen Waypoints.
	 */
	public synchronized int openWaypointDoc()
	{
		// A waypoint found by stepping takes precedence over the primary selection.
		int s = tertiaryIndex >= 0 ? tertiaryIndex : primaryIndex;

		if (s < 0) return 0;

		try
		{
			Track r = route;
			TrackPoint info = (TrackPoint) r.getPoints().get(s);
			String name = info.getDocName();
			if (name != null)
			{
				String curPath = route.getName();
				// The document name is resolved in the directory of the route's name; a name
				// without '/' makes substring throw, which is logged and yields 0.
				name = StringUtil.normalizePath(
						curPath.substring(0, curPath.lastIndexOf('/')))
						+ name;
				// 2 when the point lies in the upper half of the view, else 1. The method returns
				// -1 once the document is opened and 0 otherwise.
				WaypointOpener.open(name,
						info.gridY - offsetY < viewHeight / 2 ? 2 : 1
						, TourFilterOptions.getCategoryIcon(route.index),
						TourFilterOptions.getCategoryName(route.index));
				return -1;
			}
		} catch (Exception npe)
		{
			AppLog.logErrorWithCause("0150 Öffnen des Waypoint Dokuments fehlgeschlagen!", npe);
		}

		return 0;
	}

	/**
	 * Wählt vor or Rück gewandert den nächsten Punkt.
	 */
	protected int advance(int direction)
	{
		// currentIndex is only updated here when the index wraps around.
		primaryIndex += direction;

		if (direction > 0 && primaryIndex >= route.getPointCount())
		{
			// zum Start
			primaryIndex = 0;
			currentIndex = primaryIndex;
		}

		if (direction < 0 && primaryIndex < 0)
		{
			primaryIndex = route.getPointCount() - 1;
			currentIndex = primaryIndex;
		}

		return primaryIndex;
	}

	/**
	 * Erzeugt einen Wegpunkt für die angegebenen Koordinaten. Wenn ein Punkt bereits an dieser Stelle
	 * liegt, wird dieser gelöscht.
	 */
	private synchronized void addPoint(int x, int y)
	{
		// Only acts when currentIndex is a valid point. Squared distances are multiplied by
		// zoomLevel² and compared with tolerance: at zoom 2, anything under 25 (5 units) counts as
		// a hit.
		int index = route.getPointCount();
		int delta = index - 1;
		if (currentIndex < index)
		{
			TrackPoint cur = route.getPoint(currentIndex);

			// Distanz in Pixel
			int pixelDistance = host.getZoomLevel();
			int pixelDistanceSq = pixelDistance * pixelDistance;

			// Inner points of an edited route: a tap on the point deletes it, a tap near it or its
			// neighbour at secondaryIndex moves the closer one, and any other tap inserts a new
			// point at secondaryIndex.
			if (currentIndex > 0 && currentIndex < delta && delta > 0 &&
					!highlight)
			{
				TrackPoint prev = route.getPoint(secondaryIndex);

				if (cursor[0] != -1)
				{

					// Point coordinates are shifted by the screen origin to match the
					// screen-relative cursor.
					int p1DistanceP = MathUtil.squaredDistance(cursor[0], cursor[1], cur.gridX - getScreenX(), cur.gridY - getScreenY())
							* pixelDistanceSq;
					int p2DistanceP = MathUtil.squaredDistance(cursor[0], cursor[1], prev.gridX - getScreenX(), prev.gridY - getScreenY())
							* pixelDistanceSq;
					int clossestDistanceP = pixelDistanceSq *
							MathUtil.squaredDistance(x, y, cur.gridX, cur.gridY);

					// sehr nah an aktuellem Punkt  dran
					// Punkt entfernen
					if (delta > 0 && tolerance > clossestDistanceP)
					{
						route.removePoint(cur);
						if (secondaryIndex > 0)
						{
							secondaryIndex--;
						}
						if (primaryIndex > 0)
						{
							primaryIndex--;
						}
						currentIndex = primaryIndex;
					} else

					// nahe an einem der beiden Punkte: diesen verschieben,
					// sonst neuen Punkt einfügen
					if (p1DistanceP < tolerance
							|| p2DistanceP < tolerance)
					{

						if (p2DistanceP > p1DistanceP)
						{
							// auf alten Punkt geklickt
							cur.setGridPos(x, y);
						} else
						{
							// auf alten nächsten geklickt
							prev.setGridPos(x, y);
						}
					} else
					{
						TrackPoint p = new TrackPoint(
								currentMap.toGeo(x, y),
								null, null, 0);
						p.setGridPos(x, y);
						route.insertPoint(p, secondaryIndex);
					}
				} else
				{
					// kein Cursor gesetzt
					// = Entfernen
					route.removePoint(cur);
					if (secondaryIndex > 0)
					{
						secondaryIndex--;
					}
					if (primaryIndex > 0)
					{
						primaryIndex--;
					}
					currentIndex = primaryIndex;
				}
			} else
			{

				// At the route ends or while drawing: a tap on the point deletes it, otherwise the
				// point loses its waypoint info and a new point is added before the first point or
				// appended after the last.
				if (delta > 0 && tolerance > pixelDistanceSq *
						MathUtil.squaredDistance(x, y, cur.gridX, cur.gridY))
				{
					route.removePoint(cur);
					if (secondaryIndex > 0)
					{
						secondaryIndex--;
					}
					if (primaryIndex > 0)
					{
						primaryIndex--;
					}
					currentIndex = primaryIndex;
				} else
				{

					cur.setInfo(null);

					// Beim ersten Punkt muss vor diesem
					// ein Punkt erzeugt werden

					TrackPoint p = new TrackPoint(
							currentMap.toGeo(x, y),
							null, null, 0);
					p.setGridPos(x, y);
					if (currentIndex == 0 && delta > 0)
					{
						route.insertPoint(p, 0);
					} else
					{
						route.addPoint(p);
						// Appending moves the selection onto the new last point.
						if (secondaryIndex <= delta)
						{
							secondaryIndex++;
						}
						primaryIndex++;
						currentIndex = primaryIndex;
					}
				}

				// Only end edits recompute the heading.
				updateAlarmDistance();
			}
		}
	}

	public synchronized void resetAnchor()
	{
		// -1 marks "no cursor" for updateSelection, addPoint and the range code.
		cursor[0] = -1;
		cursor[1] = -1;
	}

	/**
	 * merkt sich erstmal nur den Anfangspunkt
	 */
	@Override
	public boolean handlePress(int x, int y)
	{
		// Returns false, so the press is not consumed.
		downX = x;
		downY = y;
		return false;
	}

	@Override
	public boolean handleDrag(int dx, int dy)
	{
		// dx and dy are compared with the press position. Squared offsets below tolerance on both
		// axes (under 10 on each at 100) count as a tap and act as FIRE.
		if (route != null && (!hasTrack || penMode))
		{
			int deltaX = downX - dx;
			int deltaY = downY - dy;

			deltaX = deltaX * deltaX;
			deltaY = deltaY * deltaY;

			if (deltaX < tolerance && deltaY < tolerance)
			{
				scaleCoord(Canvas.FIRE, 0);
			} else
			{
				// Outside pen mode a swipe maps to arrow keys: dragging right gives LEFT, dragging
				// left gives RIGHT, upward gives DOWN, downward gives UP; in pen mode longer drags
				// do nothing.
				if (deltaX > deltaY && !penMode)
				{
					// Seitenrichtung
					if (dx >= downX)
					{
						scaleCoord(Canvas.LEFT, 0);
					} else
					{
						scaleCoord(Canvas.RIGHT, 0);
					}
				} else
				{
					if (!penMode)
					{
						// Hoch Richtung
						if (dy < downY)
						{
							scaleCoord(Canvas.DOWN, 0);
						} else
						{
							scaleCoord(Canvas.UP, 0);
						}
					}
				}
			}
		}
		return false;
	}

	@Override
	public boolean handleRelease(int x, int y)
	{
		// Without drawing or a followed track, the release is left unhandled.
		if (!penMode && !hasTrack)
		{
			return false;
		}

		if (route != null)
		{
			if (penMode)
			{
				int index = route.getPointCount();
				// kein Punkt ausgewählt
				if (currentIndex >= index)
				{
					return host.handleRelease(x, y);
				}

				TrackPoint cur = route.getPoint(currentIndex);
				int pixelDistance = host.getZoomLevel();
				// Moves the host onto the selected point before choosing the status text.
				host.onMove(cur.gridX, cur.gridY, true);

				int cx = host.getCursorX();
				int cy = host.getCursorY();

				int cursorPixelDistanceSq = pixelDistance * pixelDistance;

				if (highlight)
				{
					int p1DistanceP = MathUtil.squaredDistance(cx, cy, cur.gridX, cur.gridY)
							* cursorPixelDistanceSq;
					// auf Wegpunkt geklickt - löschen über FIRE
					if (tolerance > p1DistanceP)
					{
						onStatus("Punkt löschen");
					} else
					{
						onStatus("Nächsten Punkt zeichnen/löschen oder über MENU speichern");
					}
				} else
				{
					onStatus("Punkt editieren/löschen oder über MENU speichern");
				}
			}
		}

		return host.handleRelease(x, y);
	}

	/**
	 * Implementiert das Auswählen der Punkte sowie das Panning.
	 */
	@Override
	public int scaleCoord(final int key, final int actType)
	{
		if (route == null)
		{
			return 0;
		}

		// Browse mode: soft-key action types -6 and -7 are ignored, FIRE opens the waypoint
		// document, and arrows step waypoints unless run is still recentring. Returns -1 when
		// handled.
		if (!penMode && !hasTrack)
		{
			// Softkeys ignorieren
			if (actType == -6 || actType == -7)
			{
				return 0;
			}
			switch (key)
			{
				case Canvas.FIRE:
					return openWaypointDoc();

				case Canvas.RIGHT:
				case Canvas.DOWN:
					if (!running)
					{
						selectNext();
						moveToCurrentLocation(true);
					}
					return -1;

				case Canvas.LEFT:
				case Canvas.UP:
					if (!running)
					{
						selectPrevious();
						moveToCurrentLocation(true);
					}
					return -1;
			}
			return -1;

		} else
		{
			if (key == Canvas.FIRE)
			{
				if (penMode)
				{
					int cx = host.getCursorX();
					int cy = host.getCursorY();

					// The first FIRE appends the point under the cursor without the tolerance
					// checks in addPoint and moves to editStep 1.
					if (editStep == 0)
					{
						editStep = 1;
						route.addPoint(currentMap.toGeo(cx, cy)); // the point under the cursor, also at the anchor (0,0)
					} else
					{
						addPoint(cx, cy);
					}

					if (highlight)
					{
						onStatus("Nächsten Punkt zeichnen/löschen oder über MENU speichern");
					} else
					{
						onStatus("Punkt editieren/löschen oder über MENU speichern");
					}

					// The cursor stands in for the position, so the selection follows the edited
					// point.
					updateSelection(getScreenX(), getScreenY(), cx, cy);
					return -1;
				}
			}
			if (key == Canvas.LEFT || key == Canvas.DOWN || key == Canvas.RIGHT || key == Canvas.UP)
			{
				// Arrows scroll the host, and the selection is recomputed at the new anchor.
				host.computeScroll(key, actType);
				applyAnchor();
				return -1;
			}
		}

		return 0;
	}

	/** whether the pane takes the map's input: a pen drawing runs or it follows a one-segment track (as in handleRelease) */
	public boolean isActive()
	{
		return penMode || hasTrack;
	}

	/** set while the view is not moved along the track by the GPS position; the map then shows no reticle */
	public boolean manual;

	public void setFollowing(boolean following)
	{
		manual = !following;
	}

	/** sets the drawing state (editStep): 0 = the first point is not set yet */
	public void setState(int state)
	{
		editStep = state;
	}

	/** drops the GPS cursor and the selected range */
	public synchronized void clear()
	{
		resetAnchor();
		rangeStart = 0;
		rangeEnd = 0;
		showRange = false;
	}

	/** the GPS accuracy in metres; a negative value (no fix) drops the cursor */
	public void setAccuracy(float meters)
	{
		if (meters < 0) clear();
	}

	@Override
	public String toString()
	{
		return "TrackPane";
	}
}
