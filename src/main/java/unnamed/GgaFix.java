/*
 * Parses the fields of a GPGGA sentence into the shared GpsFix2 state, one field per parseField
 * call. It marks the result with the data flag, where RmcFix uses the position flag.
 */
package unnamed;

public class GgaFix extends GpsFix2 {

    @Override
    public Object clone() {
        return this.copy();
    }

    @Override
    public String getTypeName() {
        return "GPGGA";
    }

    @Override
    public void setValid(boolean value) {
        // GGA sets dataValid, so a parsed GGA fix answers hasTime() true while hasPosition() keeps
        // its own value.
        this.dataValid = value;
    }

    @Override
    public boolean parseField(int nr, String value) {
        boolean ok = false;
        if (value != null && value.length() != 0) {
            switch (nr) {
                case 0:
                    if (!value.equals("GPGGA")) {
                        throw new IllegalArgumentException("Invalid value 0 (typename): " + value);
                    }
                    break;
                case 1:
                case 11:
                case 12:
                    // fields not evaluated
                    return ok;
                case 2:
                    this.location.setLatitude((double) parseCoordinate(value, 2));
                    break;
                case 3:
                    // Relies on field 2 having set the latitude just before, since fields are
                    // parsed in ascending order; the hemisphere letter only flips its sign.
                    this.location.setLatitude((double) applyHemisphere((float) this.location.getLatitude(), value.charAt(0)));
                    break;
                case 4:
                    // Longitude uses three whole-degree digits, e.g. "01131.000" gives 11 + 31/60
                    // ≈ 11.5167.
                    this.location.setLongitude(parseCoordinate(value, 3));
                    break;
                case 5:
                    this.location.setLongitude(applyHemisphere((float) this.location.getLongitude(), value.charAt(0)));
                    break;
                case 6:
                    // Maps the GGA fix indicator onto the quality scale RmcFix also uses: 0 stays
                    // 0, 1 becomes 2, 2 becomes 3, 6 becomes 1, and any other value becomes -1.
                    switch (Integer.parseInt(value)) {
                        case 0:
                            this.quality = 0;
                            break;
                        case 1:
                            this.quality = 2;
                            break;
                        case 2:
                            this.quality = 3;
                            break;
                        case 6:
                            this.quality = 1;
                            break;
                        default:
                            this.quality = -1;
                            break;
                    }
                    break;
                case 7:
                    this.satellites = Integer.parseInt(value);
                    break;
                case 8:
                    this.hdop = Float.parseFloat(value);
                    break;
                case 9:
                    this.location.setAltitude(Float.parseFloat(value));
                    break;
                case 10:
                    // The altitude unit must start with 'M'; anything else aborts the parse with
                    // an exception.
                    if (value.charAt(0) != 77) {
                        throw new IllegalArgumentException("Unexpected value: " + value);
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
        GgaFix fix = new GgaFix();
        fix.copyFrom(this);
        // copyFrom skips the flags, so they are copied here to keep hasTime and hasPosition on the
        // copy.
        fix.dataValid = this.dataValid;
        fix.fixValid = this.fixValid;
        return fix;
    }
}
