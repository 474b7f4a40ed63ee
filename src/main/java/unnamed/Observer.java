package unnamed;

/**
 * Like java.util.Observer, for Subject.
 */
public interface Observer {

    /**
     * This is called outside the Subject's lock, on the notifying thread.
     */
    void update(Subject argSub, Object argObject);
}
