/*
 * File task that reads the properties stream straight into the owning KeyAssign's key table.
 */
package unnamed;

import java.io.InputStream;
import java.io.OutputStream;

class LoadKeysTask extends FileTask {

	final KeyAssign owner;
	
	LoadKeysTask(KeyAssign owner,String path,int mode) {
		super(path,mode);
		this.owner = owner;
	}
	
	protected void process(InputStream in,OutputStream out,Object obj) {
		owner.keyMap.load(in);
	}
}
