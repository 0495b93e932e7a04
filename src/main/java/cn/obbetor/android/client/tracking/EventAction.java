package cn.obbetor.android.client.tracking;

/** What the user did on an EventPage; the value is the code that EventReporter stores. */
public enum EventAction {
    Click("1"),
    Open("3"),
    Close("4"),
    Visit("5"),
    StayTime("6");

    private final String value;

    EventAction(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
