/*
 * Queues tile coordinates for a TileGrid and loads them on a background task. Callers reserve
 * (x,y) pairs in a fixed table of slots, where -1 marks a free slot, then call scheduleLoad, which
 * sets the waiting flag and submits this object to TaskExecutor. run copies the table under the
 * lock and loads from the copy in two passes. It then clears waiting through wakeWaiters, so
 * threads blocked in waitBriefly or waitWhileBusy resume. The slots stay filled after a load; only
 * reset frees them.
 */
package unnamed;

public class ImagePreloader implements Runnable {
    private int[][] slots;
    private int[][] snapshot;
    private boolean waiting;
    public boolean running;
    /**
     * Number of threads currently inside wait on this monitor; wakeWaiters notifies only when it
     * is above zero.
     */
    private int non;
    /**
     * Full-table waits since the last reset or scheduleLoad; reserveSlot stops retrying once this
     * reaches ten.
     */
    private int retries;
    /**
     * Depth of the current retry chain in reserveSlot; above 60 the call throws.
     */
    private int spins;
    final TileGrid loader;
    /**
     * Tile that run is loading; x is set to -1 after a successful first-pass load, and
     * scheduleLoad checks the pair against the slots.
     */
    private int loadX;
    private int loadY;
    
    /**
     * Clears the loader's stopped flag and sizes both tables to imageLength pairs, all free.
     */
    public ImagePreloader(TileGrid loader, int imageLength) {
        this.loader =  loader;
        this.loader.stopped = false;
        
        this.slots = new int[imageLength][2];
        this.snapshot = new int[this.slots.length][2];
        reset();
    }
    
    public int getSize() {
    	return slots.length;
    }

    /**
     * Returns 1 when (x,y) was written into a free slot, and 0 when it was already present or no
     * slot freed up. With every slot taken it waits up to a second, releasing the lock so reset
     * can free slots, and retries by recursion. retries is not cleared on success, so after ten
     * retries since the last reset or scheduleLoad a full table waits once and returns 0.
     */
    final synchronized int reserveSlot(int x, int y) {
        if(this.spins > 60) {
        	throw new IllegalArgumentException("load timeout");
        }
        
        boolean result = true;
        int emptyIndex = -1;
        int i = 0;

        while(true) {
            if(i < this.slots.length) {
            	// Already reserved
                if(this.slots[i][0] == x && this.slots[i][1] == y) {
                    // A duplicate breaks out of the loop to the final return 0. Because the
                    // duplicate test comes before the free test, reserving (-1,-1) also lands here
                    // whenever a free slot exists.
                    result = false;
                    this.spins = 0;
                    break;
                }

                if(this.slots[i][0] == -1) {
                    // Keeps the last free index seen, so a new pair goes into the highest free
                    // slot.
                    emptyIndex = i;
                }
                
                i++;
                continue;
            }

            if(emptyIndex != -1) {
            	// Reserve slot
                this.slots[emptyIndex][0] = x;
                this.slots[emptyIndex][1] = y;
            }
            else {
                try {
                    this.wait(1000L);
                }
                catch(Exception e) {
                	// ignore
                }

                if(this.retries < 10) {
                    ++this.retries;
                    this.spins++;
                    result = this.reserveSlot(x, y) == 1;
                }
                else {
                    ++this.retries;
                    result = false;
                }
            }

            this.spins = 0;
            return result ? 1 : 0;
        }

        return 0;
    }

    /**
     * Unsynchronized scan; like reserveSlot, it treats (-1,-1) as present whenever a slot is free.
     */
    public boolean contains(int x, int y) {
        boolean result = true;
        int i = 0;
        
        while(i < this.slots.length) {
            if(this.slots[i][0] == x && this.slots[i][1] == y) {
                return result;
            }
            
            ++i;
        }

        result = false;
        return result;
    }

    public synchronized void reset() {
        for(int i = 0; i < this.slots.length; ++i) {
            this.slots[i][0] = -1;
            this.slots[i][1] = -1;
        }

        this.retries = 0;
        this.spins = 0;
    }

