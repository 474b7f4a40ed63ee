/*
 * Lets the user enter one coordinate in a format picked from a choice list and turns it into a
 * GeoPoint2. Formats 1 to 4 are degree notations handled by parseCoordinate and
 * toCoordinateString, 5 is UTM with a zone list, 6 goes through Ch1903Transform, and 7 is a single
 * MGRS text. Picking another format rebuilds every item: the current text is read with the old
 * format, so the same point reappears in the new one. confirm parses the entry into coordinate and
 * then asks validate, which subclasses may override. Extra text fields added by addField are
 * recreated on each rebuild.
 */
package fendelor.location;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import unnamed.GuiMaster;
import unnamed.AppHolder;
import unnamed.AppLog;
import unnamed.Ch1903Transform;
import unnamed.Segment;
import unnamed.CommandListener;
import unnamed.DeviceInfo;
import unnamed.GeoPoint2;
import unnamed.Item;
import unnamed.ItemStateListener;
import unnamed.StringUtil;
import unnamed.UtmTransform;

/**
* Superklasse aller Dialoge welche Koordinaten als Parameter haben.
*/
public abstract class CoordinateDialog extends Form implements CommandListener, ItemStateListener
{
    /**
    * Befählszeile "Zurück"
    */
    public static final Segment backCommand = new Segment("Zurück", 2, 0);
    
    /**
    * Befählszeile "Ok"
    */
    public static final Segment okCommand = new Segment("Ok", 4, 1);

    /**
    * Koordinate im Gerätekoordinatensystem, wird in confirm() gesetzt.
    */
    private GeoPoint2 coordinate = null;

    /**
    * Vorgegebene Koordinate wird auf dem Dialog vorgegeben.
    */
    private GeoPoint2 presetCoordinate = null;
    private ChoiceGroup formatChoice = null;
    private ChoiceGroup zoneChoice = null;
    private TextField latField = null;
    private TextField lonField = null;
    /**
     * Sized once in the constructor. Slots that addField never fills stay null.
     */
    private TextField[] extraFields = null;
    /**
     * Next free slot in extraFields.
     */
    private int nextFieldIndex = 0;
    /**
     * Format that the current lat and lon fields were built for. rebuildFields parses their text
     * with it before switching to a new format.
     */
    private int formatType = 1;

    public CoordinateDialog(String title, GeoPoint2 presetCoordinate, int extraFieldsCount)
    {
        super(title);

        this.presetCoordinate = presetCoordinate;
        a(backCommand);
        a(okCommand);
        a((ItemStateListener) this);
        setCommandListener(this);
        // The array must exist before rebuildFields, which loops over it. All slots are still null
        // at this point, so none are recreated.
        extraFields = new TextField[extraFieldsCount];
        rebuildFields(GeoPoint2.DEFAULT_FORMAT);
    }
    
    /**
    * Liefert zuletzt eingegebene Koordinaten im Gerätekoordinatensystem, oder 
    * null falls noch keine gültige Koordinate vorhanden ist.
    */
    public GeoPoint2 getCoordinate()
    {
        return coordinate;
    }

    /**
	 * Liefert zuletzt eingegebene Werte im zusätzlichen Feldern
	 */
	public String[] getFieldValues()
	{
        // Slots never filled by addField give null entries.
        String[] ret = new String[extraFields.length];
        for (int i = 0; i < ret.length; i++)
        {
            TextField f = extraFields[i];
            ret[i] = null;
            if (f != null) ret[i] = f.t_();
        }
        return ret;
    }

    private int getFormat()
    {
        // Format numbers are 1-based. With no choice list yet, or a negative value from c(),
        // format 1 is used.
        int f = 1;
        if(formatChoice != null)
        {
            int ndx = formatChoice.c();
            if(ndx >= 0)
            {
                f = ndx + 1;
            }
        }
        return f;
    }

    private String getFieldText(TextField field)
    {
        // On devices reporting flag 32, commas become points, so "47,5" is parsed as "47.5".
        if(DeviceInfo.getInstance().hasFlag(32))
        {
            return field.t_().replace(',', '.');
        }
        else
        {
            return field.t_();
        }
    }

