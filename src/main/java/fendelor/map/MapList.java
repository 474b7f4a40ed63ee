package fendelor.map;

import javax.microedition.lcdui.List;

import unnamed.CommandListener;
import unnamed.PointList;
import unnamed.ScreenItem;
import unnamed.GuiMaster;
import unnamed.GeoPoint2;
import unnamed.MapAtlas;
import unnamed.ItemRenderer;
import unnamed.ImageLoader;
import unnamed.Segment;

/** Auswahl einer Karte aus der Kartenliste. */
public abstract class MapList extends List implements CommandListener
{
    /** Befehl "Zurück". */
    private static final Segment backCommand = GuiMaster.backCommand;
    
    /** Befehl "Auswählen". */
    private static final Segment selectCommand =
        new Segment("Auswahl", 4, 2);
    
    /** Kartenliste. */
    ItemRenderer[] maps;
    
    /** Location used for filtering (can be <code>null</code>). */
    GeoPoint2 location;
    
    /** Aktuell angezeigte Karte. */
    ItemRenderer currentMap;
        
    /** Neue leere Karten-Auswahl erstellen. */
    public MapList()
    {
        // List type 19 is passed to the List constructor as given.
        super("Karte auswählen", 19);
        a(backCommand);
        a(selectCommand);
        setCommandListener(this);        
    }
    
    /**
     * @param location location used for filtering
     * @param currentMap currently visible map
     */
    public void setLocation(GeoPoint2 location, ItemRenderer currentMap)
    {
        this.currentMap = currentMap;
        this.location = location;
        // Maps from loadAll(3) are kept only if they match the location; the result may be null.
        maps = MapAtlas.filterMatching(
            MapAtlas.loadAll(3), location);
    }
    
    /**
     * @param locations list of location points
     * @param currentMap currently visible map
     */
    public void setLocationList(PointList locations, ItemRenderer currentMap)
    {
        this.currentMap = currentMap;
        // The first point of the list is used as the reference location; an empty list gives null.
        this.location = locations.size() > 0 ? (GeoPoint2)locations.elementAt(0) : null;
        maps = MapAtlas.filterByList(
            MapAtlas.loadAll(3), locations);
    }
    
    private void selectMap(int index, ItemRenderer mapWindow)
    {
        onMapSelected(index, mapWindow);
        
    }
    
    /** Called when a map has been selected.
     * @param index map list index
     * @param mapWindow map selected by the user or <code>null</code> in case of cancel
     */
    public abstract void onMapSelected(int index, ItemRenderer mapWindow); 
    
    /** Füllt die Liste mit den passenden Karten und zeigt sie an. */
    public void refresh()
    {
        if (maps != null)
        {
            /* Nur die aktuelle Karte anbieten, wenn sie passt. */
            for (int i = 0; i < maps.length; i++)
            {
                MapAtlas atlas = (MapAtlas)currentMap;
                // If the current map is among the matches and indexOfLocation returns below 2,
                // only that map is offered.
                if (atlas != null && maps[i].equals(atlas)
                    && atlas.indexOfLocation(location) < 2)
                {
                    maps = new ItemRenderer[] { currentMap };
                    break;
                }
            }
            if (maps.length > 1)
            {
                int selected = -1;
                for (int i = 0; i < maps.length; i++)
                {
                    ItemRenderer map = maps[i];
                    boolean visible = map.equals(currentMap);
                    // Network maps get a "net." prefix and 3D maps a "3d." prefix; flag 8 wins
                    // over 0x10.
                    a(
                        (map.flags & 8) != 0
                        ? ("net." + map.name)
                        : (map.flags & 0x10) != 0
                            ? ("3d." + map.name)
                            : map.name,
                            ImageLoader.getMapImage(false, true, visible));
                    if (visible)
                        selected = i;
                }
                if (selected >= 0)
                    a(selected, true);
                
                GuiMaster.getDisplay().a(this);
            }
            else if (maps.length == 1)
            {
                /* Sofort auswählen. */
                selectMap(0, maps[0]);
            }
            else
            {
                a("Keine Karten vorhanden", null);
                GuiMaster.getDisplay().a(this);
            }
        }
        else
        {
            a("Keine Karten vorhanden", null);
            GuiMaster.getDisplay().a(this);
        }
    }
    
    @Override
    public void commandAction(Segment command, ScreenItem source)
    {
        ItemRenderer selected = null;
        int index = e();
        // Only command indices 4 and 1 with a non-empty list select a map. Anything else reports a
        // cancel with index -1 and a null map.
        if (maps == null || maps.length == 0 || command.getIndex() != 4 && command.getIndex() != 1)
            selectMap(-1, null);
        else
        {
            if (index >= 0)
                selected = maps[index];
            selectMap(index, selected);
        }
    }
}
