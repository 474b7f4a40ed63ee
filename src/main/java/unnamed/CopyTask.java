/*
 * Copies one file to another path by streaming its read stream into a nested write task.
 */
package unnamed;

import java.io.InputStream;
import java.io.OutputStream;

final class CopyTask extends FileTask {
	final String targetPath;

	/**
	 * Uses the default mode 1, so execute2 reads the source file and hands its stream to process.
	 */
	CopyTask(String path, String target) {
		super(path);
		this.targetPath = target;
	}

	@Override
	protected void process(InputStream input, OutputStream output, Object data) {
		// The nested task runs in mode 3, which replaces any existing target, and it finishes
		// while the source stream is still open; the outer execute2 closes that stream afterwards.
		StreamCopyTask task = new StreamCopyTask(this, this.targetPath,
				3, input);
		task.execute2();
	}
}
