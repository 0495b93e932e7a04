/*
 * Maps the numeric status of a push payload to named push types, with Unknown as the fallback.
 */
package cn.obbetor.android.client.module.push;

public enum PushStatusType {

    Unknown(-1),
    MessagePrompt(0),
    OrderStateChanged(1),
    CommentOrder(2),
    DriverAcceptOrder(3),
    DriverRefuseOrder(4),
    DriverCancelOrder(5),
    DriverWaiting(6),
    CouponMessage(7),
    ActivityMessage(8),
    Feedback(9),
    Invoice(10);

    private int value;

    private PushStatusType(int value) {

        this.value = value;
    }

    public int getValue() {

        return this.value;
    }

    /**
     * Scans every constant in declaration order; a value such as 11 matches none and returns
     * Unknown, never null.
     */
    public static PushStatusType valueOf(int value) {
        for (PushStatusType type : PushStatusType.values()) {
            if (type.value == value) {
                return type;
            }
        }

        return Unknown;
    }
}
