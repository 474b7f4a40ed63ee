/*
 * Waits for a license to show up in the result table and then closes with the outcome. show stamps
 * the start time and lets DlgForm display the form and run its start tasks. It then either checks
 * the table at once or schedules a WaitTimerTask on the timer after pollIntervalSeconds.
 * handleResult validates a "license" hex string through LicenseManager and closes with 0 or 1, or
 * polls again when neither key is present. hide also cancels the timer.
 */
package fendelor.license.payment;

import java.util.Timer;

import unnamed.GuiMaster;
import unnamed.AppLog;
import unnamed.Label;
import unnamed.LicenseManager;
import unnamed.MessageListener;
import unnamed.MessageTask;
import unnamed.PropertyTable;
import unnamed.ResultCallback;
import unnamed.StringUtil;
import unnamed.TaskExecutor;
import unnamed.WaitTimerTask;

public class DlgFormWaitForLicense extends DlgForm implements MessageListener
{
    private Timer timer;
    private long startTime;
    private int timeoutSeconds;
    private int pollIntervalSeconds;
    private int attempts;
    private String lastError;

    public DlgFormWaitForLicense(String keyPrefix, String title, String timeoutString)
    {
        super(keyPrefix, title);
        timeoutSeconds = 30;
        pollIntervalSeconds = 5;
        attempts = 1;
        timer = new Timer();
        if(timeoutString != null && timeoutString.length() > 0)
        {
            // Null or empty text keeps the 30 second default. Text that is not an integer makes
            // parseInt throw out of the constructor.
            timeoutSeconds = Integer.parseInt(timeoutString);
        }
        setTicker(new Label("Warte auf Lizenz..."));
        a("Es kann bis zu " + timeoutSeconds + "s dauern, bis das Bezahlsytem Ihre Bestellung verarbeitet hat.");
    }

    @Override
    public void show(ResultCallback listener1, PropertyTable result1)
    {
        startTime = System.currentTimeMillis();
        super.show(listener1, result1);
        // result1 must not be null here. The check sees whatever the start tasks left in the
        // table.
        if(result1.get("license") != null)
        {
            handleResult(result1);
        }
        else
        {
            schedulePoll();
        }
    }

    @Override
    public void hide()
    {
        super.hide();
        try
        {
            // A cancelled java.util.Timer accepts no new tasks, so this instance cannot poll again
            // after hide.
            timer.cancel();
        }
        catch(Exception e)
        {
        }
    }

    @Override
    public void handleResult(PropertyTable result1)
    {
        // An "error" key wins over a "license" key and closes the form with code 1.
        if(result1.get("error") != null)
        {
            hide();
            notifyListener(1, null);
        }
        else
        if(result1.get("license") != null)
        {
            try
            {
                // The license is hex text decoded to bytes. A null from findLicense is turned into
                // an exception, so an unknown license and a decoding failure share the same log,
                // hide and code 1 path.
                if(LicenseManager.getInstance().findLicense(StringUtil.hexToBytes((String)result1.get("license"))) == null)
                {
                    throw new Exception("Ungültige Lizenz.");
                }
                hide();
                notifyListener(0, null);
            }
            catch(Exception e)
            {
                AppLog.logFailure("Fehler beim Einspielen der Lizenz!", e);
                hide();
                notifyListener(1, null);
            }
        }
        else
        {
            schedulePoll();
        }
    }

    private void schedulePoll()
    {
        WaitTimerTask t = new WaitTimerTask(this);
        // Seconds become milliseconds, so the default of 5 gives a 5000 ms delay.
        timer.schedule(t, pollIntervalSeconds * 1000);
    }

    private void dispatch(int executionMode, int message, int delayMillis)
        throws Exception
    {
        // Mode 1 posts the task to the GUI thread and rejects any delay. Mode 2 hands the task to
        // TaskExecutor without using delayMillis. Other modes do nothing.
        if(executionMode == 1)
        {
            if(delayMillis > 0)
            {
                throw new Exception("Delay not supported for executionMode==GuiThread!");
            }
            MessageTask task = new MessageTask(this, new Integer(message));
            GuiMaster.postRunnable(task);
        }
        else
        if(executionMode == 2)
        {
            MessageTask task = new MessageTask(this, new Integer(message));
            TaskExecutor.execute(task);
        }
    }

    @Override
    public void handleMessage(Object message)
    {
        try
        {
            switch(((Integer)message).intValue())
            {
                default:
                    break;

                case 3: // '\003'
                    AppLog.logDeviceError(lastError);
                    break;

                case 1: // '\001'
                    // Elapsed time is whole seconds since show, truncated. A start 12,500 ms ago
                    // gives 12, which is below the default 30, so message 1 is dispatched again.
                    int elapsed = (int)((System.currentTimeMillis() - startTime) / 1000L);
                    if(elapsed < timeoutSeconds)
                    {
                        dispatch(2, 1, pollIntervalSeconds * 1000);
                    }
                    break;
            }
        }
        catch(Exception e)
        {
            // Any failure is only stored, including a message that is not an Integer. It is logged
            // when message 3 arrives.
            lastError = e.getMessage();
        }
    }
}
