package cn.obbetor.android.client.model.beans;

import java.io.Serializable;

/** The bubble at the destination: distance and duration texts. */
public class DaijiaEndTxtInfo implements Serializable {
    public String distance;
    public String duration;
}
