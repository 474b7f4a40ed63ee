package unnamed;

/**
 * Abstrakter Handler für Tasten- und Zustandsereignisse. Ein Timeout-Timer schaltet den Zustand verzögert ein,
 * ein Wiederholungs-Timer prüft periodisch, ob der Handler aktiviert werden soll.
 */
public abstract class TimedPressHandler {
    private long lastTimeMillis;
    private boolean active, wasActive;
    private TimeoutTimer timeoutTimer;
    private RepeatTimer repeatTimer;
    private int savedState;
    private boolean initial;
    private int lastKey;

    public TimedPressHandler() {
        // The timeout is started here, so the handler turns itself on after the delay unless a
        // press stops it first.
        this.timeoutTimer = new TimeoutTimer(this, 16);
        this.repeatTimer = new RepeatTimer(this);
        this.savedState = -1;
        this.initial = true;
        this.lastKey = -1;
        // start the timeout.
        startTimer(this.timeoutTimer);
    }

    // einen Timer starten
    protected abstract void startTimer(InputListener ae);

    // einen Timer stoppen
    protected abstract void stopTimer(InputListener ae);

    // Zustand setzen
    protected abstract void setRunning(boolean aB, boolean aB1);

    // Code um zu testen ob running oder nicht
    protected abstract boolean isRunning();

    // handler erfragt ob repeat enabled ist oder nicht.
    protected abstract boolean isRepeatable();

    // handler erfragt ob activation enabled ist oder nicht.
    protected abstract boolean canActivate();

    // handler ist selected oder nicht.
    protected abstract boolean isPressed();

    // wird beim ersten Ereignis vom Typ 1 aufgerufen.
    protected abstract void clearPending();

    // Sichtbarkeit setzen.
    protected abstract void setVisible(boolean aB);

    // gemerkten Zustand übernehmen.
    protected abstract void setPending(boolean aB);

    // ein Ereignis senden.
    protected abstract void sendEvent(int aI);

    /**
     * Startet oder stoppt den Wiederholungs-Timer.
     * @param aB true startet den Timer, false stoppt ihn
     */
    public void setRepeating(boolean aB) {
        if (aB) {
            startTimer(this.repeatTimer);
            this.repeatTimer.start();
        } else
            stopTimer(this.repeatTimer);
    }

    // Tastendruck: Zeit merken und Timer neu setzen.
    public boolean onKeyDown(int keyCode /* ignored */, int gameAction /* ignored */) {
        press();
        return false;
    }

    // Tastenfreigabe: bei den Tasten 6, 1, 2 und 5 wird der Zustand ausgeschaltet.
    public boolean onKeyUp(int keyCode, int gameAction) {
        press();
        // Releasing keys 6, 1, 2 or 5 turns the state off at once, without any delay.
        if (keyCode == 6 || keyCode == 1 || keyCode == 2 ||
                keyCode == 5)
            changeState(false); // turn off.
        return false;
    }

    /**
     * Wird bei einer Navigationsaktion aufgerufen und schaltet den Zustand aus.
     * @param navAction ist die Action
     */
    public void onActivate(NavAction navAction) {
        commitState(false);
    }

    /**
     * Beim Verlust des Fokus wird der Wiederholungs-Timer neu gesetzt.
     */
    public void onFocusChanged(boolean b) {
        if (!b) release(); // release to default
    }

    public void onVisibilityChanged(boolean b) {
    }

    public void onTick() {
    }

    /**
     * Schaltet den Zustand aus, wenn b gesetzt ist.
     */
    public void onTrigger(boolean b) {
        if (b)
            commitState(false);
    }

