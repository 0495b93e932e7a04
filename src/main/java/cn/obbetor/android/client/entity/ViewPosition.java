package cn.obbetor.android.client.entity;

import java.io.Serializable;

/** Where a view is on screen, in pixels. */
public class ViewPosition implements Serializable {
    public int left;
    public int top;
    public int width;
    public int height;
}
