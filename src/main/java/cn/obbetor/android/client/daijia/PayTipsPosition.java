package cn.obbetor.android.client.daijia;

import java.io.Serializable;

/** Where the pay tip bubble points on the home screen, in pixels. */
public class PayTipsPosition implements Serializable {
    public int left;
    public int top;
    public int width;

    public PayTipsPosition(int left, int top, int width) {
        this.left = left;
        this.top = top;
        this.width = width;
    }
}
