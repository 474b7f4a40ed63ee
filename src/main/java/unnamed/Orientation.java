package unnamed;

/**
 * The heading of the device and the orientation of the map: the course of the GPS fixes, the
 * heading of the magnetic compass, the rotation mode of the map and the stack of screen
 * orientations (MIDP Sprite transforms: 0 none, 5 rotated 90, 3 rotated 180, 6 rotated 270).
 */
public class Orientation {
	/** Map rotation: 0 north up, 1 heading up. */
	public static int mode = 0;
	/** 0 no fix, 1 standing, 2 moving. */
	public static int state = 0;
	/** The heading changed since the map last turned. */
	public static boolean changed = false;
	/** A compass heading arrived that the map has not applied yet. */
	public static boolean rotationPending = false;
	/** A screen orientation was set. */
	public static boolean available = false;
	public static boolean magneticAvailable = false;
	/** 0 the compass gives the heading, 1 the GPS course. */
	public static int sensorMode = 0;

	private static final String[] DIRECTIONS = {"N", "O", "S", "W"};
	/** Below this speed (m/s) the course of a fix is not trusted. */
	private static final float MIN_SPEED = 1.0F;
	private static boolean enabled = true;
	private static boolean listening = false;
	private static float bearing = -1.0F;
	private static float course = -1.0F;
	private static float magneticHeading = -1.0F;
	private static int[] orientations = new int[8];
	private static int depth = 0;

	/** Takes the course of a moving fix. */
	public static synchronized void update(LocationFix fix) {
		if (!fix.isValid()) {
			state = 0;
			return;
		}
		// A negative course means the fix has none; below 1 m/s the course is not trusted either.
		if (fix.getSpeed() < MIN_SPEED || fix.getCourse() < 0.0F) {
			state = 1;
			return;
		}
		state = 2;
		// E.g. course 350 and bearing 10: angleDelta gives 20, half is 10, and 360 normalizes to
		// 0.
		bearing = fix.getCourse();
		// the course follows the fixes half way, so one bad fix does not swing it round
		float next = course < 0.0F ? bearing : normalize(course + angleDelta((int) bearing, (int) course) / 2.0F);
		// Only the whole degrees are compared, so a change under one degree does not set changed.
		if (difference((int) next, (int) course) > 0) {
			changed = true;
		}
		course = next;
	}

	/** Takes the compass heading while the compass listener runs, and picks the heading source. */
	public static synchronized void update() {
		if (CompassConfig.listenerRegistered) {
			setRotation(CompassConfig.getInstance().getRotation());
		}
		// The GPS course is used while moving or when there is no compass.
		sensorMode = state == 2 || !magneticAvailable ? 1 : 0;
	}

	/** A heading of the magnetic compass in degrees. */
	public static synchronized void setRotation(float heading) {
		// The first compass heading always marks a change; later ones only when the whole degrees
		// differ.
		if (magneticHeading < 0.0F || difference((int) heading, (int) magneticHeading) > 0) {
			changed = true;
			rotationPending = true;
		}
		magneticHeading = normalize(heading);
		magneticAvailable = true;
	}

	/** The compass is used: allowed and someone listens. */
	public static boolean isActive() {
		return enabled && listening;
	}

	/** Heading up on (the map turns with the heading, mode 1) or north up (mode 0). */
	public static void setEnabled(boolean on) {
		enabled = on;
		// Sets changed even when the mode stays the same, so the map turns again.
		mode = on ? 1 : 0;
		changed = true;
	}

	public static void setListening(boolean on) {
		listening = on;
	}

	public static void setMode(int newMode) {
		if (mode != newMode) {
			mode = newMode;
			changed = true;
		}
	}

	public static boolean isAvailable() {
		return course >= 0.0F || magneticAvailable;
	}

	/** The course of the last moving fix. */
	public static int getBearing() {
		return (int) bearing;
	}

	/** The smoothed course of the fixes. */
	public static int getCourse() {
		return (int) course;
	}

	public static int getMagneticHeading() {
		return (int) magneticHeading;
	}

	/** The course while moving, else the compass when there is one. */
	public static int getTrueHeading() {
		return sensorMode == 0 && magneticAvailable ? (int) magneticHeading : (int) course;
	}

	/** The compass letter at side 0 top, 1 right, 2 bottom, 3 left of the ring, drawn in the map's turned canvas. */
	public static String getDirectionLabel(int side) {
		return DIRECTIONS[side];
	}

	public static int normalize(int angle) {
		angle %= 360;
		// Java's % keeps the sign, e.g. -30 gives -30 and then 330.
		return angle < 0 ? angle + 360 : angle;
	}

	private static float normalize(float angle) {
		angle %= 360.0F;
		return angle < 0.0F ? angle + 360.0F : angle;
	}

	/** The angle between two directions, 0..180. */
	public static int difference(int a, int b) {
		int d = normalize(a - b);
		// E.g. 10 and 350 give normalize(-340) = 20.
		return d > 180 ? 360 - d : d;
	}

	/** The turn from current to target, -180..180. */
	public static float angleDelta(int target, int current) {
		int d = normalize(target - current);
		// E.g. target 10 from 350 gives 20, target 350 from 10 gives -20; an exact half turn stays
		// 180.
		return d > 180 ? d - 360 : d;
	}

	/** The map rotation for a heading, in steps of step degrees; no heading (-1) keeps the rotation. */
	public static int computeAngle(int step, int rotation, int heading) {
		int angle = heading < 0 ? rotation : normalize(heading);
		// Rounds to the nearest step, which must be above 0: step 45, heading 100 gives 122 / 45 *
		// 45 = 90; heading 350 gives 360, normalized to 0.
		return normalize((angle + step / 2) / step * step);
	}

	/** The current screen orientation. */
	public static synchronized int getOrientation() {
		// An empty stack gives 0, no transform.
		return depth == 0 ? 0 : orientations[depth - 1];
	}

	public static synchronized void pushOrientation(int orientation) {
		// A full stack of 8 drops its oldest entry to make room.
		if (depth == orientations.length) {
			System.arraycopy(orientations, 1, orientations, 0, depth - 1);
			depth--;
		}
		orientations[depth++] = orientation;
		available = true;
	}

	/** Removes the latest entry of that orientation. */
	public static synchronized void popOrientation(int orientation) {
		// An orientation not on the stack leaves it unchanged.
		for (int i = depth - 1; i >= 0; i--) {
			if (orientations[i] == orientation) {
				System.arraycopy(orientations, i + 1, orientations, i, depth - i - 1);
				depth--;
				break;
			}
		}
		available = depth > 0;
	}

	/** Makes the orientation the only one. */
	public static synchronized void select(int orientation) {
		// Clears the stack, so the earlier orientations are lost.
		depth = 0;
		pushOrientation(orientation);
	}
}
