/*
 * A singleton that holds user and page-switch settings in public fields and keeps them in step
 * with Settings2 through the onMessage callback. On first getInstance, createDefaults registers
 * each key with a default and a definition naming this object as listener. After each registration
 * it calls onMessage for that key, so the field loads at once. onMessage reads the stored value
 * for the key and converts it. A parse failure is printed and leaves the field as it was.
 */
package unnamed;

public class StatisticSettings implements TextListener {

	public  long    pageSwitchMillis;
	public  boolean autoPageSwitch;
    public  int weight;
    public  int height;
    public  int activity;
    public  int age;
    public  boolean male;

	private static StatisticSettings instance = null;

	///////////////////////////////////////////////////////////////////////////

	public void saveActivity( int value ) {

		try {

			// Stored as text: 2 becomes "2".
			Settings2.getInstance().set( "Aktivität", value + "" );
		}
		catch( Exception e ) {

			AppLog.logErrorWithCause( "Aktivität", e );
		}
	}

	////////////////////////////////////////////////////////////////////////////

	@Override
	public void onMessage( String key ) {

		try {

			if ( key.equals( "Aktivität" ) ) {

				activity = Settings2.getInstance().getInt( "Aktivität" );

				// A negative stored activity is clamped to 0.
				if ( activity < 0 ) activity = 0;
			}
			else if ( key.equals( "Aktivierung von auto. Seitenwechsel" ) ) {

				if ( Settings2.getInstance().getBoolean( "Aktivierung von auto. Seitenwechsel" ) ) {

					autoPageSwitch = true;
				}
				else {

					autoPageSwitch = false;
				}
				
			}
			else {

				String value = Settings2.getInstance().get( key );

				if ( key.equals( "Seitenwechselgeschwindigkeit ( s )" ) ) {
				
					if ( value != null ) {
					
						// Seconds become milliseconds, so "15" gives 15000 and a missing value
						// falls back to 15000. The registered default "0" gives 0, and
						// StatisticView then never auto-advances.
						pageSwitchMillis = 1000L * Long.parseLong( value );
					}
					else {

						pageSwitchMillis = 15000;
					}
				}
				else if ( key.equals( "Körpergewicht ( kg )" ) ) {
					
					// parseInt throws on null or non-numeric text, and the catch below then keeps
					// the previous value.
					weight = Integer.parseInt( value );
				}
				else if ( key.equals( "Körpergröße ( cm )" ) ) {
					
					height = Integer.parseInt( value );
				}
				else if ( key.equals( "Alter ( J )" ) ) {

					age = Integer.parseInt( value );
				}
				else if ( key.equals( "Geschlecht" ) ) {
					
					// Only the exact text "Mann" sets male; every other option sets false.
					if ( value.equals( "Mann" ) ) {
						
						male = true;
					}
					else {
						
						male = false;
					}
				}
				
			}
		}
		catch( Exception e ) {

			e.printStackTrace();
		}
	}

	//////////////////////////////////////////////////////////////////////////////

	public static StatisticSettings getInstance() {

		if ( instance == null ) {
			// Creation and createDefaults both run inside the class lock, so getInstance registers
			// the defaults once.
			synchronized( StatisticSettings.class ) {
				if ( instance == null ) {
					instance = new StatisticSettings();
					instance.createDefaults();

				}
			}
		}

		return( instance );
	}

	//////////////////////////////////////////////////////////////////////////////

	public void createDefaults() {

		try {

			TrackFilter intFilter = new TrackFilter( 1, 100000, false );
			SettingOptions genderFilter = new SettingOptions();
			String[] array = { "Mann", "Frau" };
			genderFilter = new SettingOptions( array );
			
			// Each register is followed by onMessage for the same key; every field depends only on
			// its own key, so the order of keys does not matter.
			Settings2.getInstance().register(
					"Seitenwechselgeschwindigkeit ( s )",
					"0",
					new SettingDefinition( 512, 3, 2,
							"Seitenwechselgeschwindigkeit ( s )",
							"Dieser Wert lägt die Schnelligkeit der Seitenwechsel für die Statistikwerte in der Cockpitansicht fest!",
							intFilter,
							this ) );

			onMessage( "Seitenwechselgeschwindigkeit ( s )" );

			Settings2.getInstance().register(
					"Aktivierung von auto. Seitenwechsel",
					"false",
					new SettingDefinition( 512, 2, 2,
							"Aktivierung von auto. Seitenwechsel",
							"Mit dieser Option können sie das automatische Wechsel der Statistikwerte aktvieren und deaktivieren!",
							SettingDefinition.defaultOptions,
							this ) );
			
			onMessage( "Aktivierung von auto. Seitenwechsel" );
			
			Settings2.getInstance().register(
					"Geschlecht",
					"Mann",
					new SettingDefinition( 512, 1, 2,
							"Geschlecht",
							"Dieser Wert beinhaltet das Geschlecht eines Benutzers.",
							genderFilter,
							this ) );
			
			onMessage( "Geschlecht" );
			
			Settings2.getInstance().register( "Körpergewicht ( kg )", 
					"75", 
					new SettingDefinition( 512, 3, 2, 
							"Körpergewicht ( kg )", 
							"Dieser Wert beinhaltet das Körpergewicht des Benutzers. Er wird für die Berechnung für die verbrauchten Kalorien benötigt!", 
							intFilter, 
							this ) );
			
			onMessage( "Körpergewicht ( kg )" );
			
			Settings2.getInstance().register( "Körpergröße ( cm )", 
					"180", 
					new SettingDefinition( 512, 3, 2, 
							"Körpergröße ( cm )", 
							"Dieser Wert beinhaltet die Körpergröße des Benutzers. Sie wird für die Berechnung für die verbrauchten Kalorien benötigt!", 
							intFilter, 
							this ) );
			
			onMessage( "Körpergröße ( cm )" );
			
			Settings2.getInstance().register( "Alter ( J )", "25", 
					new SettingDefinition( 512, 3, 2, 
							"Alter ( J )", 
							"Dieser Wert beinhaltet das Alter des Benutzers. Er wird für die Berechnung für die verbrauchten Kalorien benötigt!",
							intFilter, 
							this ) );
			
			onMessage( "Alter ( J )" );
			
			Settings2.getInstance().register( "Aktivität", "0", SettingDefinition.create( 3, this ) );
			
			onMessage( "Aktivität" );
			
		}
		catch( Exception e ) {

			// A failure at any step skips all later registrations, and those fields keep their
			// Java defaults of 0 or false.
			e.printStackTrace();
		}
	}
}
