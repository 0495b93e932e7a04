package cn.obbetor.android.client.order.booking;

/** The kind of a daijia order, by the channel code the server sends and takes. */
public enum OrderType {
    ServiceCall("0"),
    Single("01001"),
    Change("01002"),
    Multi("01003"),
    OneKey("01004"),
    Appointment("01005"),
    Remote("01007"),
    DriverCreate("01008"),
    GoldPrice("01009"),
    SpecialPrice("01021"),
    TimeCombo("01050"),
    SelfChoseWashCar("01051"),
    WashCarOne("01052");

    private final String code;

    OrderType(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /** The type of a channel code; unknown codes are single-driver orders. */
    public static OrderType fromCode(String code) {
        for (OrderType type : values()) {
            if (type.code.equals(code)) {
                return type;
            }
        }
        return Single;
    }
}
