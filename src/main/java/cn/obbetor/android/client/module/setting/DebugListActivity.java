/*
 * A debug screen, opened from the About screen's hidden icon gesture, with two rows. One shows the
 * device udid from UdidManager in a dialog with an OK button. The other shows a toast and then
 * starts EDJUploadService with the offline-log upload action. The activity does not wait for the
 * upload to finish.
 */
package cn.obbetor.android.client.module.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.obbetor.android.base.ToastUtil;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.component.service.EDJUploadService;
import cn.obbetor.android.client.ui.BaseActivity;
import cn.obbetor.android.client.util.DialogUtils;
import cn.obbetor.android.client.util.UdidManager;

public class DebugListActivity extends BaseActivity implements View.OnClickListener {

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_get_udid:
                DialogUtils.showDialogByRanges(this, "udid", UdidManager.getInstance().getUdid(), 1, 0, 0, R.string
                        .dialog_ok, null);
                break;

            case R.id.rl_upload_log:
                // The toast appears before the service starts; all upload work happens inside the
                // service.
                ToastUtil.showMessage("将上传本地log日志,帮助我们优化产品,谢谢");
                Intent uploadServiceIntent = new Intent(DebugListActivity.this, EDJUploadService.class);
                uploadServiceIntent.setAction("cn.customer.android.ACTION_UPLOAD_OFFLINE_LOG");
                startService(uploadServiceIntent);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentLayout(R.layout.activity_debug_list);

        setTitleText(getString(R.string.debug_title));
        setLeftAndRightText("", "");
        setLeftButtonBackground(R.drawable.btn_title_back);

        // Only these two rows get click listeners; any other id reaching onClick falls to the
        // default branch and does nothing.
        findViewById(R.id.rl_get_udid).setOnClickListener(this);
        findViewById(R.id.rl_upload_log).setOnClickListener(this);
    }

}
