package cn.obbetor.android.client.tracking;

/** The places in the app where an ad is shown; the code is the position code that ad items carry. */
public enum AdPosition {
    C_LAUNCHER,
    C_HOME_ADS,
    C_HOME_ADS1,
    C_HOME_ADS2,
    C_HOME_ADS3,
    C_HOME_ADS4,
    C_HOME_ADS5,
    C_HOMENAV_BOTTOM,
    C_MENULEFT_BOTTOM,
    C_ORDERPROCESS_UP,
    C_POP_WINDOW;

    public String getCode() {
        return name().toLowerCase();
    }

    /** The position with this code; C_HOME_ADS for an unknown code. */
    public static AdPosition fromCode(String code) {
        for (AdPosition p : values()) {
            if (p.getCode().equalsIgnoreCase(code)) return p;
        }
        return C_HOME_ADS;
    }
}
