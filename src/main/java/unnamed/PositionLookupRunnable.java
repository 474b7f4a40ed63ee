/*
 * Follow-up lookup queued by PositionInfoTask: stores mapModel.pointIndex of the task's position
 * into the task's resultCode.
 */
package unnamed;

class PositionLookupRunnable implements Runnable {
    final PositionInfoTask task;

    PositionLookupRunnable(PositionInfoTask positionInfoTask) {
        task = positionInfoTask;
    }

    @Override
    public void run() {
        task.resultCode = task.layer.mapModel.pointIndex(task.position);
    }
}