    private String removeDecimalPoint(String coordinate)
    {
        // The first point is dropped only on flag 32 and only for text longer than 3 characters,
        // so "4712.5" becomes "47125". Null and short text pass through unchanged.
        if(coordinate != null && DeviceInfo.getInstance().hasFlag(32) && coordinate.length() > 3)
        {
            int index = coordinate.indexOf('.');
            if(index != -1)
            {
                coordinate = coordinate.substring(0, index) + coordinate.substring(index + 1);
            }
        }
        return coordinate;
    }

    @Override
    public void onItemStateChanged(Item item)
    {
        if(item == formatChoice)
        {
            // rebuildFields replaces latField and lonField, so the two calls below refresh the
            // labels of the new fields.
            rebuildFields(getFormat());
            onItemStateChanged(latField);
            onItemStateChanged(lonField);
        }
        else if(item == latField)
        {
            String coord = null;
            try
            {
                int format = getFormat();
                // UTM, grid and MGRS text is not degree notation, so formats 5 to 7 leave the
                // label alone.
                if(format != 5 && format != 6 && format != 7)
                {
                    coord = getFieldText(latField);
                    double val = parseCoordinate(coord, format);
                    // The label shows the parsed value as GeoPoint2.formatCoordinate renders it. A
                    // parse failure resets it to the bare caption in the catch.
                    latField.setLabel("Breite " + GeoPoint2.formatCoordinate(val, format) + "\n");
                }
            }
            catch(Exception e1)
            {
                AppLog.logError("Latitude: setLabel" + e1 + " val=" + coord);
                try
                {
                    latField.setLabel("Breite" + "\n");
                }
                catch(Exception e)
                {
                }
            }
        }
        else if(item == lonField)
        {
            try
            {
                int format = getFormat();
                if(format != 5 && format != 6 && format != 7)
                {
                    double val = parseCoordinate(getFieldText(lonField), format);
                    lonField.setLabel("Länge " + GeoPoint2.formatCoordinate(val, format) + "\n");
                }
            }
            catch(Exception e)
            {
                AppLog.logError("Longitude: setLabel" + e);
                try
                {
                    lonField.setLabel("Länge\n");
                }
                catch(Exception e1)
                {
                }
            }
        }
    }

