package cn.obbetor.android.client.common;

/** The extra actions of the chat input panel, as the chat permission config names them. */
public enum ActionType {
    Picture("picture"), TakePhoto("take_photo"), Location("location");

    private final String value;

    ActionType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
