package fendelor.statistic.gui;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;

import unnamed.GuiMaster;
import unnamed.ChoiceChangeListener;
import unnamed.Segment;
import unnamed.CommandListener;
import unnamed.Item;
import unnamed.ImageLoader;
import unnamed.ItemStateListener;
import unnamed.PropertyUpdater;
import unnamed.StatisticSettings;
import unnamed.ScreenItem;
import unnamed.StatisticCallback;
import unnamed.StatisticsProvider;
import unnamed.StatisticsService;
import unnamed.StatisticValue;

/**
 * Formular zum setzen welche statistischen Werte ermittelt werden sollen
 */
public class StatisticProperty extends Form implements CommandListener, ItemStateListener, Runnable 
{
    /**
     * Befehl zum verlassen des Dialogs
     */
	private Segment backCommand = null;

    /**
     * Auswahlen welche statistischen Auswertungen genutzt werden
     */
	private MultiLineChoice choices = null;

    /**
     * liste mit statistischen Auswertungen
     */
	private Object[] items = null;

    /**
     * Flag ob die Werte gerade neu ermittelt werden
     */
	private boolean loading = false;

    /**
     * referenz auf das Statistic Property Objekt
     */
	private StatisticProperty self = null;

    /**
     * Referenz auf die Callback Klasse
     */
    private StatisticCallback callback = null;

    /**
     * Referenz auf die vorherige Anzeige, bei Übergabe von Daten nötigt
     * um wieder auf diese setzen zu können
     */
    private Object previous = null;
    
    /**
     * interface zum holen der statistischen Auswertungen
     */
    private StatisticsService store = null;

    // Zugriffe für die Hilfsklassen
    public static boolean isBusy(StatisticProperty property)
    {
        return property.isLoading();
    }

    public static StatisticProperty getSelf(StatisticProperty property)
    {
        return property.self;
    }

    /**
     * Konstruktor, der den Dialog anlegt
     */
    public StatisticProperty(String title, StatisticCallback callback, Object caller)
	{
		super(title);
		initForm();
		self = this;
		this.callback = callback;
		previous = caller;
        store = StatisticsProvider.getInstance();

	}

	@Override
	public void onItemStateChanged(Item item)
    {
	}

	@Override
	public void commandAction(Segment c, ScreenItem item)
	{
		if(c == backCommand)
		{
			// checked comes from getStates() in initForm. Entry i must belong to items[i], and
			// items needs at least checked.length entries.
			boolean[] checked = choices.getChecked();
			for(int i = 0;i < checked.length;i++)
			{
				if(checked[i])
					store.enable(((StatisticValue)items[i]).getIndex());
				else
					store.disable(((StatisticValue)items[i]).getIndex());
			}

            // The callback fires only after every enable/disable call, so it sees the final
            // selection.
            callback.statisticsChanged();
			loading = false;
			hide();
		}
	}

	/**
	 * setzten der Formular elemente
	 */
	private void initForm()
	{
        //erzeugt den Zurückbutton
		backCommand = new Segment("Zurück", 2, 1);
        a(backCommand);
        
        //Listener anmelden
        this.setCommandListener(this);
        this.a((ItemStateListener)this);
		
		// Values and names are fetched separately by type 2 and matched by position.
		items = StatisticsProvider.getInstance().getValuesByType(2);
		String[] data = StatisticsProvider.getInstance().getNamesByType(2);
		boolean[] states = StatisticsProvider.getInstance().getStates();
		
        //erzeugt an choice gruppe
		ChoiceGroup activityChoice = new ChoiceGroup("Aktivität", 4);
        activityChoice.a("Wandern", ImageLoader.getIcon("wandern.png"));
        activityChoice.a("Biken", ImageLoader.getIcon("rad.png"));

        //anmelden des listeners
        this.a(new ChoiceChangeListener(this));

        //auswahl übernehmen
        activityChoice.setSelectedIndex(StatisticSettings.getInstance().activity, true);

        //item an das formular anhängen
        this.a((Item)activityChoice);
		
		// data serves as both titles and values, so each label shows the name until run() replaces
		// it with the formatted value.
		choices = new MultiLineChoice(data, states, data);
		this.a((Item)choices);
	}

	/**
	 * schließt den Dialog und zeigt wieder die vorherige Anzeige
	 */
	@Override
	public void hide()
	{
        ScreenItem current = GuiMaster.getDisplay().a();

        if(current != null)
		    current.setTicker(null);

		loading = false;
		// Returns to the screen that was current when the dialog was created.
		GuiMaster.getDisplay().a(previous);
	}

	/**
	 * Führt das neu Laden der statistischen werte durch
	 */
	public void reload()
    {
        //formular anzeigen
        GuiMaster.getDisplay().a(this);

        // Only one updater thread is started per showing. loading is cleared only in hide and on
        // back, not when run finishes, so further reload calls while the form is shown just
        // redisplay it.
        if(!isLoading())
		{
			loading = true;
			new Thread(new PropertyUpdater(this)).start();
		}

    }

	/**
	 * die statistischen Auswertungen neu holen
	 */
	@Override
	public void run()
	{		
		// Labels are assigned by position. If the row count differs from items.length,
		// updateLabels leaves all of them unchanged.
		String[] data = new String[items.length];
		for(int i = 0;i < data.length;i++)
			data[i] = ((StatisticValue)items[i]).formatValue();
		
		choices.updateLabels(data);
	}

	/**
	 * Info ob gerade neue statistische Werte ermittelt werden
	 * @return gerade in der Ausgabe
	 */
    private boolean isLoading()
    {
		return loading;
	}
}