    private void rebuildFields(int format)
    {
        String lat = "";
        String lon = "";
        StringBuffer reason = new StringBuffer();
        // Parsed with the previous formatType rather than the new format, so the point on screen
        // carries over; the reason text is discarded. On the first call from the constructor
        // latField is null, so this yields null and the preset is used.
        GeoPoint2 p = buildCoordinate(formatType, reason);
        if(p == null)
        {
            p = presetCoordinate;
        }
        if(p != null)
        {
            try
            {
                String as[] = formatPreset(p, format);
                lat = as[0];
                lon = as[1];
            }
            catch(Exception e)
            {
                AppLog.logErrorWithCause("Prozessing presetValue", e);
            }
        }
        // Reached only when there is neither a valid entry nor a preset. The map centre then feeds
        // only the UTM zone choice, and the text fields stay empty.
        if(p == null)
        {
            try
            {
                p = AppHolder.getApp().getMapView().getCenter();
            }
            catch(Exception e)
            {
                AppLog.logErrorWithCause("Position von Karte holen fehlgeschlagen!", e);
            }
        }
        e();
        formatChoice = new ChoiceGroup("Format", 4, GeoPoint2.FORMAT_NAMES, null);
        // The choice list is 0-based, so format 5 selects index 4.
        formatChoice.setSelectedIndex(format - 1, true);
        a((Item) formatChoice);

        if(format == 5)
        {
            latField = new TextField("N", removeDecimalPoint(lat), 13, 12290);
            lonField = new TextField("E", removeDecimalPoint(lon), 13, 12290);
            latField.setLayout(2048);
            lonField.setLayout(2048);
            a((Item) latField);
            a((Item) lonField);
            // Zone labels run from 1 to 60, and the zone of the point's longitude selects index
            // zone - 1.
            String[] zonesNames = new String[60];
            for (int i = 0; i < zonesNames.length; i++)
            {
                zonesNames[i] = "" + (i + 1); 
            }
            zoneChoice = new ChoiceGroup("Zone", 4, zonesNames, null);
            zoneChoice.setLayout(2048);
            if (p != null)
            {
                int zone = UtmTransform.getZone(p.getLongitude());
                zoneChoice.setSelectedIndex(zone-1, true);
            }
            a((Item) zoneChoice);
        }
        else if(format == 6)
        {
            latField = new TextField("N", removeDecimalPoint(lat), 13, 12290);
            lonField = new TextField("E", removeDecimalPoint(lon), 13, 12290);
            latField.setLayout(2048);
            lonField.setLayout(2048);
            a((Item) latField);
            a((Item) lonField);
        }
        else if(format == 7)
        {
            latField = new TextField("Coord (MGRS).", removeDecimalPoint(lat), 20, 1);
            // MGRS text lives in latField alone. lonField is given "-" so that the emptiness test
            // on it in buildCoordinate does not stop the parse.
            lonField = new TextField("E", removeDecimalPoint("-"), 20, 1);
            latField.setLayout(2048);
            lonField.setLayout(2048);
            a((Item) latField);
            
        }
        else
        {
            String latLabel = "";
            String lonLabel = "";
            // Labels carry parsed values only when both strings are longer than one character.
            // This skips the empty strings left when there is no point.
            if(lat != null && lon != null && lat.length() > 1 && lon.length() > 1)
            {
                double latValue = parseCoordinate(lat, format);
                double lonValue = parseCoordinate(lon, format);
                latLabel = " " + GeoPoint2.formatCoordinate(latValue, format);
                lonLabel = " " + GeoPoint2.formatCoordinate(lonValue, format);
            }
            latField = new TextField("Breite" + latLabel + "\n", removeDecimalPoint(lat), 13, 12290);
            lonField = new TextField("Länge" + lonLabel + "\n", removeDecimalPoint(lon), 13, 12290);
            latField.setLayout(2048);
            lonField.setLayout(2048);
            a((Item) latField);
            a((Item) lonField);
        }

        // Set only after the new fields exist, so the next rebuild parses them with this format.
        formatType = format;
        if(extraFields != null)
        {
            for(int i = 0; i < extraFields.length; i++)
            {
                if(extraFields[i] == null)
                {
                    continue;
                }
                String label = extraFields[i].e();
                String val = extraFields[i].t_();
                int maxSize = extraFields[i].b();
                int constraints = extraFields[i].c();
                // Each non-null extra field is replaced by a new TextField built from values read
                // off the old one, keeping its slot.
                extraFields[i] = new TextField(label, val, maxSize, constraints);
                a((Item) extraFields[i]);
            }

        }
        if(latField != null)
        {
            latField.requestFocus();
        }

    }

    public void addField(String label, String defaultValue, int maxSize, int constraints)
    {
        // Calls beyond the count given to the constructor are ignored.
        if(nextFieldIndex < extraFields.length)
        {
            extraFields[nextFieldIndex] = new TextField(label, defaultValue, maxSize, constraints);
            a((Item) extraFields[nextFieldIndex]);
            nextFieldIndex++;
        }
    }

