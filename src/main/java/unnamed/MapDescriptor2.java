package unnamed;

/**
 * Map descriptor with its grid sections, read from the loader properties.
 * 
 */
public class MapDescriptor2
{
   public String name;
   public String group;
   public GridParameter[] sections;
   public int version;
   public boolean heightMap;

   public MapDescriptor2(String name, GridParameter[] sects, int version)
   {
      // The name has the form "name;group". Split into at most two parts; a name without ';'
      // depends on what StringUtil.split returns for tokens[1].
      String[] tokens = StringUtil.split(name, ';', 2);
      this.name = tokens[0];
      this.group = tokens[1];
      this.sections = sects;
      this.version = version;
   }

   /** check if roi is within bounds */
   public boolean coversArea(GeoPoint2 p1, GeoPoint2 p2)
   {
      // a map without sections never matches
      if (sections != null)
      {
         for (int i = 0; i < sections.length; i++)
         {
            GridParameter p = sections[i];
            // Both points must fall inside the same section, between its corner 0 and corner 2.
            if (p1.isWithin(p.points[0].coordinate, p.points[2].coordinate)
                  && p2.isWithin(p.points[0].coordinate, p.points[2].coordinate))
               return true;
         }
      }
      return false;
   }
}
