package fendelor.track;

import unnamed.TrackNameFormatter;

import fendelor.gui.FileDialog;

/**
 * Dialog zum auswählen einer Track Datei
 */
public abstract class TrackSelectDialog extends FileDialog
{
    /**
     * liste mit allen speziellen Track Datei Endungen
     */
    private static final String[] allExtensions = {".trk", ".pk", ".gpx"};

    /**
     * nur die gültigen Datei Endungen von Track Dateien
     */
    private static final String[] trackExtensions = {".trk", ".gpx"};

    /**
     * Erzeugt ein neuen Track Datei Dialog
     */
    public TrackSelectDialog(String mode)
    {
        // Files with any of allExtensions are listed, so .pk files appear next to .trk and .gpx.
        super("Track auswählen", mode, 31,
            allExtensions,
            new TrackNameFormatter());
    }

}
