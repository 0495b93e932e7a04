package cn.obbetor.android.client.data;

import java.io.Serializable;

/** The estimate's map bubble at the destination: distance and duration texts. */
public class MapBubble implements Serializable {
    public String distance;
    public String duration;
}
