package cn.obbetor.android.client.module.safecenter.model;

import java.io.Serializable;
import java.util.List;

/** Which orders' safety state changed: all, or those in orderIds. */
public class UpdateSafeInfo implements Serializable {
    public boolean isAllUpdate;
    public List<String> orderIds;
}
