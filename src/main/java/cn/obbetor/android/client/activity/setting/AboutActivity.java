/*
 * Shows the about page. Its icon doubles as a hidden trigger that starts EDJUploadService with the
 * offline-log upload action and shows a notice, using tapCount and one delayed check per round of
 * taps.
 */
package cn.obbetor.android.client.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.obbetor.android.base.ToastUtil;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.activity.BaseActivity;
import cn.obbetor.android.client.service.EDJUploadService;
import com.androidquery.AQuery;

public class AboutActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.activity_about);
        setTopTopic(getString(R.string.about_partner));
        setBtnText("", "");
        setLeftBtnBak(R.drawable.btn_title_back);


        AQuery loader = new AQuery(this);
        int iconId = R.id.about_icon;
        // 8秒内连续点击图标10次以上时上传本地日志
        loader.id(iconId).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the first tap of a round schedules the check 8000 ms later, and every tap
                // raises the count. For example, 12 taps in that window upload the log, 9 taps
                // just reset the count, and the next tap after the check opens a new round.
                if (tapCount == 0) {
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (tapCount >= 10) {
                                ToastUtil.showMessage("将上传本地log日志,帮助我们优化产品,谢谢");
                                tapCount = 0;
                                Intent intent = new Intent(AboutActivity.this, EDJUploadService.class);
                                intent.setAction("cn.customer.android.ACTION_UPLOAD_OFFLINE_LOG");
                                startService(intent);
                            } else {
                                tapCount = 0;
                            }
                        }
                    }, 8000);
                }
                tapCount++;
            }
        });

    }

    /**
     * Shared by the click listener and the delayed check, which sets it back to 0 after each
     * check.
     */
    int tapCount;
}
