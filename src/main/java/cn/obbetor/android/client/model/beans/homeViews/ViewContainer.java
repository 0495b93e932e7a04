package cn.obbetor.android.client.model.beans.homeViews;

import java.io.Serializable;
import java.util.List;

/** The views of one row (level) of the order panel. */
public class ViewContainer implements Serializable {
    public int level;
    public List<ViewItem> viewList;
}
