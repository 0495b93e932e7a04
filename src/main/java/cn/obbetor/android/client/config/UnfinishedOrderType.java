package cn.obbetor.android.client.config;

/** Which unfinished order the home screen card shows, by the type code of UnfinishedOrder. */
public enum UnfinishedOrderType {
    NO_UNFINISHED(0),
    DAIJIA_UNFINISHED(1),
    DAIJIA_UNPAYED(2),
    SQ_UNFINISHED(3),
    SQ_UNPAYED(4),
    PARK_UNFINISHED(5);

    private final int code;

    UnfinishedOrderType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public static UnfinishedOrderType fromType(int type) {
        for (UnfinishedOrderType t : values()) {
            if (t.code == type) {
                return t;
            }
        }
        return NO_UNFINISHED;
    }
}
