/*
 * Routes an Android dialog button press to the wrapped alert's commands: positive uses entry 0 of
 * the array from Alert.a(alert), negative entry 1 and neutral entry 2. When that command's a()
 * returns 7, Alert.a(alert, true) is called first, and then the command goes to commandAction on
 * Alert.c(alert) with Alert.b(alert) as second argument. Any other button value only calls
 * Alert.a(alert, false).
 */
package unnamed;

import android.content.DialogInterface;

import javax.microedition.lcdui.Alert;

/**
 * Button listener for alert dialogs.
 */
public class AlertButtonListener implements DialogInterface.OnClickListener
{
    final Alert alert;
    

    public AlertButtonListener(Alert alert)
    {
        this.alert = alert;
    }


    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        switch(which)
        {
	    	case DialogInterface.BUTTON_NEUTRAL:
	    		if(Alert.a(alert)[2].a() == 7)
	    			Alert.a(alert, true);
	    		Alert.c(alert).commandAction(Alert.a(alert)[2], Alert.b(alert));
	    		break;
	    	case DialogInterface.BUTTON_NEGATIVE:
	    		if(Alert.a(alert)[1].a() == 7)
	    			Alert.a(alert, true);
	    		Alert.c(alert).commandAction(Alert.a(alert)[1], Alert.b(alert));
	    		break;
	    	case DialogInterface.BUTTON_POSITIVE:
	    		if(Alert.a(alert)[0].a() == 7)
	    			Alert.a(alert, true);
	    		Alert.c(alert).commandAction(Alert.a(alert)[0], Alert.b(alert));
	    		break;
	    	default:
	    		Alert.a(alert, false);
        }
	}
}
