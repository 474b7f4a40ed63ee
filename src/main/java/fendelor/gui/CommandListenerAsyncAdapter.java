/*
 * Runs commands on a background task: commandAction saves the command and screen item, then hands
 * this adapter to TaskExecutor, whose run passes them to the wrapped CommandHandler. Commands that
 * arrive while one is running are dropped, because busy stays set until run ends, even when the
 * handler throws.
 */
package fendelor.gui;

import unnamed.CommandHandler;
import unnamed.CommandListener;
import unnamed.AppLog;
import unnamed.Segment;
import unnamed.ScreenItem;
import unnamed.TaskExecutor;

public class CommandListenerAsyncAdapter implements CommandListener, Runnable
{		
	private CommandHandler worker;
	private boolean busy;
	
	private Segment command;
	private ScreenItem displayable;
	private String errorMessage;
	
	public CommandListenerAsyncAdapter(CommandHandler worker) {
		this.worker = worker;
	}
	
	@Override
	public void run() {
		if (worker != null) {
			try {	
				worker.onCommand(this, command, this.displayable);
			} catch (Exception e) {
				 AppLog.logFailure(errorMessage == null ? "Fehler" : errorMessage, e);
			} 
			this.busy = false;	
		}
	}
	
	@Override
	public void commandAction(Segment command, ScreenItem displayable) {
		if (!this.busy) {
			this.busy = true;
			this.errorMessage = null;
			this.command = command;
			this.displayable = displayable;
			TaskExecutor.execute(this);
		}
	}

}
