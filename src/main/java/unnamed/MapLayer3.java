package unnamed;

/**
 * One zoom level of an atlas (atlas.mf keys mapType&lt;k&gt; and mapName&lt;k&gt;): the level's label
 * and the name of its map, linked to the map's descriptor when the maps are resolved.
 */
public class MapLayer3 {
    public String mapType;
    public String mapName;
    /**
     * Null until the maps are resolved; mapName is matched against a map's name
     * case-insensitively.
     */
    public MapDescriptor descriptor;

    public MapLayer3(String mapType, String mapName) {
        this.mapType = mapType;
        this.mapName = mapName;
    }
}
