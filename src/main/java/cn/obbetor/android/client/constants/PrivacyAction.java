package cn.obbetor.android.client.constants;

/** The buttons of the privacy dialog, by the action code that the dialog reports. */
public enum PrivacyAction {
    Exit("exit"),
    Close("close");

    private final String code;

    PrivacyAction(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
