package cn.obbetor.android.client.config;

/** What a server-sent dialog button does, as named in its "action" field. */
public enum ActionType {
    Exit("exit"), Close("close"), NoPop("no_pop");

    private final String value;

    ActionType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
