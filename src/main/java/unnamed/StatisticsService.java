/*
 * Contract for the statistics singleton: session-based start and stop, enabling statistics by
 * index, lookups by mask and change listeners. StatisticsProvider implements it with mask 1 for
 * enabled statistics and 2 for all.
 */
package unnamed;

public interface StatisticsService {
	
	LevelProvider getSink();
    
    void reset();
    
    void disable(int index);
    
    void clearValues();
    
    void enable(int index);
    
    boolean isRunning();
    
    boolean start(Object value);
    
    void stop(Object value);
    
    StatisticValue getStatistic(int index);
    
    String[] getNamesByType(int mask);
    
    boolean[] getStates();
    
    Object[] getValuesByType(int mask);
    
    void addListener(ChangeListener listener);
    
}
