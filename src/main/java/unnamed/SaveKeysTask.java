/*
 * File task that wraps the output in a PrintStream and stores the KeyAssign key table, reached
 * through the reload task's owner.
 */
package unnamed;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;

class SaveKeysTask extends FileTask {

	final KeyAssignReloadTask owner;
	
	SaveKeysTask(KeyAssignReloadTask owner,String path,int mode) {
		super(path,mode);
		this.owner = owner;
	}
	
	protected void process(InputStream in,OutputStream out,Object obj) {
		PrintStream pout = new PrintStream(out);
		owner.owner.keyMap.store(pout);
	}
}
