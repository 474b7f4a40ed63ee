package unnamed;

// Timer, der periodisch prüft, ob der Handler aktiviert werden soll
class RepeatTimer
        extends InputListener {
    final TimedPressHandler owner;

    public RepeatTimer(TimedPressHandler owner) {
        super(16);
        this.owner = owner;
    }

    /**
     * wir können jetzt repeat behandeln.
     */
    @Override
    protected void onTick() {
        // This turns the handler on only if it is inactive, repeatable and allowed to activate. If
        // it cannot activate, the return skips the reschedule below.
        if ( !this.owner.isActive()  && this.owner.isRepeatable())
                if ( !this.owner.canActivate())
                    return;
                else
                    this.owner.applyState(true, true);
        stop();
        // The delay is put back to 16, undoing the 32 that release() sets.
        setDelay(16); // reschedule.
    }
}
