package cn.obbetor.android.client.model.beans;

/** A statistics event that a page reports through the bridge, as JSON. */
public class TypeEvent {
    public String type;
    public String event;
    public Reserved reserved;

    public static class Reserved {
        public String id;
    }
}
