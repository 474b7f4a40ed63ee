/*
 * Implements a location search form with a name field, a directory choice and a paged result list
 * that is shown as a separate screen. runSearch queues a SearchTask on TaskExecutor and returns at
 * once. fillResults and showPreviousPage later build pages of at most 16 entries from resultSet,
 * keeping the page's entries in results and the number of leading navigation rows in pageOffset.
 * Choosing an entry parses its coordinates, which then go either to onLocationChosen or to a
 * TrackLoadTask, depending on flags. The static helpers let other classes reach private state and
 * the private methods fillResults and openLocation.
 */
package fendelor.location;

import java.util.Vector;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;

import onyx.microedition.lcdui.RichList;

import unnamed.CommandListener;
import java.util.StringTokenizer;
import unnamed.PointList;
import unnamed.ScreenItem;
import unnamed.Item;
import unnamed.IntPair;
import unnamed.Label;
import unnamed.MenuItem;
import unnamed.DeviceInfo;
import unnamed.NamedData;
import unnamed.DataResource;
import unnamed.GuiMaster;
import unnamed.GeoPoint2;
import unnamed.SearchTask;
import unnamed.CoordinateDialogListener;
import unnamed.MapListListener;
import unnamed.TrackLoadTask;
import unnamed.ItemRenderer;
import unnamed.TaskExecutor;
import unnamed.ImageLoader;
import unnamed.AppLog;
import unnamed.Segment;

public abstract class LocationSearchDialog extends Form implements CommandListener
{
    /**
     * Shared by all instances. commandAction saves locationGroup.c() here on back or hide, and
     * showCurrent and setLocations restore it, falling back to 0 when it is not below
     * locationGroup.b().
     */
    private static int lastSelectedIndex = 0; 
    
    /**
     * Bit flags tested with a bitwise AND, so they combine; for example 3 sets both. FLAG_DIRECT
     * makes openLocation call onLocationChosen at once. FLAG_SINGLE_RESULT opens a page holding
     * exactly one entry without showing the list.
     */
    public static int FLAG_DIRECT = 1;
    public static int FLAG_SINGLE_RESULT = 2;
    
    /** Aktuell geöffnetes Suchfenster (maximal 1). */
    private static LocationSearchDialog current = null;
    
    
    /** Befehl "Suche". */
    private final static Segment searchCommand = new Segment("Suche", 1, 1);
    
    /** Befehl "Nächste Seite". */
    private final static Segment nextPageCommand = new Segment("Vorblättern", 1, 1);
    
    /** Befehl "Vorherige Seite". */
    private final static Segment prevPageCommand = new Segment("Zurückblättern", 1, 1);
    
    /** Zurück-Befehl. */
    private final static Segment backCommand = GuiMaster.backCommand;
    
    /** Ergebnisliste. */
    private RichList resultList;
    
    /** Aktuelle Ergebnismenge. */
    private DataResource resultSet;
    
    /** Origin point for distance calculations. */
    private GeoPoint2 origin;
    
    /**
     * NamedData entries of the page on screen, in display order; a list row index minus pageOffset
     * indexes into it.
     */
    private Vector results = new Vector();
    
    /** Dialog-Instanz. */
    private LocationSearchDialog dialog = null;
    
    /** Liste der verfügbaren Teil-Verzeichnisse der Ortsdatenbank. */
    private PointList locations = null;
    
    /** <code>true</code> bei laufender Suche - sollen Mausklicks ignoriert werden. */
    private boolean searching = false;
    
    /** Wahlgruppe für Verzeichnis. */
    private ChoiceGroup locationGroup = null;
    
    /** Texteingabefeld. */
    private TextField nameField;
    
    /** Anzahl der Navigationseinträge vor den Treffern in der Liste. */
    private int pageOffset = 0;
    
    /** Flags for search behaviour.
     */
    private int flags;
    
    /**
     * Title given to each RichList that resetList creates.
     */
    private String listTitle;
    
    /**
     * Returns its argument, so a caller can store the result set and use it in one expression.
     */
    public static DataResource setResultSet(LocationSearchDialog dialog, DataResource resultSet)
    {
        dialog.resultSet = resultSet;
        return resultSet;
    }
    
    public static ChoiceGroup getLocationGroup(LocationSearchDialog dialog)
    {
        return dialog.locationGroup;
    }
    
    public static void callOpenLocation(LocationSearchDialog dialog, GeoPoint2 location)
    {
        dialog.openLocation(location);
    }
    
    public static void callFillResults(LocationSearchDialog dialog, boolean atTop)
    {
        dialog.fillResults(atTop);
    }
    
