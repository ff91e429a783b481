package org.a.scheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Runs KeyedTask instances on a shared static executor. Tasks with the same non-null key run one
 * at a time, and tasks with neither tag nor key are not tracked at all.
 */
public class TaskScheduler {

    /**
     * The pool size is twice the processor count, for example 8 threads on 4 cores. Being a
     * scheduled pool, it supports delayed dispatch.
     */
    public static Executor defaultExecutor = Executors.newScheduledThreadPool(Runtime.getRuntime().availableProcessors() * 2);

    private static Executor executor = TaskScheduler.defaultExecutor;

    public static final TaskExecutor inlineExecutor = new InlineTaskExecutor();

    /* TaskExecutor currently in use. */
    private static TaskExecutor currentExecutor = TaskScheduler.inlineExecutor;

    /**
     * Holds tagged or keyed tasks, both those waiting and those already scheduled. The shown
     * callers access it while holding the TaskScheduler class lock.
     */
    static final List<KeyedTask> pendingTasks = new ArrayList<KeyedTask>();
    /**
     * Key of the task running on the current thread. It is cleared in finish only for tagged or
     * keyed tasks.
     */
    static final ThreadLocal<String> currentKey = new ThreadLocal<String>();

    /**
     * A positive delay needs a ScheduledExecutorService, otherwise this throws
     * IllegalArgumentException. Returns null when the executor is a plain Executor.
     */
    private static Future<?> dispatch(Runnable r, int delayMs) {
        Future<?> future = null;
        if (delayMs > 0) {
            if (!(executor instanceof ScheduledExecutorService)) {
                throw new IllegalArgumentException("The executor set does not support scheduling");
            }
            future = ((ScheduledExecutorService) executor).schedule(r, delayMs, TimeUnit.MILLISECONDS);
        } else {
            if (executor instanceof ExecutorService) {
                future = ((ExecutorService) executor).submit(r);
            } else {
                executor.execute(r);
            }
        }
        return future;
    }

    /**
     * Executes a task at some point in the future.
     *
     * To actually do the work, override {@link KeyedTask#doWork()}.
     *
     * @param task Task to be executed.
     */
    public static synchronized void enqueue(KeyedTask task) {
        Future<?> future = null;

        // A keyed task is dispatched only when no scheduled task with that key is pending.
        // Otherwise it waits unscheduled in pendingTasks with a null future.
        if (task.key == null || !isKeyRunning(task.key)) {
            //set the task as scheduled, and schedule it for running
            task.scheduled = true;
            future = dispatch(task, task.delayMs);
        }

        if (task.tag != null || task.key != null) {
            //but still in a queue to be managed
            task.future = future;
            pendingTasks.add(task);
        }
    }

    /**
     * Returns whether a task with the given key has been scheduled for running.
     */
    private static boolean isKeyRunning(String key) {
        for (KeyedTask t : pendingTasks) {
            //test only if this Task has been scheduled for running
            if (t.scheduled && key.equals(t.key)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Removes and returns the first pending task with this key, scheduled or not, or null if there
     * is none.
     */
    static KeyedTask removeByKey(String key) {
        int s = pendingTasks.size();
        for (int i = 0; i < s; i++) {
            if (key.equals(pendingTasks.get(i).key)) {
                return pendingTasks.remove(i);
            }
        }
        return null;
    }

}
