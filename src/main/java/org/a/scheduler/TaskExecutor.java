package org.a.scheduler;

/**
 * The executor slot TaskScheduler keeps for its current executor; nothing calls members on it.
 */
public interface TaskExecutor {
}