    private static double parseCoordinate(String value, int format)
    {
        String numberString = value.trim();
        int p = numberString.indexOf('.');
        int len = numberString.length();
        boolean isNegative;
        // charAt(0) needs a non-empty string, so "" throws here. The minus sign is skipped when
        // the digits are cut and reapplied at the end.
        if(numberString.charAt(0) == '-')
        {
            isNegative = true;
        }
        else
        {
            isNegative = false;
        }
        switch(format)
        {
            default:
                return 0.0D;

            case 1: // '\001'
                {
                // Format 1 is plain digits ending in two minute digits and two second digits.
                // "471214" is 47 + 12/60 + 14/3600 = 47.203889, and "-471214" gives -47.203889.
                if(p >= 0)
                {
                    throw new IllegalArgumentException("0153 \"Im Koordinaten-Format \"DD:MM:SS\" kannst du kein Dezimaltrennzeichen verwenden, bitte verwende das Format \"DD:MM:SS.SSS\"");
                }
                if(len < 5 && !isNegative || len < 6 && isNegative)
                {
                    throw new IllegalArgumentException("0155 \"Eine Koordinate im Koordinaten-Format \"DD:MM:SS\" muss mindestens 5 Zeichen lang sein. z.B.: 471214");
                }
                String ss = numberString.substring(len - 2);
                String mm = numberString.substring(len - 4, len - 2);
                String dd;
                if(isNegative)
                {
                    dd = numberString.substring(1, len - 4);
                }
                else
                {
                    dd = numberString.substring(0, len - 4);
                }
                double deg = Double.valueOf(dd).doubleValue() + Double.valueOf(mm).doubleValue() / 60D + Double.valueOf(ss).doubleValue() / 3600D;
                if(isNegative)
                {
                    deg *= -1D;
                }
                return deg;
                }

            case 2: // '\002'
                {
                if(len < 5 && !isNegative || len < 6 && isNegative)
                {
                    throw new IllegalArgumentException("0157 \"Eine Koordinate im Koordinaten-Format \"DD:MM.MMMMM\" muss mindestens 5 Zeichen lang sein. z.B.: 4712.14");
                }
                // Without a point, one is inserted after the second minute digit, which assumes
                // two degree digits. "471214" becomes "4712.14" and reads as 47 + 12.14/60 =
                // 47.202333.
                if(p < 0)
                {
                    int insertPos = 4;
                    if(isNegative)
                    {
                        insertPos = 5;
                    }
                    StringBuffer sb = new StringBuffer(numberString);
                    sb.insert(insertPos, '.');
                    numberString = sb.toString();
                    p = insertPos;
                }
                String mmmmm = numberString.substring(p - 2);
                String dd0;
                if(isNegative)
                {
                    dd0 = numberString.substring(1, p - 2);
                }
                else
                {
                    dd0 = numberString.substring(0, p - 2);
                }
                double deg = Double.valueOf(dd0).doubleValue() + Double.valueOf(mmmmm).doubleValue() / 60D;
                if(isNegative)
                {
                    deg *= -1D;
                }
                return deg;
                }

            case 3: // '\003'
                {
                // Format 3 is decimal degrees. A missing point is inserted after two degree
                // digits, so "4712" reads as 47.12 and "-4712" as -47.12.
                if(p < 0)
                {
                    int insertPos = 2;
                    if(isNegative)
                    {
                        insertPos = 3;
                    }
                    StringBuffer newNumberString = new StringBuffer(numberString);
                    newNumberString.insert(insertPos, '.');
                    numberString = newNumberString.toString();
                    p = insertPos;
                }
                return Double.valueOf(numberString).doubleValue();
                }

            case 4: // '\004'
                // Format 4 leaves the switch and is handled below. Formats 5 to 7 and unknown
                // numbers return 0 from the default case.
                break;
        }
        if(len < 7 && !isNegative || len < 8 && isNegative)
        {
            throw new IllegalArgumentException("0158 \"Eine Koordinate im Koordinaten-Format \"DD:MM:SS.SSSS\" muss mindestens 7 Zeichen lang sein. z.B.: 471214.0");
        }
        // Without a point, one is inserted after six digits, or seven with a sign. "4712145"
        // becomes "471214.5" and reads as 47 + 12/60 + 14.5/3600 = 47.204028.
        if(p < 0)
        {
            int x = 6;
            if(isNegative)
            {
                x = 7;
            }
            StringBuffer sb = new StringBuffer(numberString);
            sb.insert(x, '.');
            numberString = sb.toString();
            p = x;
        }
        // Seconds are the two digits before the point plus the fraction, minutes are the two
        // digits before those, and degrees are the rest.
        String ss0100 = numberString.substring(p - 2);
        String mm0100 = numberString.substring(p - 4, p - 2);
        String dd0100;
        if(isNegative)
        {
            dd0100 = numberString.substring(1, p - 4);
        }
        else
        {
            dd0100 = numberString.substring(0, p - 4);
        }
        double deg = Double.valueOf(dd0100).doubleValue() + Double.valueOf(mm0100).doubleValue() / 60D + Double.valueOf(ss0100).doubleValue() / 3600D;
        if(isNegative)
        {
            deg *= -1D;
        }
        return deg;
    }

    private static void appendTwoDigits(int value, StringBuffer sb)
    {
        // Pads to two digits: 5 gives "05" and 12 gives "12".
        if(value < 10)
        {
            sb.append("0");
        }
        sb.append(String.valueOf(value));
    }

