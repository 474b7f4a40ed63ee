/*
 * Background action that runs the chosen task by calling its process with null.
 */
package unnamed;

class KeyInfoTask extends Action {

	final KeyAssignMenu owner;
	final Processable action;
	
	KeyInfoTask(KeyAssignMenu owner, String title,Processable action) {
		super(title);
		this.owner = owner;
		this.action = action;
	}

	public void execute() {
		action.process(null);
	}
}
