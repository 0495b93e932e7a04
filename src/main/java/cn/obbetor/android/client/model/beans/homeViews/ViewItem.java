package cn.obbetor.android.client.model.beans.homeViews;

import java.io.Serializable;

public class ViewItem implements Serializable {
}
