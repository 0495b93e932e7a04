/*
 * Runs queued work on this handler's looper in time-bounded batches, with one FIFO queue of
 * Runnable objects and one of QueuedTask items, each drained by its own message code. Any thread
 * may enqueue, and the first item into an idle queue sets that queue's scheduled flag and posts
 * one drain message. handleMessage then runs items in order until the queue is empty, which clears
 * the flag, or until sliceMillis pass, when it reposts itself so other looper messages run between
 * batches.
 */
package cn.obbetor.android.client.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import java.util.LinkedList;
import java.util.Queue;

/**
 * Concrete class of {@link Handler} that executes many tasks before returning to the message loop once.
 *
 */
final class BatchTaskHandler extends Handler {

    private static final int MSG_DRAIN_RUNNABLES = 1;

    private static final int MSG_DRAIN_TASKS = 2;

    private final Queue<Runnable> runnableQueue;

    private final Queue<QueuedTask> taskQueue;

    /**
     * Time budget per drain message, in milliseconds. It is checked after each item, so an item is
     * never cut short and a slow one can overrun it.
     */
    private final int sliceMillis;

    /**
     * True while a runnable drain message is pending or running, so enqueueRunnable posts at most
     * one; taskScheduled does the same for taskQueue.
     */
    private boolean runnableScheduled;

    private boolean taskScheduled;

    BatchTaskHandler(final Looper looper, int sliceMillis) {
        super(looper);
        this.sliceMillis = sliceMillis;
        this.runnableQueue = new LinkedList<>();
        this.taskQueue = new LinkedList<>();
    }

    /**
     * A null token removes every message of this handler. Both queues and flags are then reset, so
     * the next enqueue posts a fresh drain.
     */
    void clearQueues() {
        removeCallbacksAndMessages(null);
        synchronized (runnableQueue) {
            runnableQueue.clear();
            runnableScheduled = false;
        }
        synchronized (taskQueue) {
            taskQueue.clear();
            taskScheduled = false;
        }
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == MSG_DRAIN_RUNNABLES) {
            try {
                Runnable runnable;
                // Example: with sliceMillis 16 and items taking 5 ms each, the check after the
                // fourth item sees 20 ms, posts a new drain message behind whatever is already
                // queued and returns.
                final long startTime = SystemClock.uptimeMillis();
                while (true) {
                    // Poll under the queue lock first; an empty result is rechecked under the lock, so an item
                    // offered between the poll and the flag reset is not left waiting with the
                    // flag still true.
                    synchronized (runnableQueue) { runnable = runnableQueue.poll(); }
                    if (runnable == null) {
                        synchronized (runnableQueue) {
                            runnable = runnableQueue.poll();
                            if (runnable == null) {
                                runnableScheduled = false;
                                break;
                            }
                        }
                    }
                    // Runs without the queue lock held, so other threads can keep enqueuing while
                    // the item runs.
                    runnable.run();
                    // If execution time surpasses threshold, stop looping.
                    if (SystemClock.uptimeMillis() - startTime >= sliceMillis) {
                        Message message = obtainMessage(MSG_DRAIN_RUNNABLES);
                        if (!sendMessage(message)) {
                            throw new IllegalArgumentException("Could not send handler message");
                        }
                        runnableScheduled = true;
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                runnableScheduled = false;
            } catch (Throwable t) {
                runnableScheduled = false;
                throw t;
            }
        } else if (msg.what == MSG_DRAIN_TASKS) {
            try {
                QueuedTask task;
                final long startTime = SystemClock.uptimeMillis();
                while (true) {
                    synchronized (taskQueue) { task = taskQueue.poll(); }
                    if (task == null) {
                        synchronized (taskQueue) {
                            task = taskQueue.poll();
                            if (task == null) {
                                taskScheduled = false;
                                break;
                            }
                        }
                    }
                    task.execute();
                    // If execution time surpasses threshold, stop looping.
                    if (SystemClock.uptimeMillis() - startTime >= sliceMillis) {
                        Message message = obtainMessage(MSG_DRAIN_TASKS);
                        if (!sendMessage(message)) {
                            throw new IllegalArgumentException("Could not send handler message");
                        }
                        taskScheduled = true;
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                taskScheduled = false;
            } catch (Throwable t) {
                taskScheduled = false;
                throw t;
            }
        } else {
            super.handleMessage(msg);
        }
    }

    /**
     * The offer and the flag test share the lock that the drain loop takes for its final empty
     * check, so a new item is either seen by that drain or posts a new message. A false return
     * from sendMessage, as when the looper is quitting, becomes an IllegalArgumentException.
     */
    void enqueueRunnable(final Runnable runnable) {
        synchronized (runnableQueue) {
            runnableQueue.offer(runnable);
            if (!runnableScheduled) {
                runnableScheduled = true;
                if (!sendMessage(obtainMessage(MSG_DRAIN_RUNNABLES))) {
                    throw new IllegalArgumentException("Could not send handler message");
                }
            }
        }
    }

    void enqueueTask(final QueuedTask task) {
        synchronized (taskQueue) {
            taskQueue.offer(task);
            if (!taskScheduled) {
                taskScheduled = true;
                if (!sendMessage(obtainMessage(MSG_DRAIN_TASKS))) {
                    throw new IllegalArgumentException("Could not send handler message");
                }
            }
        }
    }
}
