/*
 * Holds one GPS fix assembled from NMEA sentence fields, where -1 or a (0,0) location means "not
 * yet known". Subclasses fill it through parseField, and copyFrom merges only the known values of
 * an earlier fix into a newer one. A fix built from successive sentences therefore builds up
 * altitude, satellites, hdop, speed and course. Two flags, set by each subclass's setValid, back
 * hasPosition and hasTime, and the static helpers turn hhmmss times, degree-minute coordinates and
 * hemisphere letters into numbers.
 */
package unnamed;

public abstract class GpsFix2 implements GpsFix {

    protected GeoPoint2 location = new GeoPoint2(0.0D, 0.0D, -1.0F);
    protected int quality = -1;
    protected int satellites = -1;
    protected float hdop = -1.0F;
    protected float speed = -1.0F;
    protected float course = -1.0F;
    protected boolean fixValid = false;
    protected boolean dataValid = false;

    @Override
    public Object clone() {
        return this.copy();
    }

    /**
     * Values still at their unset marker in source leave this fix's values alone; the flags are
     * never copied here.
     */
    public void copyFrom(GpsFix2 source) {
        if (source.location.isValid()) {
            this.location.setLatitude(source.location.getLatitude());
            this.location.setLongitude(source.location.getLongitude());
        }

        // -1 matches the altitude the default location is built with, so an unparsed altitude is
        // not carried over.
        if (source.location.getAltitude() != -1.0F) {
            this.location.setAltitude(source.getPosition().getAltitude());
        }

        this.quality = source.quality >= 0 ? source.quality : this.quality;
        this.satellites = source.satellites >= 0 ? source.satellites : this.satellites;
        this.hdop = source.hdop > -1.0F ? source.hdop : this.hdop;
        this.speed = source.speed > -1.0F ? source.speed : this.speed;
        this.course = source.course > -1.0F ? source.course : this.course;
    }

    public abstract boolean parseField(int index, String value);

    public void clearFlags() {
        this.fixValid = false;
        this.dataValid = false;
    }

    public String getTypeName() {
        return "NOT";
    }

    @Override
    public boolean hasPosition() {
        return this.fixValid;
    }

    @Override
    public boolean hasTime() {
        return this.dataValid;
    }

    public abstract void setValid(boolean valid);

    @Override
    public String toString() {
        return this.getTypeName() + " loc(" + this.getPosition() + ") Qy(" + this.getQuality() + ") Pr(" + this.getAccuracy()
                + ") Sat(" + this.getSatellites() + ")";
    }

    @Override
    public final GeoPoint2 getPosition() {
        return this.location;
    }

    public final void setLocation(GeoPoint2 value) {
        this.location = value;
    }

    @Override
    public boolean isValid() {
        double lat = this.location.getLatitude();
        double lng = this.location.getLongitude();
        // True when either coordinate lies more than 0.1 degrees from zero, so the default (0,0)
        // location counts as invalid.
        return lat > 0.1D || lng > 0.1D || lat < -0.1D || lng < -0.1D;
    }

    @Override
    public float getSpeed() {
        return this.speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    @Override
    public int getSatellites() {
        return this.satellites;
    }

    @Override
    public int getFixState() {
        return 0;
    }

    /**
     * The hdop as stored, read as metres like the provider's accuracy; setHdop stores the value as
     * given.
     */
    @Override
    public float getAccuracy() {
        return this.hdop;
    }

    public void setHdop(float value) {
        this.hdop = value;
    }

    @Override
    public float getCourse() {
        return this.course;
    }

    public void setCourse(float course) {
        this.course = course;
    }

    public int getQuality() {
        return this.quality;
    }

    public abstract GpsFix copy();

    @Override
    public int getQualityLevel() {
        // A higher level needs a smaller positive hdop or more satellites. Level 4 means hdop
        // below 2 or more than 5 satellites, 3 means below 3 or exactly 5, 2 means below 6 or 4, 1
        // means below 20 or 3, and anything else is 0. An hdop of zero or less counts as unknown,
        // so only the satellite count decides. Example: hdop 2.5 with 4 satellites fails level 4
        // and passes level 3's hdop test, giving 3.
        boolean hdopValid = this.hdop > 0.0F;
        byte accuracy;
        if ((!hdopValid || this.hdop >= 2.0F) && this.satellites <= 5) {
            if ((!hdopValid || this.hdop >= 3.0F) && this.satellites <= 4) {
                if ((!hdopValid || this.hdop >= 6.0F) && this.satellites <= 3) {
                    if ((!hdopValid || this.hdop >= 20.0F) && this.satellites <= 2) {
                        accuracy = 0;
                    } else {
                        accuracy = 1;
                    }
                } else {
                    accuracy = 2;
                }
            } else {
                accuracy = 3;
            }
        } else {
            accuracy = 4;
        }

        return accuracy;
    }

    public static final int digitValue(char digit) {
        // Gets a digit's value by subtracting '0'; non-digits are not rejected and give
        // out-of-range numbers.
        return digit - 48;
    }

    public static final int[] parseTime(String data) {
        int[] ret = new int[3];
        // Only the first six characters are read, so "123519.00" yields {12, 35, 19}.
        if (data.length() < 6) {
            throw new IllegalArgumentException(StringUtil.format("0083 Invalid hhmmss string: \"@\"",
                    new String[]{data}));
        } else {
            ret[0] = 10 * digitValue(data.charAt(0)) + digitValue(data.charAt(1));
            ret[1] = 10 * digitValue(data.charAt(2)) + digitValue(data.charAt(3));
            ret[2] = 10 * digitValue(data.charAt(4)) + digitValue(data.charAt(5));
            return ret;
        }
    }

    // NMEA coordinate: whole degrees followed by decimal minutes
    public static final float parseCoordinate(String coord, int wholeDigits) {
        // Example with two whole digits: "4807.038" splits into 48 and 7.038, giving 48 + 7.038/60
        // ≈ 48.1173.
        String wholeVal = coord.substring(0, wholeDigits);
        String fractionVal = coord.substring(wholeDigits);
        float whole = (float) Integer.parseInt(wholeVal);
        float fraction = Float.parseFloat(fractionVal);
        return whole + fraction / 60.0F;
    }

    public static final float applyHemisphere(float value, char direction) {
        int multiplier;
        // 'N' and 'E' keep the sign, 'S' and 'W' negate it, and any other character throws
        // IllegalArgumentException.
        if (direction != 78 && direction != 69) {
            if (direction != 83 && direction != 87) {
                throw new IllegalArgumentException(StringUtil.format("0084 Invalid direction character: \'@\'",
                        new String[]{"" + direction}));
            }

            multiplier = -1;
        } else {
            multiplier = 1;
        }

        return (float) multiplier * value;
    }
}
