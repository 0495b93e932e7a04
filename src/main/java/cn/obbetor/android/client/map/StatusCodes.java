/*
 * Order status codes grouped by thousands: creation, acceptance and arrival are 1000, 1001 and
 * 1002; trip progress is in the 2000s; cancellation and payment are in the 3000s.
 */
package cn.obbetor.android.client.map;

public abstract interface StatusCodes {
    public static final int CODE_NONE = 0;
    public static final int CODE_CREATED = 1000;

    public static final int CODE_ACCEPTED = CODE_CREATED + 1;
    public static final int CODE_ARRIVED = CODE_ACCEPTED + 1;

    public static final int CODE_STARTED = 2001;
    public static final int CODE_PAUSED = 2002;
    public static final int CODE_ENDED = 2003;

    public static final int CODE_CANCELLED = 3000;
    public static final int CODE_PAID = 3001;
}