    /**
     * Key Status Änderung verwendet
     *
     * @param key ist ein Indikator für den keytyp
     * @param pressed ist true wenn der key pushed ist
     * @param fix ist das zugehörige Objekt, kann null sein
     */
    public void onKeyEvent(int key, boolean pressed, LocationFix fix) {
        // For key 1 with a null fix, && binds tighter than ||, so only that combination is ignored
        // together with keys 7, 6 and 2.
        if (key == 7 || key == 6 || key == 2 ||
                key == 1 && fix == null)
            return; // don't care.
        boolean gpsActive = (key == 1 || key == 4) && pressed;

        if (key == 5)
            reset();
        else {
            if (key == 1 && this.lastKey != key)
                clearPending();
            this.lastKey = key;
            if (gpsActive != this.active) {
                // toggle state.
                if (!gpsActive)
                    this.savedState = isRunning() ? 1 : 0;
                this.active = gpsActive;
                if (gpsActive) {
                    // now active, see if we need to resume. (must look at old state)
                    if (this.savedState != 0)
                        // change state, but use the delay; will wake up the timer
                        updateWithDelay(this.initial ? 0 : 16, true);
                    this.savedState = -1;
                }
            }
            // key is now up, stop this state.
            if (!gpsActive)
                updateWithDelay(0, false);
            if (fix != null)
                setVisible(!(fix != null && fix.getFixState() == 0x20000));
        }
    }

    /**
     * Leitet den Wert an sendEvent weiter.
     *
     * @param events ist der zu sendende Wert
     */
    public void startDelayed(int events) {
        sendEvent(events);
    }

    /**
     * Setzt den Zustand sofort.
     */
    private void commitState(boolean b) {
        applyState(b, false);
    }

    /**
     * Setzt den Zustand sofort, ohne den Timeout-Timer zu verwenden.
     *
     * @param handled ist der neue Zustand
     */
    void applyState(boolean handled, boolean immediate) {
        // Turning on clears lastTimeMillis, so the next delayed turn-on finds its delay already
        // over and commits at once.
        if (handled)
            // ensure that the next delayed change commits at once.
            this.lastTimeMillis = 0L;
        this.initial = false; // no longer initial.
        setRunning(handled, true);
    }

    /**
     * Ändert den Zustand sofort.
     */
    public void changeState(boolean state) {
        applyState(state, true);
    }

    /**
     * returnt true, wenn der handler aktiv ist
     * @return boolean
     */
    public boolean isActive() {
        return isRunning();
    }

    /**
     * Merkt die Zeit des Drucks, stoppt den Timeout-Timer und startet den Wiederholungs-Timer.
     */
    private void press() {
        this.lastTimeMillis = System.currentTimeMillis();
        this.timeoutTimer.stop();
        this.repeatTimer.start();
    }

    /**
     * Setzt den Zustand zurück.
     */
    private void reset() {
        this.lastTimeMillis = 0L;
        this.savedState = -1;
        this.repeatTimer.start();
        this.active = false;
        this.initial = true;
        this.lastKey = -1;
    }

    /**
     * Startet den Wiederholungs-Timer mit der Verzögerung 32 neu.
     */
    private void release() {
        this.repeatTimer.setDelay(32);
        this.repeatTimer.start();
    }

    private void updateWithDelay(int aDelay, boolean handled) {
        if (!handled) {
            if (this.isRunning())
                this.wasActive = this.isPressed();
        } else
            setPending(this.wasActive);
        // if state changed
        if (this.isRunning() != handled) {
            // we need to change state, possibly with a delay.
            int ms = aDelay * 1000;
            if (handled && ms > 0) { // if on and a delay
                // see how long we've been gone
                long time = System.currentTimeMillis() - this.lastTimeMillis;
                if (time > ms)
                    // delay is over, just commit.
                    applyState(handled, true);
                else { // setup time-out
                    // The remaining time is rounded up to whole seconds, plus one. Example: 4500
                    // ms left gives 5.
                    int secondsToTimeout = (int) (ms - time) / 1000 + 1;
                    // see if timeout running...
                    if (!this.timeoutTimer.isScheduled()) {
                        // stop it,
                        this.timeoutTimer.stop();
                        // and set time to determine remaining
                        this.timeoutTimer.setDelay(secondsToTimeout);
                        this.timeoutTimer.start();
                    }
                }
            } else // turning off, or on without delay
                applyState(handled, true);
        }
    }
}