    private static double round(double value, int places)
    {
        double mul = 1.0D;
        for(int i = 0; i < places; i++)
        {
            mul *= 10D;
        }
        // Adds 0.5 and truncates through long, so round(12.34567, 4) is 123457 / 10000 = 12.3457.
        // This rounds half up only for non-negative values, which is all that toCoordinateString
        // passes in.
        return (double)(long)((value * mul) + 0.5D) / mul;
    }

    private static void appendRounded(double value, int places, StringBuffer sb)
    {
        double rounded = round(value, places);
        // Adds a leading zero for values under 10, so 7.5 seconds become "07.5".
        if(rounded < 10D)
        {
            sb.append("0");
        }
        sb.append(String.valueOf(rounded));
    }

    private static String[] formatPreset(GeoPoint2 value, int format)
    {
        String token[] = new String[2];
        // utm[1] fills the field labelled N and utm[0] the field labelled E. Both are cut to whole
        // numbers by the int cast.
        if(format == 5)
        {
            double[] utm = UtmTransform.toUtm(value.getLatitude(), value.getLongitude());
            token[0] = String.valueOf((int)utm[1]);
            token[1] = String.valueOf((int)utm[0]);
        }
        else
        if(format == 6)
        {
            double[] utm = Ch1903Transform.toGridFromWgs(value.getLatitude(), value.getLongitude());
            token[0] = String.valueOf((int)utm[1]);
            token[1] = String.valueOf((int)utm[0]);
        }
        else if(format == 7)
        {
            // MGRS fits in one string, so the second token stays empty.
            token[0] = UtmTransform.toMgrs(value.getLatitude(), value.getLongitude(), true, ' ');
            token[1] = "";
        }
        else
        {
            // Only formats 1 to 4 are accepted by toCoordinateString; any other number makes it
            // throw.
            token[0] = toCoordinateString(value.getLatitude(), format);
            token[1] = toCoordinateString(value.getLongitude(), format);
        }
        return token;
    }

    private static String toCoordinateString(double coord, int format)
    {
        StringBuffer sb = new StringBuffer();
        boolean negative = false;
        // The sign is removed here and put back as a leading minus, so the digit layout below
        // works on the absolute value.
        if(coord < 0.0D)
        {
            negative = true;
        }
        if(negative)
        {
            coord *= -1D;
        }
        switch(format)
        {
            default:
                throw new IllegalArgumentException("convertCoordinate2String, unsupported format " + format);

            case 3:
                // 47.203889 gives "47.2039".
                return String.valueOf(round(coord, 4));

            case 1:
                {
                // Writes degrees, then two-digit minutes, then truncated two-digit seconds. For
                // 47.203889, 0.203889 * 60 = 12.233 minutes and 0.233 * 60 = 14.0 seconds, giving
                // "471214".
                int dd = (int)coord;
                double rest = (coord - (double)dd) * 60D;
                int mm = (int)rest;
                rest = (rest - (double)mm) * 60D;
                sb.append(String.valueOf(dd));
                appendTwoDigits(mm, sb);
                appendTwoDigits((int)rest, sb);
                break;
                }

            case 2:
                {
                int dd = (int)coord;
                double rest = (coord - (double)dd) * 60D;
                sb.append(String.valueOf(dd));
                // Minutes keep four rounded decimals after the degrees. 47.202333 gives "47" +
                // "12.14" = "4712.14".
                appendRounded(rest, 4, sb);
                break;
                }

            case 4:
                {
                int dd = (int)coord;
                double rest = (coord - (double)dd) * 60D;
                int mm = (int)rest;
                rest = (rest - (double)mm) * 60D;
                sb.append(String.valueOf(dd));
                appendTwoDigits(mm, sb);
                // Works like format 1, but the seconds keep two rounded decimals, which gives the
                // "471214.0" shape that format 4 parsing reads.
                appendRounded(rest, 2, sb);
                break;
                }
        }
        if(negative)
        {
            sb.insert(0, "-");
        }
        return sb.toString();
    }

