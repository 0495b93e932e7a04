package kotlinx.coroutines.n4;

import e.b3.d_2;
import e.b3.w.w;

import i.d.a.e_2;

import kotlinx.coroutines.internal.o0;
import kotlinx.coroutines.internal.p0;

/**
 * Ordered by time, then by d, so tasks due at the same time keep their d order.
 */
final class TimedRunnable implements Comparable<TimedRunnable>, Runnable, p0 {
    private final Runnable run;
    @e_2
    private o0<?> a;
    private int index;
    private final long d;
    @d_2
    public final long time;

    public TimedRunnable(@i.d.a.d_2 Runnable runnable, long order, long time) {
        this.run = runnable;
        this.d = order;
        this.time = time;
    }

    @Override
    @e_2
    public o0<?> a() {
        return this.a;
    }

    @Override
    public int d() {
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
    @i.d.a.d_2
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
    public TimedRunnable(Runnable runnable, long order, long time, int mask, w marker) {
        this(runnable, (mask & 2) != 0 ? 0L : order, (mask & 4) != 0 ? 0L : time);
    }

    @Override
    public void a(@e_2 o0<?> value) {
        this.a = value;
    }

    /**
     * Equal times fall back to comparing d; 0 is returned only when both match, e.g. time 5 with d
     * 3 against time 5 with d 2 gives 1.
     */
    @Override
    public int compareTo(@i.d.a.d_2 TimedRunnable other) {
        long first = this.time;
        long second = other.time;
        if (first == second) {
            first = this.d;
            second = other.d;
        }
        if (first < second) {
            return -1;
        }
        return first == second ? 0 : 1;
    }
}