    /**
     * Blocks up to two seconds or until wakeWaiters, then clears waiting; an interrupt leaves
     * waiting set.
     */
    public synchronized void waitBriefly() {
    	try {
            ++this.non;
            this.wait(2000L);
            this.waiting = false;
        }
        catch(InterruptedException e) {
        	// ignore
        }
    	finally {
            --this.non;
        }
    }

    /**
     * Called at the end of run: when threads are waiting it notifies them and they clear waiting
     * themselves, and when none are it clears waiting here.
     */
    public void wakeWaiters() {
        synchronized(this) {
            if(this.non > 0) {
                this.notifyAll();
            }

            if(this.non == 0) {
                this.waiting = false;
            }

        }
    }

    /**
     * Returns at once unless a load is scheduled; otherwise waits up to ten seconds for run to
     * finish, and an interrupt returns with waiting still set.
     */
    final synchronized void waitWhileBusy() {
        if(this.waiting) {
            System.currentTimeMillis();

            try {
                ++this.non;
                this.wait(10000L);
                this.waiting = false;
            }
            catch(InterruptedException e) {
                return;
            }
            finally {
                --this.non;
            }

        }
    }

    public synchronized boolean isReady() {
        return !this.waiting;
    }

    /**
     * Raises HttpClient.cancelled when the tile run last took is no longer reserved, and clears
     * the counters so reserveSlot may retry again.
     */
    public synchronized void scheduleLoad() {
        Animation.currentTimeMillis();
        
        if(!this.contains(this.loadX, this.loadY)) {
            HttpClient.cancelled = true;
        }

        this.waiting = true;
        this.retries = 0;
        this.spins = 0;
        TaskExecutor.execute(this, 17, 0, false, 2);
    }

    @Override
    public void run() {
        this.running = true;
        
        // The copy lets callers keep reserving while loads run; pairs added after this point wait
        // for the next run.
        synchronized(this) {        	
            // Create snapshot of slots
            for(int i = 0; i < this.snapshot.length; ++i) {
                System.arraycopy(this.slots[i], 0, this.snapshot[i], 0, this.snapshot[i].length);
            }
        }

        int i = 0;

        // Load tiles from snapshot
        while(true) {
            try {
                // First pass: calls loadTile with true for each pending pair and marks the pair
                // done in the copy when a non-null tile comes back; an exception is logged and the
                // pass moves on.
                if(i < this.snapshot.length) {
                    if(this.snapshot[i][0] != -1) {
                        this.loadX = this.snapshot[i][0];
                        this.loadY = this.snapshot[i][1];
                        if(this.loader.loadTile(this.loadX, this.loadY, true) != null) {
                            this.snapshot[i][0] = -1;
                            this.loadX = -1;
                        }
                    }

                    ++i;
                    continue;
                }
            }
            catch(Exception exception) {
                AppLog.logErrorWithCause("0071 loadImage failed!", exception);
                ++i;
                continue;
            }

            // Second pass calls loadTile with false for what the first pass left pending and
            // ignores the result; it stops early when the loader's stopped flag is set or an
            // InterruptedException arrives.
            for(i = 0; i < this.snapshot.length; ++i) {
                try {
                    if(this.snapshot[i][0] != -1) {
                        this.loadX = this.snapshot[i][0];
                        this.loadY = this.snapshot[i][1];
                        if(this.loader.stopped) {
                            break;
                        }

                        this.loader.loadTile(this.loadX, this.loadY, false);
                    }
                }
                catch(Exception exception2) {
                    // An interruption stops the second pass
                    if(exception2 instanceof InterruptedException) {
                        break;
                    }
                	AppLog.logErrorWithCause("0071 loadImage failed!", exception2);
                }
            }

            // Clears stopped so the next run is not cut short, then releases any waiters.
            this.loader.stopped = false;
            this.running = false;
            this.wakeWaiters();
            return;
        }
    }
}
