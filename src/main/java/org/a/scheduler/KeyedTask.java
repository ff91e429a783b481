package org.a.scheduler;

import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Base for tasks run by TaskScheduler. An empty tag or key is stored as null, so an empty key
 * never serializes anything.
 */
public abstract class KeyedTask implements Runnable {
    boolean scheduled;
    Future<?> future;
    private AtomicBoolean started = new AtomicBoolean();
    String tag;
    int delayMs;
    private long deadlineMillis;
    String key;

    public KeyedTask(String tag, int delayMs, String key) {
        if (!"".equals(tag)) {
            this.tag = tag;
        }
        if (delayMs > 0) {
            this.delayMs = delayMs;
            // The deadline is fixed at construction time. A delay of zero or less leaves both
            // delayMs and the deadline at 0.
            this.deadlineMillis = System.currentTimeMillis() + delayMs;
        }
        if (!"".equals(key)) {
            this.key = key;
        }
    }

    @Override
    public void run() {
        // The started flag makes doWork run at most once, even if run is called again.
        if (!started.getAndSet(true)) {
            try {
                TaskScheduler.currentKey.set(key);
                doWork();
            } finally {
                finish();
            }
        }
    }

    private void finish() {
        if (tag != null || key != null) {
            TaskScheduler.currentKey.set(null);
            synchronized (TaskScheduler.class) {

                TaskScheduler.pendingTasks.remove(this);
                if (key != null) {
                    // start the next waiting task with the same key
                    KeyedTask task = TaskScheduler.removeByKey(key);
                    if (task != null) {
                        if (task.delayMs != 0) {
                            // The remaining delay comes from the successor's own deadlineMillis
                            // and is floored at 0. For example, a deadline 200 ms away gives 200,
                            // and a past deadline gives 0. A zero delay stays zero.
                            task.delayMs = Math.max(0, (int) (task.deadlineMillis - System.currentTimeMillis()));
                        }
                        // This task was removed from the list above first, so isKeyRunning no
                        // longer sees it and the successor is dispatched. The class lock is
                        // reentrant, so calling enqueue here is allowed.
                        TaskScheduler.enqueue(task);
                    }
                }
            }
        }
    }


    /**
     * Implement this to do the work.
     */
    public abstract void doWork();

}
