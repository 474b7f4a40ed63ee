/*
 * Runs Runnables on background threads, one queue and one thread per executor id. The static
 * arrays only exist after shutdownAll, so it must be called before any execute. Id 0 uses slot 0,
 * and other ids claim slots 1 to 9. TimerTasks go to a per-executor Timer. Other tasks are queued,
 * run in order, and the thread exits after about 4000 ms with nothing to do.
 */
package unnamed;

import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

public class TaskExecutor implements Runnable{
  /**
   * Parallel to executors; 0 marks a free slot, so id 0 can only use slot 0.
   */
  private static int[] executorIds;
  private static TaskExecutor[] executors;
  private Vector queue = new Vector();
  private Thread thread;
  private boolean active = false;
  private int pendingDelay;
  private int queuedCount;
  private int maxQueue;
  private Timer timer;
  private int executorId;

  private TaskExecutor(int maxQueue, int executorId){
    this.maxQueue = maxQueue;
    this.executorId = executorId;
  }

  /**
   * Threads are only dropped from their fields, not interrupted; timers are cancelled. New empty
   * arrays then replace the old ones, so all existing executors are forgotten.
   */
  public static void shutdownAll(){
    if(executors != null){
      for(int i=0; i<executors.length; i++){
        try{
          if(executors[i] != null){
            if(executors[i].thread != null) executors[i].thread = null;
            if(executors[i].timer != null){
              executors[i].timer.cancel();
              executors[i].timer = null;
            }
          }
        }catch(Exception ex){
          ex.printStackTrace();
        }
      }
    }
    executorIds = new int[10];
    executors = new TaskExecutor[10];
  }

  public static boolean execute(Runnable task){
    return execute(task, 0, 0, true, 100);
  }

  public static boolean execute(Runnable task, int executorId){
    return execute(task, executorId, 0, true, 100);
  }

  public static boolean execute(Runnable task, int executorId, int delay){
    return execute(task, executorId, delay, true, 100);
  }

  public static boolean execute(Runnable task, int executorId, int delay, boolean replace){
    return execute(task, executorId, delay, replace, 100);
  }

  public static boolean execute(Runnable task, int executorId, int delay, boolean replace, int maxQueue){
    TaskExecutor exec = getExecutor(executorId, maxQueue);
    return exec.enqueue(task, delay, replace);
  }


  /**
   * The first lookup is unlocked. Creation repeats the lookup while holding the executors array,
   * so two callers cannot claim a slot for the same id. maxQueue only matters when the executor is
   * first created.
   */
  public static TaskExecutor getExecutor(int executorId, int maxQueue){
    TaskExecutor exec = findOrCreateExecutor(executorId, false, maxQueue);
    if(exec == null){
      synchronized(executors){
        exec = findOrCreateExecutor(executorId, true, maxQueue);
      }
    }
    return exec;
  }

  private static TaskExecutor findOrCreateExecutor(int executorId, boolean create, int maxQueue){
    TaskExecutor executor = null;
    if(executorId != 0){
      // Without create, the scan stops at the first free slot. With create, that slot is claimed
      // and then matched in the same iteration, because its id now equals executorId.
      for(int i=1; i<executorIds.length; i++){
        if(executorIds[i] == 0){
          if(create){
            executorIds[i] = executorId;
            executors[i] = new TaskExecutor(maxQueue, executorId);
            executors[i].executorId = executorId;
          }else{
            break;
          }
        }
        if(executorIds[i] == executorId){
          executor = executors[i];
          break;
        }
      }
      if(executor == null && create) throw new RuntimeException("Max Executors reached!");
    }else{
      if(executors[0] == null && create) executors[0] = new TaskExecutor(maxQueue, 0);
      executor = executors[0];
    }
    return executor;
  }

  @Override
  public void run(){
    while(!queue.isEmpty()){
      Runnable task = null;
      synchronized(this){
        task = (Runnable)queue.firstElement();
      }
      try{
        // A newer enqueue can replace pendingDelay and wake this wait, and the loop then waits
        // again for the new delay, so each delayed enqueue restarts the wait.
        if(pendingDelay > 0){
          synchronized(this){
            while(pendingDelay != 0){
              try{
                long pd = pendingDelay;
                pendingDelay = 0;
                wait(pd);
              }catch(InterruptedException ex){
              }
            }
          }
        }
        if(task != null){
          // Task2 gets run() and then execute() on this thread.
          if(task instanceof Task2){
            Task2 tmpTask = (Task2)task;
            tmpTask.run();
            tmpTask.execute();
          }else{
            task.run();
          }
        }
      }catch(Throwable ex){
        ex.printStackTrace();
        AppLog.logErrorWithCause("EXEC1: ", ex);
      }
      synchronized(this){
        queue.removeElement(task);
        queuedCount--;

        // An empty queue waits up to 4000 ms, and enqueue's notifyAll can end the wait early. If
        // still idle, the thread clears its own reference and ends, so the next enqueue starts a
        // new one.
        if(queue.isEmpty()){
          try{
            wait(4000);
          }catch(InterruptedException ex){
          }
          if(queue.isEmpty()){
            queuedCount = 0;
            if(thread == Thread.currentThread()) thread = null;
            return;
          }
        }
      }
    }
    queuedCount = 0;
  }

  private boolean enqueue(Runnable task, int delay, boolean replace){
    boolean ret = true;
    // Timer tasks bypass the queue and its limit, so they always return true.
    if(task instanceof TimerTask){
      if(timer == null) timer = new Timer();
      timer.schedule((TimerTask)task, delay);
    }else{
      // A BackgroundTask runs once on the caller's thread and is then also queued, so it runs
      // again on the executor.
      if(task instanceof BackgroundTask) task.run();
      synchronized(this){
        // A task is rejected when the queue is full, or when replace is set and an equal task is
        // already queued (Vector.contains uses equals).
        if(queuedCount >= maxQueue || (replace && queue.contains(task))){
          ret = false;
        }
        if(ret){
          queue.addElement(task);
          queuedCount++;
          pendingDelay = delay;
        }
        notifyAll();

        // A thread is started only when work is queued and no live thread exists, even if this
        // task was rejected.
        if(queuedCount != 0 && (thread == null || !thread.isAlive())){
          thread = new Thread(this, "Executor:"+executorId);
          thread.start();
        }
      }
    }
    return ret;
  }
}
