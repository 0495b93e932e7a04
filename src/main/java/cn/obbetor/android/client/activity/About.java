/*
 * Shows a fixed about screen: the activity_about layout, the about title, and empty texts for both
 * top-bar buttons.
 */
package cn.obbetor.android.client.activity;

import android.os.Bundle;

import cn.obbetor.android.client.R;

public class About extends BaseActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.activity_about);
        // 标题
        setTopTopic(getString(R.string.about_obbetor));

        // 左按钮功能
        setBtnText("", "");
    }

}
