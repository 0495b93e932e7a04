package cn.obbetor.android.client.model.beans;

import java.io.Serializable;

/** Whether the female-driver and one-key order items are shown. */
public class FemaleVisiable implements Serializable {
    public boolean showFemale;
    public boolean showOneKey;

    public FemaleVisiable(boolean showFemale, boolean showOneKey) {
        this.showFemale = showFemale;
        this.showOneKey = showOneKey;
    }
}
