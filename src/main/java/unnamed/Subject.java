/*
 * Keeps a duplicate-free list of observers and a changed flag. notifyObservers does nothing unless
 * setChanged ran first; it copies the list and clears the flag under the lock, then calls each
 * observer outside the lock.
 */
package unnamed;

/**
 * A mostly thread-safe implementation of Observable.
 *
 */
public class Subject {

    private boolean changed = false;
    private PointList vectorOfObservers = new PointList();

    public synchronized void addObserver(Observer argObserver) {
        if (argObserver == null) {
            throw new NullPointerException();
        }
        // Because of this check, an observer added twice is still notified only once per change.
        if (!vectorOfObservers.contains(argObserver)) {
            vectorOfObservers.addElement(argObserver);
        }
    }

    /** MyObservable.notifyObservers(Object)
     */
    public void notifyObservers(Object argObject) {
        // simple, blocking notification. does not delete nulls, etc.
        //	and only notifies if "dirty"
        Object[] arrOfLocal;
        synchronized (this) {
            if (!changed) {
                return;
            }
            arrOfLocal = vectorOfObservers.toArray();
            clearChanged();
        } // synchronized

        // Observers are called from the last added to the first.
        for (int i = arrOfLocal.length - 1; i >= 0; --i) {
            if (arrOfLocal[i] != null) {
                ((Observer) arrOfLocal[i]).update(this, argObject);
            }
        }
    }

    protected synchronized void setChanged() {
        changed = true;
    }

    protected synchronized void clearChanged() {
        changed = false;
    }
}
