package kotlinx.coroutines.test;

import kotlin.jvm.JvmField;
import kotlin.jvm.internal.DefaultConstructorMarker;

import org.jetbrains.annotations.Nullable;

import kotlinx.coroutines.internal.ThreadSafeHeap;
import kotlinx.coroutines.internal.ThreadSafeHeapNode;

/**
 * Ordered by time, then by count, so tasks due at the same time keep their count order.
 */
final class TimedRunnable implements Comparable<TimedRunnable>, Runnable, ThreadSafeHeapNode {
    private final Runnable run;
    @Nullable
    private ThreadSafeHeap<?> heap;
    private int index;
    private final long count;
    @JvmField
    public final long time;

    public TimedRunnable(@org.jetbrains.annotations.NotNull Runnable runnable, long order, long time) {
        this.run = runnable;
        this.count = order;
        this.time = time;
    }

    @Override
    @Nullable
    public ThreadSafeHeap<?> getHeap() {
        return this.heap;
    }

    @Override
    public int getIndex() {
        return this.index;
    }

    @Override
    public void run() {
        this.run.run();
    }

    @Override
    public void setIndex(int index) {
        this.index = index;
    }

    @Override
    @org.jetbrains.annotations.NotNull
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("TimedRunnable(time=");
        sb.append(this.time);
        sb.append(", run=");
        sb.append(this.run);
        sb.append(')');
        return sb.toString();
    }

    /**
     * Bits 1 and 2 of mask mark order and time as omitted; each then becomes 0.
     */
    public TimedRunnable(Runnable runnable, long order, long time, int mask, DefaultConstructorMarker marker) {
        this(runnable, (mask & 2) != 0 ? 0L : order, (mask & 4) != 0 ? 0L : time);
    }

    @Override
    public void setHeap(@Nullable ThreadSafeHeap<?> value) {
        this.heap = value;
    }

    /**
     * Equal times fall back to comparing count; 0 is returned only when both match, e.g. time 5 with count
     * 3 against time 5 with count 2 gives 1.
     */
    @Override
    public int compareTo(@org.jetbrains.annotations.NotNull TimedRunnable other) {
        long first = this.time;
        long second = other.time;
        if (first == second) {
            first = this.count;
            second = other.count;
        }
        if (first < second) {
            return -1;
        }
        return first == second ? 0 : 1;
    }
}
