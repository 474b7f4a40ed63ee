/*
 * Owns a fixed list of fifteen statistics and drives them from location fixes. The singleton is
 * built on the first getInstance call. Its constructor adds each statistic with its list position
 * as index, applies or writes the enabled flag stored in settings under each statistic's key, and
 * registers a SpeedLevel as the first change listener. start registers a FixCallback with
 * LocationProvider, which filters fixes and calls onFix; onFix updates every statistic and then
 * notifies the listeners. enabledCount tracks how many statistics are enabled, and the type-1
 * lookups size their arrays by it.
 */
package unnamed;

public class StatisticsProvider implements FixListener,StatisticsService {
    private static StatisticsProvider instance = null;
    private boolean running;
    private boolean fixUsable;
    private FrameListener fixCallback = null;
    private LevelProvider sink = null;
    /**
     * Change listeners, notified in the order they were added; duplicates are ignored.
     */
    private PointList listeners = null;
    private PointList statistics = null;
    /**
     * Names of all statistics, built once on first use and shared by every getNamesByType(2) call.
     */
    private String[] namesCache = null;
    /**
     * Enabled flags as they stood once settings were applied during construction; later enable or
     * disable calls do not update it.
     */
    private boolean[] initialStates = null;
    private boolean dirty = false;
    /**
     * Number of statistics whose getValue() is true; it starts at the list size because every
     * statistic is created enabled.
     */
    private int enabledCount = 0;
    private int count = 0;
    private int mode = 0;
    /**
     * Hash of the active track clearValues last saw; 0 when there is none.
     */
    private int lastHash = 0;
    private SessionHandle currentSession = null;
    private App currentHost = null;
    /**
     * Session passed to the last start call; a different non-null session triggers a reset.
     */
    private Object owner = null;
    public DistanceStatistic gpsStatistic;

    public static void init() {
    }

    private StatisticsProvider() {
        // Must come first: building the statistics loads StatisticValue, whose static initialiser
        // calls getInstance. With instance already set, that call returns this object instead of
        // constructing a second one.
        instance = this;
        StatisticSettings.getInstance().createDefaults();
        this.fixCallback = new FixCallback(this);
        this.listeners = new PointList(10);
        this.statistics = new PointList(15);
        // Each statistic takes the current count as its index, so index equals list position, 0 to
        // 14, and count ends at 15; getStatistic depends on this.
        this.statistics.add(new AltitudeStatistic(this.count));
        ++this.count;
        this.statistics.add(new ElapsedTimeValue(this.count));
        ++this.count;
        this.statistics.add(new MaxAltitudeStatistic(this.count));
        ++this.count;
        this.statistics.add(new MinAltitudeStatistic(this.count));
        ++this.count;
        this.statistics.add(new AltitudeGainStatistic(this.count));
        ++this.count;
        this.statistics.add(new AltitudeLossStatistic(this.count));
        ++this.count;
        this.statistics.add(new DistanceToGoalValue(this.count));
        ++this.count;
        this.gpsStatistic = new DistanceStatistic(this.count);
        this.statistics.add(this.gpsStatistic);
        ++this.count;
        this.statistics.add(new TourDistanceValue(this.count));
        ++this.count;
        this.statistics.add(new CaloriesStatistic(this.count, true, 80, 26, 180));
        ++this.count;
        this.statistics.add(new CurrentSpeedValue(this.count));
        ++this.count;
        this.statistics.add(new AverageSpeedValue(this.count));
        ++this.count;
        this.statistics.add(new MaxSpeedValue(this.count));
        ++this.count;
        this.statistics.add(new CurrentPaceValue(this.count));
        ++this.count;
        this.statistics.add(new AveragePaceValue(this.count));
        ++this.count;
        this.enabledCount = this.statistics.size();
        this.initialStates = new boolean[this.statistics.size()];

        for (int result = 0; result < this.statistics.size(); ++result) {
            StatisticValue value = (StatisticValue) this.statistics.get(result);
            if (value != null) {
                String enabled = null;

                try {
                    enabled = Settings2.getInstance().get(value.getKey());
                } catch (Exception ex) {
                    AppLog.logError("Statistic6: " + ex.getMessage());
                }

                // A stored "true" enables the statistic, and any other stored text disables it and
                // saves "false". A missing entry is created from the statistic's current flag.
                if (enabled != null) {
                    try {
                        if (enabled.equals("true")) {
                            this.enable(result);
                        } else {
                            this.disable(result);
                        }
                    } catch (Exception ex) {
                        AppLog.logError("Statistic7: " + ex.getMessage());
                    }
                } else {
                    try {
                        Settings2.getInstance().set(value.getKey(), String.valueOf(value.getValue()), false);
                    } catch (Exception ex) {
                        AppLog.logError("Statistic8: " + ex.getMessage());
                    }
                }

                this.initialStates[result] = value.getValue();
            }
        }

        this.sink = new SpeedLevel();
        this.addListener((ChangeListener) this.sink);
        // Runs the track check once, so the track-dependent statistics start in the right state.
        this.clearValues();
    }

