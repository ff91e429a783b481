/*
 * Empty final implementation of TaskExecutor, installed as TaskScheduler's default inlineExecutor.
 */
package org.a.scheduler;

final class InlineTaskExecutor implements TaskExecutor {

}