    public static PointList getLocations(LocationSearchDialog dialog)
    {
        return dialog.locations;
    }
    
    public static DataResource getResultSet(LocationSearchDialog dialog)
    {
        return dialog.resultSet;
    }
    
    public static RichList getResultList(LocationSearchDialog dialog)
    {
        return dialog.resultList;
    }
    
    /**
     * Returns the dialog field, which the constructor always sets to the instance itself.
     */
    public static LocationSearchDialog getDialog(LocationSearchDialog dialog)
    {
        return dialog.dialog;
    }
    
    /**
     * Adds the search command, name field, spacer, directory choice and back command, builds the
     * first result list and registers itself as the listener. It does not set current; only the
     * no-argument constructor does.
     */
    public LocationSearchDialog(int flags, String listTitle)
    {
        super("Ortsuche");
        setTicker(null);
        this.flags = flags;
        this.listTitle = listTitle;
        dialog = this;
        nameField = new TextField("Ortsname", "", 32, 1);
        a(searchCommand);
        a((Item) nameField);
        a(new IntPair(5, 5));
        locationGroup = new ChoiceGroup("Ortsverzeichnis", 1);
        a((Item) locationGroup);
        
        resetList();
        a(backCommand);
        setCommandListener(this);
    }    
    
    /**
     * Afterwards showCurrent and getCurrentList return null until another no-argument instance is
     * built.
     */
    public static void clearCurrent()
    {
        current = null;
    }
    
    /** Setzt das aktuelle Suchformular zurück.
     * @return aktuelles Suchformular oder <code>null</code>
     */
    public static LocationSearchDialog showCurrent()
    {
        // Clears the typed name and restores the saved directory. For example, if
        // locationGroup.b() gives 3 and lastSelectedIndex is 5, the index falls back to 0. The
        // selection is set only when that value is above 0.
        if (current != null)
        {
            current.nameField.setString("");
            int count = current.locationGroup.b();
            if (count <= lastSelectedIndex)
            	lastSelectedIndex = 0;

            if (count > 0)
                current.locationGroup.setSelectedIndex(lastSelectedIndex, true);
        }
        return current;
    }
    
    /** Liefert die Ergebnisliste, wenn sie mehr als einen Eintrag hat.
     * Sonst wird <code>null</code> geliefert.
     * @return Ergebnisliste
     */
    public static List getCurrentList()
    {
        List result;
        // Besides returning the list, this clears searching, so commandAction accepts list clicks
        // again.
        if (current != null && current.resultList != null && current.resultList.f() > 1)
        {
            current.searching = false;
            result = current.resultList;
        }
        else
            result = null;
        return result;
    }
    
    /** Ortslisten setzen. 
     * @param locations neuer Inhalt der Listen
     */
    public void setLocations(PointList locations)
    {
        // Each entry is a path string. A trailing '/' is dropped and the text from the last '/' on
        // is kept, slash included: "maps/de/" becomes "maps/de" and then "/de".
        this.locations = locations;
        locationGroup.s_();
        String name;
        int count = locations.size();
        for (int i = 0;i < count; i++)
        {
            name = (String)locations.elementAt(i);
            if (name.endsWith("/"))
                name = name.substring(0, name.length() - 1);
            name = name.substring(name.lastIndexOf('/'));
            locationGroup.a(name, null);        	
        }

        // Clamps the saved index to the new directory count before selecting it.
        if (locationGroup.b() <= lastSelectedIndex)
        	lastSelectedIndex = 0;
        locationGroup.setSelectedIndex(lastSelectedIndex, true);
    }
    
    /**
     * Uses flags 0, so a chosen location goes through TrackLoadTask, and it makes this instance
     * the one that showCurrent returns.
     */
    public LocationSearchDialog()
    {
        this(0, "Ortsliste");
        current = this;
    }
    
    /**
     * Set only by search(). Once it is non-null, back on the result list hides the dialog instead
     * of returning to the form.
     */
    private String pendingQuery;
    
    /** Führt die Suche aus.
     * @param query Suchanfrage
     */
    public void search(String query)
    {
        // A null query is ignored and starts nothing.
        if (query != null)
        {
            pendingQuery = query;
            runSearch(query);
        }        
    }
    
    /** Zurück von der Ergebnisliste zum Eingabefeld. */
    public void returnToList()
    {
        // Shows the form again and ends the searching state, which re-enables the non-back
        // commands.
        GuiMaster.getDisplay().a(this);
        searching = false;
    }
       
    public void setOrigin(GeoPoint2 origin)
    {
    	this.origin = origin;
    }
    