    @Override
    public StatisticValue getStatistic(int index) {
        StatisticValue result = null;
        // Indices at or past count give null.
        if (index < this.count) {
            result = (StatisticValue) this.statistics.get(index);
        }

        return result;
    }

    @Override
    public Object[] getValuesByType(int type) {
        Object[] result = null;
        int i = 0;
        if (this.statistics.isEmpty()) {
            result = null;
        } else if (type == 2) {
            result = this.statistics.toArray();
        } else if (type == 1) {
            // Sized by enabledCount, so this relies on enabledCount matching the number of enabled
            // statistics exactly.
            result = new Object[this.enabledCount];
            i = 0;

            for (int holder = 0; holder < this.statistics.size(); ++holder) {
                StatisticValue value = (StatisticValue) this.statistics.get(holder);
                if (value.getValue()) {
                    result[i] = this.statistics.get(holder);
                    ++i;
                }
            }
        }

        return result;
    }

    @Override
    public String[] getNamesByType(int type) {
        String[] result = null;
        int i = 0;
        if (this.statistics.isEmpty()) {
            result = null;
        } else {
            if (this.namesCache == null) {
                this.namesCache = new String[this.statistics.size()];

                for (int r = 0; r < this.statistics.size(); ++r) {
                    StatisticValue v = (StatisticValue) this.statistics.get(r);
                    this.namesCache[r] = v.getKey();
                }
            }

            if (type == 2) {
                // The cached array itself is returned, not a copy.
                result = this.namesCache;
            } else if (type == 1) {
                result = new String[this.enabledCount];
                int next = 0;

                for (i = 0; i < this.statistics.size(); ++i) {
                    StatisticValue v = (StatisticValue) this.statistics.get(i);
                    if (v.getValue()) {
                        result[next] = this.namesCache[i];
                        ++next;
                    }
                }
            }
        }

        return result;
    }

    @Override
    public boolean[] getStates() {
        return this.initialStates;
    }

    public static StatisticsService getInstance() {
        if (instance == null) {
            // The constructor assigns instance itself, so the new object is not stored here.
            synchronized (StatisticsProvider.class) {
                if (instance == null) {
                    new StatisticsProvider();
                }
            }
        }

        return instance;
    }

