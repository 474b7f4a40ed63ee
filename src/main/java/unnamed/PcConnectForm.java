/*
 * Screen that runs an FTP server so a PC on the same WLAN can exchange files with the phone. start
 * builds the info text and address field, shows the form, starts the server and keeps the
 * backlight on; the server callback fills in the address later. stop runs from the back command or
 * the network alert. It restores the backlight, returns to the main canvas and stops the server.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

class PcConnectForm extends Form implements CommandListener{

	private static final Segment backCommand=GuiMaster.backCommand;
	static int port=1521;

	private StringItem infoItem;
	TextField addressField;
	/**
	 * Set only in startServer; stopServer dereferences it, so stop must come after a successful
	 * start.
	 */
	private FtpServer2 server;
	
	private PcConnectForm self=this;
	
	public PcConnectForm(){
		super("PC Verbindung");
		setTicker(null);
		a(backCommand);
		setCommandListener(this);
	}

	public void start(){

		// info
		infoItem=new StringItem(null,"Der Datenabgleich funktioniert nur, wenn dein PC und dein Handy über ein Wlan miteinander verbunden sind.\nDu kannst nun auf dein Handy über FTP unter folgender Adresse zugreifen:");
		a(infoItem);

		// link
		addressField=new TextField(null,"-",100,0);
		a(addressField);
		
		// spacer
		a(new IntPair(10,10));
		
		// info
		a("\nHinweis: Die Applikation muss im Vordergrund bleiben, sonst trennt das Telefon die Verbindung. (Automat. Bildschirm Abschalten ist daher deaktiviert)");
		

		// show form
		GuiMaster.getDisplay().setCurrent(this);

		try{
			// The form is already on screen, so if the server fails to start, the failure is
			// logged and the form stays visible.
			startServer();
		}catch(Exception e){
			AppLog.logFailure("Start FTP-Server fehlgeschlagen!",e);
		}
		
		// keep backlight on
		GuiMaster.instance.backLightOn();
	}
	
	public void stop(){
		setTicker(null);
		
		// re-enable backlight
		GuiMaster.instance.restoreBackLight();

		GuiMaster.getDisplay().setCurrent(GuiMaster.getInstance().canvas);

		stopServer();
	}

	private void startServer()throws IOException,LocalizedException{
		// The progress ticker stays until ServerAddressUpdater clears it.
		setTicker(new Label("Starte Server..."));
		server=new FtpServerCallback(this);
		// Server on the static port, given text loaded from the host and an empty string, with
		// compression and encryption switched on.
		FtpServer ftp=new FtpServer(port,FileSyncMenuItem.host.loadText("app"),"");
		ftp.compression=true;
		ftp.encryption=true;
		
		server.start(ftp);
	}
	
	private void stopServer(){
		server.stop();
	}
	
	@Override
	public void commandAction(Segment c, ScreenItem s){
		try{
			if(c==backCommand){
				stop();
			}
		} catch (Exception e) {
			AppLog.logFailure("Stoppen fehgeschlagen!",e);
		}
	}
}
