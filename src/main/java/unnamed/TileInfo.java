package unnamed;

/**
 * Tile naming of one map. A tile's local name is MapPrefix + column + separator + row +
 * extension, relative to the tile folder or ".pk" pack named by MapPath; the separator is the
 * character whose code TiledDelimiter gives, '/' without one (a pack needs a '/' between folder and
 * file). The map.mf key TileInfo optionally holds the URL of an online tile server with the
 * placeholders {x} (column) and {y} (row); the extension of that URL is the tiles' extension, else
 * ".jpg".
 */
public class TileInfo {
    private final String prefix;
    private final char separator;
    private final String extension;
    private final String urlTemplate;

    private TileInfo(String prefix, char separator, String extension, String urlTemplate) {
        this.prefix = prefix;
        this.separator = separator;
        this.extension = extension;
        this.urlTemplate = urlTemplate;
    }

    public static TileInfo create(MapDescriptor map, String spec) {
        MapInfo info = map.info;
        // A blank spec means the map has no online server.
        String template = spec == null || spec.trim().length() == 0 ? null : spec.trim();
        String extension = ".jpg";
        if (template != null) {
            int dot = template.lastIndexOf('.');
            // A dot counts only after the last '/' and the last placeholder. Example: a template
            // ending in "{y}.png" gives ".png"; one ending in "/{x}/{y}" keeps ".jpg".
            if (dot > template.lastIndexOf('/') && dot > template.lastIndexOf('}')) {
                extension = template.substring(dot);
            }
        }
        char separator = info.tiledDelimiter == 0 ? '/' : (char) info.tiledDelimiter;
        // A missing prefix becomes "", so names start with the column.
        return new TileInfo(info.prefix == null ? "" : info.prefix, separator, extension, template);
    }

    /**
     * The tile's local name behind the folder prefix (a '/' is put between them when the prefix
     * ends without one; a null prefix gives the bare name); withExtension false leaves the extension
     * off, for callers that add their own (".npg", ".loc").
     */
    public String buildUrl(String folder, int col, int row, boolean withExtension) {
        StringBuffer sb = new StringBuffer();
        if (folder != null) {
            sb.append(folder);
            // An empty folder gets no '/'. Example: folder "maps/a", prefix "t", separator '/',
            // col 3, row 5 give "maps/a/t3/5.jpg".
            if (folder.length() > 0 && !folder.endsWith("/")) {
                sb.append('/');
            }
        }
        sb.append(prefix).append(col).append(separator).append(row);
        if (withExtension) {
            sb.append(extension);
        }
        return sb.toString();
    }

    /** The tile's URL on the online tile server, null for a map without one. */
    public String buildUrl(int col, int row) {
        if (urlTemplate == null) {
            return null;
        }
        // Every occurrence of each placeholder is replaced. Example: ".../{x}/{y}.png" with col 3
        // and row 5 gives ".../3/5.png".
        return replace(replace(urlTemplate, "{x}", String.valueOf(col)), "{y}", String.valueOf(row));
    }

    private static String replace(String text, String placeholder, String value) {
        StringBuffer sb = new StringBuffer();
        int from = 0;
        int at;
        while ((at = text.indexOf(placeholder, from)) != -1) {
            sb.append(text.substring(from, at)).append(value);
            // The search goes on after the inserted value, so a value that contains the
            // placeholder is not replaced again.
            from = at + placeholder.length();
        }
        return sb.append(text.substring(from)).toString();
    }
}