    @Override
    public boolean start(Object session) {
        boolean enabled = true;
        AppLog.writeLine("INFO: StatisticProvider started!");
        this.mode = 0;

        try {
            // A null session or the current owner keeps the values built up so far; a new session
            // resets them.
            if (session != null && session != this.owner) {
                this.reset();
            }

            this.running = true;
            LocationProvider.getInstance().addFrameListener(this.fixCallback);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Set even if registering the callback threw.
        this.owner = session;
        // True only when the distance statistic's float value is positive.
        if (this.gpsStatistic != null && this.gpsStatistic.getFloatValue() > 0.0D) {
            enabled = true;
        } else {
            enabled = false;
        }

        return enabled;
    }

    @Override
    public void stop(Object session) {
        try {
            // Only the owning session clears owner, but any call stops updates and removes the
            // callback.
            if (session != null && session == this.owner) {
                this.owner = null;
            }

            this.running = false;
            LocationProvider.getInstance().removeFrameListener(this.fixCallback);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    @Override
    public void addListener(ChangeListener listener) {
        if (!this.listeners.contains(listener)) {
            this.listeners.add(listener);
        }

    }

    @Override
    public void enable(int index) {
        this.setEnabled(index, true, false);
    }

    /**
     * With restore set, the statistic is enabled only if settings hold "true"; with save set, the
     * new state is written. The count changes only when setValue reports a real change, and never
     * goes past the list size.
     */
    public void setEnabled(int index, boolean save, boolean restore) {
        try {
            StatisticValue result = (StatisticValue) this.statistics.get(index);
            if (restore) {
                String enabled = Settings2.getInstance().get(result.getKey());
                if (enabled == null || enabled.equals("false")) {
                    return;
                }
            }

            if (result.setValue(true) && this.enabledCount < this.statistics.size()) {
                ++this.enabledCount;
                if (save) {
                    Settings2.getInstance().set(result.getKey(), "true");
                }
            }
        } catch (Exception ex) {
            AppLog.logError("Statistic1: " + ex.getMessage());
        }

    }

    @Override
    public void disable(int index) {
        this.setDisabled(index, true, false);
    }

    /**
     * Mirror of setEnabled: restore needs a stored "false", and the count never drops below zero.
     */
    public void setDisabled(int index, boolean save, boolean restore) {
        try {
            StatisticValue result = (StatisticValue) this.statistics.get(index);
            if (restore) {
                String enabled = Settings2.getInstance().get(result.getKey());
                if (enabled == null || enabled.equals("true")) {
                    return;
                }
            }

            if (result.setValue(false) && this.enabledCount > 0) {
                --this.enabledCount;
                if (save) {
                    Settings2.getInstance().set(result.getKey(), "false");
                }
            }
        } catch (Exception ex) {
            AppLog.logError("Statistic2: " + ex.getMessage());
        }

    }

    @Override
    public void onFix(LocationFix fix) {
        int i = 0;
        // A null fix counts as usable and is passed to every update. A non-null fix needs a
        // quality level above 1; otherwise nothing changes.
        this.fixUsable = fix == null || fix.getQualityLevel() > 1;
        if (this.fixUsable) {
            for (i = 0; i < this.statistics.size(); ++i) {
                StatisticValue s = (StatisticValue) this.statistics.get(i);
                s.update(fix);
            }

            this.dirty = true;
            this.notifyListeners();
        }

    }

    @Override
    public LevelProvider getSink() {
        return this.sink;
    }

    @Override
    public void reset() {
        for (int index = 0; index < this.statistics.size(); ++index) {
            StatisticValue value = (StatisticValue) this.statistics.get(index);
            value.reset();
        }

        this.dirty = true;
        this.mode = 2;
    }

    @Override
    public void clearValues() {
        if (AppHolder.getApp() != null) {
            Track result = AppHolder.getApp().getRouteManager().getActiveTrack();
            if (result != null) {
                // With an active track, the two track statistics are enabled only if settings
                // allow it; without one they are disabled. Neither change is saved.
                this.setEnabled(DistanceToGoalValue.key, false, true);
                this.setEnabled(TourDistanceValue.key, false, true);
            } else {
                this.setDisabled(DistanceToGoalValue.key, false, false);
                this.setDisabled(TourDistanceValue.key, false, false);
            }

            // a different track resets all statistics
            if (result != null) {
                // Switching to another track changes the hash, so every statistic is reset and an
                // onFix(null) pass pushes null through each update and notifies the listeners.
                int hash = result.hashCode();
                if (hash != this.lastHash) {
                    this.lastHash = hash;
                    this.reset();
                    this.onFix((LocationFix) null);
                }
            } else if (!this.running) {
                // Without a track and while stopped, values are reset and lastHash is cleared, so
                // a track seen later triggers a reset too.
                this.reset();
                this.lastHash = 0;
            }
        }

    }

    @Override
    public boolean isRunning() {
        return this.running;
    }

    private void notifyListeners() {
        for (int index = 0; index < this.listeners.size(); ++index) {
            ChangeListener target = (ChangeListener) this.listeners.get(index);
            target.onChanged();
        }

    }
}