    private void resetList()
    {
        /* Alte Liste leeren und neu anlegen. */
        if (resultList != null)
        {
        	resultList.d();
        }
        // The list type depends on whether DeviceInfo.isVendor(5) is true; each new list gets this
        // dialog as listener and the back command.
        resultList = new RichList(listTitle, DeviceInfo.isVendor(5) ? 1 : 3);
        resultList.setCommandListener(this);
        resultList.setFitPolicy(1);
        resultList.a(backCommand);
    }    
    
    /**
     * The search runs asynchronously on TaskExecutor, and the ticker marks the form until then.
     */
    private void runSearch(String query)
    {
        setTicker(new Label("Suche..."));
        TaskExecutor.execute(new SearchTask(this, query));
    }
    
    /**
     * Rebuilds the page from the resultSet cursor. A "Zurückblättern" row goes at index 0 when
     * isComplete() is true, up to 16 entries are read with getPrimary while isValid() holds, and a
     * "Vorblättern" row is appended if isValid() still holds. With an origin, a distanceTo result
     * of 12345.0 gives (int)12.345, so the row reads "[12km]".
     */
    private void fillResults(boolean atTop)
    {
        pageOffset = 0;
        resetList();
        
        results.removeAllElements();
        if (atTop && resultSet.isComplete())
        {
            resultList.a(prevPageCommand);
            resultList.a(0, prevPageCommand.getText(), null);
            pageOffset++;
        }
        
        NamedData entry;
        int i = 0;
        while (resultSet.isValid())
        {   
            entry = resultSet.getPrimary();
            if (this.origin != null)
            {            	
            	int dist = (int)(this.origin.distanceTo(parseLocation(entry.getData())) / 1000.0);
            	resultList.b(new MenuItem(entry.getName(), null, "[" + dist + "km]"));
            }
            else   
            	resultList.a(entry.getName(), null);
            results.addElement(entry);
            i++;
            if (i == 16)
                break;
        }
        // Inserted at index 0 after the entries were added, so it still sits above them.
        // pageOffset was reset to 0 and only the atTop branch raises it, so here it ends at 1.
        if (!atTop && resultSet.isComplete())
        {
            resultList.a(prevPageCommand);
            resultList.a(0, prevPageCommand.getText(), null);
            if (pageOffset == 0)
                pageOffset++;
        }
        // Appended after the entries, so the row shifts no entry index and is not counted in
        // pageOffset.
        if (resultSet.isValid())
        {
            resultList.a(nextPageCommand);
            resultList.a(nextPageCommand.getText(), null);
        }

        // single point found: Autoopen
        if (results.size() == 1 && (flags & FLAG_SINGLE_RESULT) > 0)
        {
            openLocation(parseLocation(((NamedData)results.elementAt(0)).getData()));
        }
        else
        {
            // Font setting and a(0, true) happen only when resultList.f() exceeds 1; then every
            // row from 0 up to that value gets fontPlainSmall.
            int size = resultList.f();
            if (size > 1)
            {
                for (i = 0; i < size; i++)
                {
                    resultList.setFont(i, GuiMaster.fontPlainSmall);
                }
                resultList.a(0, true);
            }
            GuiMaster.getDisplay().a(resultList);
        }
    }
    
    /** Zeigt die vorige Seite der Treffer an. */
    private void showPreviousPage()
    {
        pageOffset = 0;
        resetList();
        results.removeAllElements();
        
        int i = 0;
        NamedData entry;
        while (resultSet.isComplete())
        {
            entry = resultSet.getSecondary();
            results.insertElementAt(entry, 0);
            i++;
            if (i == 16)
                break;
        }
        for (int j = 0; j < results.size(); j++)
        {
            entry = (NamedData)results.elementAt(j);            
            if (this.origin != null)
            {            	
            	int dist = (int)(this.origin.distanceTo(parseLocation(entry.getData())) / 1000.0);
            	resultList.b(new MenuItem(entry.getName(), null, "[" + dist + "km]"));
            }
            else   
            	resultList.a(entry.getName(), null);
        }
        if (resultSet.isComplete())
        {
            resultList.a(prevPageCommand);
            resultList.a(0, prevPageCommand.getText(), null);
            pageOffset++;
        }
        if (resultSet.isValid())
        {
            resultList.a(nextPageCommand);
            resultList.a(nextPageCommand.getText(), null);
        }
        if (resultList.f() > 1)
            resultList.a(0, true);
        GuiMaster.getDisplay().a(resultList);
    }
    
