package cn.obbetor.android.base.eventbus;

public enum ThreadType {
    /** On the main thread: directly when posted there, otherwise through the main looper. */
    MAIN,
    /** On the bus's background executor. */
    BACKGROUND
}
