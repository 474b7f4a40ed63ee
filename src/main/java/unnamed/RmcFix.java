/*
 * Parses the fields of a GPRMC sentence into GpsFix2 state: time of day, void status, position,
 * speed, course and mode. setValid marks the position flag, the counterpart of GgaFix's data flag.
 */
package unnamed;

public class RmcFix extends GpsFix2 {

    /**
     * Hours, minutes and seconds from field 1; null until parsed.
     */
    int[] time = null;
    /**
     * True when the status field starts with 'V'.
     */
    boolean voidStatus = false;
    char fixMode = 32;

    @Override
    public Object clone() {
        return this.copy();
    }

    @Override
    public String getTypeName() {
        return "GPRMC";
    }

    @Override
    public void setValid(boolean value) {
        this.fixValid = value;
    }

    @Override
    public boolean parseField(int nr, String value) {
        boolean ok = false;
        // Null or empty values and fields 9 to 11 return false and change nothing; all others
        // return true once parsed.
        if (value != null && value.length() != 0) {
            switch (nr) {
                case 0:
                    if (!value.equals("GPRMC")) {
                        throw new RuntimeException("Invalid value 0 (typename): " + value);
                    }
                    break;
                case 1:
                    // parseTime throws IllegalArgumentException for fewer than six characters,
                    // which aborts the whole sentence in GpsReader2.
                    this.time = parseTime(value);
                    break;
                case 2:
                    this.voidStatus = value.charAt(0) == 86;
                    break;
                case 3:
                    this.location.setLatitude((double) parseCoordinate(value, 2));
                    break;
                case 4:
                    this.location.setLatitude((double) applyHemisphere((float) this.location.getLatitude(), value.charAt(0)));
                    break;
                case 5:
                    this.location.setLongitude(parseCoordinate(value, 3));
                    break;
                case 6:
                    this.location.setLongitude(applyHemisphere((float) this.location.getLongitude(), value.charAt(0)));
                    break;
                case 7:
                    // knots to m/s
                    this.speed = Float.parseFloat(value) * 0.5144F;
                    break;
                case 8:
                    this.course = Float.parseFloat(value);
                    break;
                case 9:
                case 10:
                case 11:
                    // fields not evaluated
                    return ok;
                case 12:
                    char fc = value.charAt(0);
                    // Mode 'A' or a fixMode of 'D' gives quality 2, 'N' gives 0, 'E' gives 1, and
                    // anything else gives -1.
                    if (fc != 65 && this.fixMode != 68) {
                        if (fc == 78) {
                            this.quality = 0;
                        } else if (fc == 69) {
                            this.quality = 1;
                        } else {
                            this.quality = -1;
                        }
                    } else {
                        this.quality = 2;
                    }
                    break;
                default:
                    break;
            }
            ok = true;
        }

        return ok;
    }

    @Override
    public GpsFix copy() {
        RmcFix fix = new RmcFix();
        fix.copyFrom(this);
        // copyFrom skips the flags as well as time, status and mode; the flags are copied here,
        // while the other three stay at their defaults on the copy.
        fix.dataValid = this.dataValid;
        fix.fixValid = this.fixValid;
        return fix;
    }
}
