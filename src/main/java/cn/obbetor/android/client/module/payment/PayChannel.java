/*
 * Scene codes for the cashier API, each enum constant holding its int; fromScene turns a code back
 * into a constant by a linear search.
 */
package cn.obbetor.android.client.module.payment;

/** The pay scene sent to the cashier API as "scene". */
public enum PayChannel {
    Unknown(0), PayOrder(1), PrePay(2), PayRecharge(3), PayAnother(4);

    private final int value;

    PayChannel(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Unmatched codes fall back to Unknown: 7 gives Unknown, and so does 0, which is Unknown's own
     * value.
     */
    public static PayChannel fromScene(int scene) {
        for (PayChannel channel : values()) {
            if (channel.value == scene) {
                return channel;
            }
        }
        return Unknown;
    }
}