    private GeoPoint2 buildCoordinate(int format, StringBuffer errorCause)
    {
        // Starts from a point filled by copyFrom(presetCoordinate) when a preset exists, then
        // overwrites latitude and longitude. Every failure yields null and, when errorCause is
        // given, appends a numbered reason.
        GeoPoint2 p = new GeoPoint2(0.0D, 0.0D, -1F);
        if(presetCoordinate != null)
        {
            p.copyFrom(presetCoordinate);
        }
        if(latField == null || latField.t_().length() == 0)
        {
            if(errorCause != null)
            {
                errorCause.append("0152 Kein Wert eingegeben!");
            }
            p = null;
        }
        else
        if(lonField == null || lonField.t_().length() == 0)
        {
            if(errorCause != null)
            {
                errorCause.append("0152 Kein Wert eingegeben!");
            }
            p = null;
        }
        else
        if(format == 5)
        {
            try
            {
                // Northing and easting pass through Float, so they keep only float precision. The
                // zone is the choice index plus 1.
                double utmNorth = (double)Float.valueOf(getFieldText(latField)).floatValue();
                float utmEast = Float.valueOf(getFieldText(lonField)).floatValue();
                double utmZone = zoneChoice.c() + 1;
                double[] utm = UtmTransform.fromUtm(utmEast, utmNorth, (int)utmZone);
                p.setLatitude(utm[0]);
                p.setLongitude(utm[1]);                
            }
            catch(Exception e)
            {
                if(errorCause != null)
                {
                    errorCause.append("0151 Ungültige UTM Coordinate! " + e.toString());
                }
                p = null;
            }
        }
        else
        if(format == 6)
        {
            try
            {
                // Format 6 reads the raw text without getFieldText's comma handling.
                double utmNorth = (double)Float.valueOf(latField.t_()).floatValue();
                float utmEast = Float.valueOf(lonField.t_()).floatValue();
                double[] utm = Ch1903Transform.toWgsFromGrid(utmEast, utmNorth);
                p.setLatitude(utm[0]);
                p.setLongitude(utm[1]);                
            }
            catch(Exception e)
            {
                if(errorCause != null)
                {
                    errorCause.append("0151 Ungültige UTM Coordinate! " + e.toString());
                }
                p = null;
            }
        }
        else if(format == 7)
        {
            try
            {
                double[] utm = UtmTransform.parseMgrs(latField.t_());
                p.setLatitude(utm[0]);
                p.setLongitude(utm[1]);                
            }
            catch(Exception e)
            {
                if(errorCause != null)
                {
                    errorCause.append("0151 Ungültige UTM Coordinate! " + e.toString());
                }
                p = null;
            }
        }
        else
        {
            try
            {
                p.setLatitude(parseCoordinate(getFieldText(latField), format));
            }
            catch(Exception e)
            {
                if(errorCause != null)
                {
                    errorCause.append(StringUtil.format("0031 Ungültige Breite: @", new String[] {
                        getFieldText(latField)
                    }) + " " + e.toString());
                }
                // A bad latitude returns at once, so the longitude is not parsed and only one
                // reason is appended.
                return null;
            }
            try
            {
                p.setLongitude(parseCoordinate(getFieldText(lonField), format));
            }
            catch(Exception e)
            {
                if(errorCause != null)
                {
                    errorCause.append(StringUtil.format("0032 Ungültige Länge: @", new String[] {
                        lonField.t_()
                    }) + " " + e.toString());
                }
                p = null;
            }
        }
        return p;
    }

    public boolean confirm()
    {
        StringBuffer errorCause = new StringBuffer();
        // coordinate is replaced on every call. It is null after a failed parse, and it keeps a
        // parsed point even when validate returns false.
        coordinate = buildCoordinate(getFormat(), errorCause);
        boolean ret;
        if(coordinate == null)
        {
            AppLog.logDeviceError(errorCause.toString());
            ret = false;
        }
        else
        {
            ret = validate(coordinate);
        }
        return ret;
    }

    /**
     * Hook for subclasses to reject a parsed point. confirm returns its answer, while coordinate
     * keeps the point either way.
     */
    protected boolean validate(GeoPoint2 coordinate1)
    {
        return true;
    }

    public void dismiss()
    {
        // Clears the last result before the form is shown again, so getCoordinate returns null
        // until the next successful confirm.
        coordinate = null;
        GuiMaster.getDisplay().setCurrent(this);
    }
}
