package unnamed;

/** Simple lock remembering its owner
 */
public final class LoadingLock {

    /**
     * Owner is compared by identity, so release only works with the very same object passed to
     * acquire.
     */
    public Object owner = null;

    /** try to acquire lock, no waiting */
    public boolean tryAcquire(Object threadId) {
        synchronized (this) {
            if (owner == null) {
                owner = threadId;
                return true;
            } else {
                return false;
            }
        }
    }

    /** acquire lock, will wait some time if necessary, then take it anyway */
    public void acquire(Object threadId) {
        synchronized (this) {
            if (owner != threadId) {
                int trys = 40;
                // This waits at most about 40 x 100 ms = 4 s, then takes the lock from the old
                // owner even if it still holds it.
                while (owner != null && trys-- > 0) {
                    try {
                        // An interrupt is swallowed and counts as one used wait.
                        wait(100);
                    } catch (InterruptedException ie) {
                    }
                }
                // When the loop ends by running out of tries, trys has become -1, so the error is
                // logged.
                if (trys <= 0) {
                    AppLog.logError("LoadingLock sync. Error!");
                }
                owner = threadId;
            }
        }
    }

    public void release(Object threadId) {
        synchronized (this) {
            // A release by a non-owner is silently ignored.
            if (owner == threadId) {
                owner = null;
                notify();
            }
        }
    }

}
