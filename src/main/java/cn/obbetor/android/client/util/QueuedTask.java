package cn.obbetor.android.client.util;

/** A unit of work that BatchTaskHandler runs on its thread in time-limited slices. */
public interface QueuedTask {
    void execute();
}
