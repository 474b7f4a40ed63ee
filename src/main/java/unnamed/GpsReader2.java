/*
 * Turns a stream of NMEA lines into GpsFix2 objects. openReader polls readFix, which reads one
 * line from a LineReader over an input stream or from the GpsReader itself, logs it and passes it
 * to consume. Sentences are buffered as the latest GGA and RMC text and parsed at most every 200
 * ms by flushPending. parseSentence checks the checksum, seeds a new fix with the previous one
 * through copyFrom and stores it as pendingFix, which callers receive. parseBatch runs the same
 * buffer-and-parse path over an array of lines at once.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class GpsReader2 implements ProtocolHandler {

    /**
     * Counts sentences dropped for a checksum mismatch.
     */
    private int invalidCount;
    private InputStream stream;
    private GpsReader source = null;
    private LineReader lineReader = null;
    /**
     * Latest fully parsed fix; each new sentence's fix starts as a merge of it, and it is what
     * consume and parseBatch hand out.
     */
    private GpsFix2 pendingFix = null;
    /**
     * Reused split buffer; the field count is capped at its length of 16.
     */
    private String[] fields = new String[16];
    /**
     * Latest unparsed GGA text without its leading '$'; a newer GGA replaces it before it is
     * parsed, and likewise for RMC below.
     */
    private String pendingGga = null;
    private String pendingRmc = null;
    /**
     * Starts at 0, so the first flush without force always parses.
     */
    private long lastEmitTime = 0L;

    public GpsReader2() {
        try {
            Settings2.getInstance().register("blocking read", "true",
                    new SettingDefinition(8, 2, 2, "Blockierendes Lesen",
                            "Blockierendes Lesen", (String) null, Settings2.defaultListener));
        } catch (Exception ex) {
            AppLog.logErrorWithCause("", ex);
        }
    }

    @Override
    public void setReader(GpsReader reader) {
        // An open reader is read line by line directly; otherwise setStream wraps its input
        // stream.
        if (reader.isOpen()) {
            this.source = reader;
        } else {
            this.setStream(reader.getInputStream());
        }

    }

    public void setStream(InputStream stream) {
        boolean blocking = false;
        this.stream = stream;

        try {
            // If the setting cannot be read, blocking reads are used, matching the registered
            // default "true".
            blocking = Settings2.getInstance().getBoolean("blocking read");
        } catch (Exception ex) {
            AppLog.logErrorWithCause("", ex);
            blocking = true;
        }

        if (blocking) {
            this.lineReader = new LineReader(new InputStreamReader(stream), 160);
        } else {
            this.lineReader = new LineReader(new InputStreamReader(stream), stream, 160);
        }

    }

    private GpsFix2 readFix() throws IOException {
        String sentence = null;
        GpsFix2 result = null;
        if (this.lineReader != null) {
            sentence = this.lineReader.readLine();
        } else {
            // Used when no stream was set; openReader checks that one of the two sources exists.
            sentence = this.source.readLine();
        }

        if (sentence != null) {
            AppLog.writeNmeaLine(sentence);
            result = this.consume(sentence);
        }

        return result;
    }

    private void storeSentence(String sentence) {
        if (sentence != null) {
            if (sentence.startsWith("$")) {
                sentence = sentence.substring(1);
            }

            if (sentence.startsWith("GPGGA")) {
                this.pendingGga = sentence;
            } else if (sentence.startsWith("GPRMC")) {
                this.pendingRmc = sentence;
            }
        }

    }

    private void parseSentence(String line) {
        if (line.startsWith("$")) {
            line = line.substring(1);
        }

        GpsFix2 fix = null;
        if (line.startsWith("GPGGA")) {
            fix = new GgaFix();
        } else if (line.startsWith("GPRMC")) {
            fix = new RmcFix();
        }

        if (fix != null) {
            int i = 0;
            int xorResult = 0;
            char[] chars = line.toCharArray();

            // NMEA checksum: XOR of all characters before the '*'
            for (; i < chars.length && chars[i] != 42; ++i) {
                xorResult ^= chars[i];
            }

            // Sentences without '*' skip the check. The XOR is printed as two hex digits, e.g.
            // 0x0A as "0a", and compared case-insensitively with the two characters after '*'. A
            // mismatch or a checksum cut short drops the sentence and keeps pendingFix.
            if (i != chars.length) {
                String crc = Integer.toHexString(xorResult);
                if (crc.length() < 2) {
                    crc = "0" + crc;
                }
                if (line.length() < i + 1 + 2 || !crc.equalsIgnoreCase(line.substring(i + 1, i + 1 + 2))) {
                    ++this.invalidCount;
                    return;
                }
            }

            if (this.pendingFix != null) {
                // Carries over values this sentence lacks, e.g. an RMC fix parsed after a GGA
                // keeps its satellites, hdop and altitude; flags are not carried.
                fix.copyFrom(this.pendingFix);
            }

            try {
                int fieldCount = StringUtil.splitInto(line, 44, this.fields);
                if (fieldCount > this.fields.length) {
                    fieldCount = this.fields.length;
                }

                // Field 0, the type name, is skipped because the prefix test above already chose
                // the fix type.
                for (int field = 1; field < fieldCount; ++field) {
                    fix.parseField(field, this.fields[field]);
                }

                // Only a fully parsed sentence replaces pendingFix; an IllegalArgumentException,
                // including NumberFormatException, throws away the partial fix.
                fix.setValid(true);
                this.pendingFix = fix;
            } catch (IllegalArgumentException e) {
                AppLog.logInfo("Invalid GPS data: " + line, 10);
            }
        }

    }

    private void flushPending(boolean force) {
        boolean emit = false;
        long delta = 0L;
        long now = System.currentTimeMillis();
        delta = now - this.lastEmitTime;
        emit = force;
        // Without force, parsing waits until more than 200 ms have passed since the last parse, so
        // sentences that arrive faster only refresh the buffered text.
        if (!force && delta > 200L) {
            emit = true;
        }

        if (emit) {
            // GGA is parsed before RMC, so when both are buffered the RMC fix ends up as
            // pendingFix with the GGA values merged in.
            if (this.pendingGga != null) {
                this.parseSentence(this.pendingGga);
                this.pendingGga = null;
            }

            if (this.pendingRmc != null) {
                this.parseSentence(this.pendingRmc);
                this.pendingRmc = null;
            }

            this.lastEmitTime = now;
        }

    }

    public GpsFix2 parseBatch(String[] lines) {
        // Only the last GGA and the last RMC in lines are used; null entries are skipped.
        this.pendingGga = null;
        this.pendingRmc = null;

        for (int lastFix = 0; lastFix < lines.length; ++lastFix) {
            this.storeSentence(lines[lastFix]);
        }

        if (this.pendingGga != null || this.pendingRmc != null) {
            this.flushPending(true);
        }

        // A copy is returned so later parsing cannot change it. If nothing parsed in this batch,
        // it is a copy of an earlier fix, or null if none was ever parsed.
        GpsFix2 result = this.pendingFix != null ? (GpsFix2) this.pendingFix.copy() : null;
        return result;
    }

    private GpsFix2 consume(String sentence) {
        this.storeSentence(sentence);
        if (this.pendingGga != null || this.pendingRmc != null) {
            this.flushPending(false);
        }

        // Returns the current pendingFix even when nothing new was parsed, so any earlier fix
        // makes readFix non-null.
        return this.pendingFix;
    }

    @Override
    public GpsFix openReader() throws IOException, InterruptedException, LocalizedException {
        if (this.lineReader == null && this.source == null) {
            throw new LocalizedException("0081 readGpsInformation() - mReader==null");
        } else {
            // If no sentence is parsed during this call, the copy returned is of this earlier fix
            // and carries the cleared flags.
            if (this.pendingFix != null) {
                this.pendingFix.clearFlags();
            }

            int counter = 0;

            // Up to 101 reads, with a 60 ms sleep after each empty one, before giving up. readFix
            // yields null only while no line arrives or no fix has ever been parsed.
            do {
                ++counter;
                GpsFix2 fix = this.readFix();
                if (fix != null) {
                    return fix.copy();
                }

                Thread.sleep(60L);
            } while (counter <= 100);

            throw new LocalizedException("0082 readGpsInformation - too many invalid sentences! @",
                    "" + counter);
        }
    }
}
