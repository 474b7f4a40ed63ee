/*
 * Moves through the parser's dialogs: result 0 advances dialogIndex and shows the next dialog or,
 * after the last one, reports 0 with the original properties. Results 1 and 2 go straight to the
 * caller with the dialog's properties, and any other code is dropped.
 */
package unnamed;

class DialogStepListener implements ResultCallback {
	final DialogParser parser;
	final ResultCallback callback;
	final PropertyTable properties;
	
	DialogStepListener( DialogParser parent, ResultCallback parentListener, PropertyTable properties){
		this.parser = parent;
		this.callback = parentListener;
		this.properties = properties;
	}
	
	public void onResult(int result, PropertyTable properties){
		switch (result){
			case 0:
				parser.dialogIndex++;
				if (parser.dialogIndex < parser.dialogs.size()){
					parser.showDialog( this.callback, this.properties);
				} else {
					this.callback.onResult( 0, this.properties);
				}
				break;
			case 1:
				callback.onResult( 1, properties);
				break;			
			case 2:
				callback.onResult( 2, properties);
				break;
		}//switch
	}//on result
	
}