    /**
     * Shows the result list with a ticker or with a single hourglass row, depending on vendor. It
     * then sets searching, so commandAction handles only back until searching is cleared.
     */
    public void showSearching()
    {
        if (DeviceInfo.isVendor(5))
            resultList.setTicker(new Label("Ortsuche"));
        else
        {
            resultList.d();
            resultList.a("Warten...", ImageLoader.getImage("hourglass.png"));
        }
        GuiMaster.getDisplay().a(resultList);
        this.searching = true;
        pageOffset = 0;
    }    
    
    /**
     * Decodes the bytes with the platform default charset and splits them on '(', ';' and ')'. For
     * example, "(48.1;11.5)" yields lat 48.1 and lon 11.5. A missing or unparsable part stays -1
     * and is logged, but a point is still returned.
     */
    private GeoPoint2 parseLocation(byte[] data)
    {
        String location = new String(data);
        StringTokenizer slasher = new StringTokenizer(location, "(;)");
        double lat = -1;
        double lon = -1;
        try
        {
            if ( slasher.hasMoreTokens())
                lat = Double.parseDouble(slasher.nextToken());
            
            
            if ( slasher.hasMoreTokens())
                lon = Double.parseDouble(slasher.nextToken());
            
        }
        catch(Exception x)
        {
            AppLog.logError("Location DB Error " + x);
        }
        if (lat == -1 || lon == -1)
        {
            AppLog.logError("Location DB Error");
        }
        return new GeoPoint2(lat, lon, -1.0F);
    }   
    
    
    /**
     * Acts only while h() returns null. Back is always handled; every other command is ignored
     * while searching is true.
     */
    @Override
    public void commandAction(Segment command, ScreenItem source)
    {
        try
        {
            if (h() == null)
            {
                if (command == backCommand)
                {
                    // Back on the result list returns to the form only when no query came through
                    // search(). Otherwise, and for back on the form, the directory index is saved
                    // and hide() is called.
                    if (source == resultList && pendingQuery == null)
                        returnToList();
                    else
                    {
                    	lastSelectedIndex = locationGroup.c();
                        hide();
                    }
                }
                else if (!searching)
                {
                    if (command == searchCommand)
                    {
                        // A blank or all-whitespace name opens the coordinate dialog instead of
                        // searching.
                        if (nameField.t_().trim().equals(""))
                        {
                            new CoordinateDialogListener(this, "Punkt hinzufügen", null, 0).show();
                        }
                        else
                        {
                            runSearch(nameField.t_());
                        }
                        searching = false;
                    }
                    else if (command == nextPageCommand)
                    {
                        fillResults(false);
                    }
                    else if (command == prevPageCommand)
                        showPreviousPage();
                    else if (source == resultList)
                    {
                        // Rows are matched by their text against the command labels, so tapping a
                        // navigation row pages just as the commands do.
                        int index = resultList.e();
                        // soll er auf die nächste Seite gehen?
                        if (resultList.c(index).equals(nextPageCommand.getText()))
                            fillResults(false); 
                        // soll er auf die vorige Seite gehen?
                        else if (resultList.c(index).equals(prevPageCommand.getText()))
                            showPreviousPage();
                        // sonst den gewählten Ort öffnen
                        else
                        {
                            // Removes the leading navigation row. For example, with
                            // "Zurückblättern" at row 0, row 3 maps to results index 2; a negative
                            // index is ignored.
                            index -= pageOffset;
                            if (index >= 0)
                                openLocation(parseLocation(((NamedData)results.elementAt(index)).getData()));
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
        	// Every exception is printed and logged, not rethrown.
        	e.printStackTrace();
            AppLog.logFailure("0078 Positionieren fehlgeschlagen!", e);
        }
    }
    
    /**
     * With FLAG_DIRECT the point goes to onLocationChosen with no map window and the boolean
     * result is discarded. Otherwise a MapListListener is built and a TrackLoadTask is queued on
     * TaskExecutor.
     */
    private void openLocation(GeoPoint2 location)
    {
        if ((flags & FLAG_DIRECT) != 0)
            dialog.onLocationChosen(null, location);
        else
        {
           MapListListener mapListListener = new MapListListener(this, location);
           TaskExecutor.execute(new TrackLoadTask(this, mapListListener, location));
        }
    }
    
    /** Callback when a location has been chosen.
     * @param mapWindow current map view (<code>null</code> if none)
     * @param location location point chosen by user
     * @return <code>true</code> if result could be processed
     */
    public abstract boolean onLocationChosen(ItemRenderer mapWindow, GeoPoint2 location);
    
    /** Closes the dialog.
     */
    @Override
    public abstract void hide();
    
    /** Get the current map window.
     * @return current map
     */
    public abstract ItemRenderer getMap();
}
