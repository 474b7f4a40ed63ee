/*
 * File task that writes the owner's navbr.info content to the target stream and then stores info
 * version 6 in the settings.
 */
package unnamed;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

class NavbrInfoFileWriter extends FileTask {

	final NavbrInfoWriter owner;

	NavbrInfoFileWriter(NavbrInfoWriter owner, String target, int readonly) {
		super(target, readonly);
		this.owner = owner;
	}

	@Override
	protected void process(InputStream reader, OutputStream target,
			Object handle) {
		try {
			OutputStreamWriter writer = new OutputStreamWriter(target);
			owner.writeInfo(writer, "\n");
			writer.flush();
			// The version is stored only after the flush succeeds, so a failed write leaves the
			// stored version unchanged.
			Settings2.getInstance().set("navbr.info version",
					Integer.toString(6));
		} catch (Throwable t) {
			// Rethrows any throwable unchanged, even though the method has no throws clause.
			throw sneakyThrow(t);
		}
	}

	/** Rethrows a checked exception without declaring it */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(
			Throwable thrown) throws T {
		throw (T) thrown;
	}

}
