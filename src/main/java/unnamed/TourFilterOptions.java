/*
 * Holds the fixed option lists for a tour filter: German display labels with parallel int values,
 * category names with their icon file names, and lookups from a category index to its name or
 * icon. Each label array matches its value array entry by entry, so a chosen list position maps
 * directly to the stored value.
 */
package unnamed;

public class TourFilterOptions
{
    public static final String[] startPointLabels = {
            "Aktuelle Karten-Position","Aktuelle GPS-Position","Tourenname","Ortsname" };

    /**
     * Reuses the first three start choices and leaves out the fourth.
     */
    public static final String[] defaultStartLabels =
      {
      startPointLabels[0],startPointLabels[1],startPointLabels[2]
      };

    public static final String[] difficultyLabels = {"egal", "leicht", "mittel", "schwer" };
    public static final int[] difficultyValues = { 0, 1, 2, 3 };
    public static final String[] distanceLabels = { "egal", "5 km", "20 km", "50 km", "100 km" };
    public static final int[] distanceValues = { 0, 5, 20, 50, 100 };
    public static final String[] durationLabels = {"egal", "bis 1h", "bis 2h", "bis 4h", "mehr als 4h" };
    /**
     * Values are hours. The last one, 1000, pairs with the "more than 4h" label and acts as an
     * open upper bound.
     */
    public static final int[] durationValues = { 0, 1, 2, 4, 1000 };
    public static final String[] sortLabels = {"egal", "Name","Schwierigkeit","Höhenmeter", "Erlebniswert" };
    public static final int[] sortValues = { 0, 1, 2, 3, 4 };
    /**
     * Row 0 holds names and row 1 the matching icon files; these are the first four columns of
     * allCategories.
     */
    public static final String[][] basicCategories =
            {
        new String[] { "Wandern", "Mountainbiken", "Radfahren", "Skitouren" }
            ,
            new String[] { "wandern.png", "mtb.png", "rad.png", "ski.png" }
            };

    public static final String [][] allCategories = {
            new String[] { "Wandern", "Mountainbiken", "Radfahren", "Skitouren", "Nordic Walking", "Reiten", "Rodeln", "Schneeschuh", "Snowboard", "Klettern", "Klettersteig"
            },  new String[] { "wandern.png", "mtb.png", "rad.png", "ski.png","walking.png",
                    "reiten.png",
                    "rodeln.png",
                    "sschuh.png",
                    "board.png",
                    "klettern.png",
                    "klettersteig.png"  }
                    };

    public static final int[] categoryFlags = {
      1,
      2,
      4,
      8,
      16,
      32,
      64,
      128,
      256,
      512,
      1024,
      2028 };

            /**
             * Loads the icon from row 1 at column cat. A negative index gives null, and an index
             * past the last category throws ArrayIndexOutOfBoundsException. For example, 3 loads
             * ski.png.
             */
            public static BitmapImage getCategoryIcon(int cat)
            {
                return cat >= 0 ? ImageLoader.getIcon(allCategories[1][cat]) : null;
            }

    /**
     * A negative cat gives an empty string rather than null; 1 gives Mountainbiken, and any index
     * above 10 throws.
     */
    public static String getCategoryName(int cat)
    {
        return cat >= 0 ? allCategories[0][cat] : "";
    }
}
