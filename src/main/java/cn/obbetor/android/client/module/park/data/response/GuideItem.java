/*
 * Pairs display text with an int type; the class defines TECENT, BAIDU and GAODE as 1, 2 and 3.
 */
package cn.obbetor.android.client.module.park.data.response;

public class GuideItem {

    public static final int TECENT = 1;

    public static final int BAIDU = 2;

    public static final int GAODE = 3;

    public int type;

    public String text;

    public GuideItem(int type, String text) {
        this.type = type;
        this.text = text;
    }
}
