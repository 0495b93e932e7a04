package cn.obbetor.android.client.ad.model;

/**
 * Numeric source codes for ads. fromCode turns a stored code back into a constant and uses Common
 * for any code it does not know.
 */
public enum AdSource {
    Common1(1),
    Remote(2),
    Common3(3),
    Coupon(4),
    Common5(5),
    Common(10),
    ;

    private int code;

    AdSource(int code) {
        this.code = code;
    }

    /**
     * Searches the values in order. An unknown code such as 7 gives Common, the same constant that
     * getDefault returns.
     */
    public static AdSource fromCode(int code) {
        for (AdSource s : AdSource.values()) {
            if (s.code == code) {
                return s;
            }
        }
        return AdSource.Common;
    }

    public static AdSource getDefault() {
        return AdSource.Common;
    }

    public int getCode() {
        return code;
    }
}
