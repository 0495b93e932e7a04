/*
 * Click handler for the single guide screen: it opens HomeActivity from the given activity and
 * finishes that activity, so the guide does not stay on the back stack.
 */
package cn.obbetor.android.client.activity.launcher;

import android.content.Intent;
import android.view.View;

import cn.obbetor.android.client.module.order.ui.driver.HomeActivity;

class SingleGuideClickListener implements View.OnClickListener {
    final SingleGuideActivity guide;

    SingleGuideClickListener(SingleGuideActivity activity) {
        this.guide = activity;
    }

    public void onClick(View view) {
        Intent intent = new Intent();
        intent.setClass(this.guide, HomeActivity.class);
        this.guide.startActivity(intent);
        this.guide.finish();
    }
}
