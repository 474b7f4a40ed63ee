package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import fendelor.apps.navBrowser.MidpRunner;

/** A task works off the UI thread and finishes on it afterwards, also when the work throws. */
@RunWith(MidpRunner.class)
public class BackgroundTaskTest {
    static class Probe extends BackgroundTask {
        final RuntimeException failure;
        Thread workThread;
        Throwable seen;
        boolean completed;

        Probe(RuntimeException failure) {
            this.failure = failure;
        }

        public void execute() {
            workThread = Thread.currentThread();
            if (failure != null) {
                throw failure;
            }
        }

        public void onComplete() {
            // Run anywhere but the main thread, this throws before completed is set, so runToEnd's
            // check fails.
            assertSame(Looper.getMainLooper().getThread(), Thread.currentThread());
            // error holds what execute threw, and null after a normal run.
            seen = error;
            completed = true;
        }
    }

    private static void runToEnd(Probe task) throws InterruptedException {
        task.start();
        task.join();
        // After join the work is done but onComplete has not run: it is posted to the main looper,
        // not called from the worker.
        assertFalse(task.completed);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(task.completed);
        assertNotSame(Looper.getMainLooper().getThread(), task.workThread);
    }

    @Test
    public void worksInBackgroundThenFinishesOnUiThread() throws Exception {
        Probe ok = new Probe(null);
        runToEnd(ok);
        assertNull(ok.seen);

        RuntimeException boom = new RuntimeException("kaputt");
        Probe failing = new Probe(boom);
        runToEnd(failing);
        assertEquals(boom, failing.seen);
    }
}
