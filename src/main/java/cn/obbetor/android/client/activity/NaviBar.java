package cn.obbetor.android.client.activity;

import android.view.View;
import android.view.ViewGroup;

/** Top bar of the older tab pages: the chosen city, and a page's own bar view shown in place of the base layout's navi_bar. */
public class NaviBar {
    public String cityName;
    private View bar;

    NaviBar(View placeholder) {
        bar = placeholder;
    }

    public void setNavibar(View view) {
        ViewGroup parent = (ViewGroup) bar.getParent();
        int index = parent.indexOfChild(bar);
        parent.removeViewAt(index);
        if (view.getParent() instanceof ViewGroup) ((ViewGroup) view.getParent()).removeView(view);
        parent.addView(view, index, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        bar = view;
    }
}
