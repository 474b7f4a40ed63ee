package unnamed;

// Timer, der den Handler nach Ablauf der Verzögerung einschaltet
class TimeoutTimer
        extends InputListener {
    final TimedPressHandler owner;

    public TimeoutTimer(TimedPressHandler owner, int delay) {
        super(delay);
        this.owner = owner;
    }

    /*
        Schaltet den Handler ein und stoppt den Timer.
    */
    @Override
    protected void onTick() {
        // When the timer fires, the handler is turned on unconditionally and the timer stops until
        // it is started again.
        this.owner.applyState(true, true);
        stop();
    }
}
