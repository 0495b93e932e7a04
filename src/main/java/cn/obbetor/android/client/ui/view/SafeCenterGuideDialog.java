/*
 * Full-screen guide dialog reached only through showGuide, which first records GUIDE_KEY as true
 * in AppGlobals.appPrefs and then builds and shows it. The constructor picks a long or short guide
 * image from the screen's height-to-width ratio. A touch on the container or the back key
 * dismisses it, and every dismissal posts DismissEvent(true) on AppGlobals.adEventBus.
 */
package cn.obbetor.android.client.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.obbetor.android.base.viewmapping.ViewMapUtil;
import cn.obbetor.android.base.viewmapping.ViewMapping;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.config.AppGlobals;
import cn.obbetor.android.client.ui.event.DismissEvent;

import com.tencent.qcloud.tim.uikit.utils.ScreenUtil;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

@ViewMapping(R.layout.safe_center_guide)
public class SafeCenterGuideDialog extends Dialog {
    // SharedPreference中的key，值为“safe_center_guide”，用于标记安全中心引导页
    public static final String GUIDE_KEY = "safe_center_guide";

    @ViewMapping(R.id.iv_guide)
    private ImageView guideImage;
    @ViewMapping(R.id.view_guide_container)
    private RelativeLayout guideContainer;

    private SafeCenterGuideDialog(Context context) {
        super(context, R.style.style_edj_dialog);
        // map(this) must run before guideImage and guideContainer are used, since nothing else in
        // this class assigns them.
        setContentView(ViewMapUtil.map(this));
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // 判断是显示长图还是短图
        if (calcRatio(ScreenUtil.getScreenHeight(context), ScreenUtil.getScreenWidth(context)) >= 2.167) {
            // The ratio is rounded to two decimals first: 2340 by 1080 gives 2.1666, rounded to
            // 2.17, which reaches 2.167 and picks the long image; 1920 by 1080 gives 1.78 and
            // picks the short one.
            guideImage.setImageResource(R.drawable.long_security_guide);
        } else {
            guideImage.setImageResource(R.drawable.short_security_guide);
        }

        guideContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                dismiss();
                // Returning false leaves the touch unconsumed even though the dialog is already
                // dismissing.
                return false;
            }
        });
    }

    public static Double calcRatio(int heightPixels, int widthPixels) {
        // Locale.US fixes the decimal separator as a dot, so Double.valueOf can parse the
        // formatted text in any device locale.
        DecimalFormat df = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
        return Double.valueOf(df.format((float) heightPixels / widthPixels));
    }

    public void dismiss() {
        super.dismiss();
        // 引导页消失之后，发送关闭事件
        AppGlobals.adEventBus.post(new DismissEvent(true));
    }

    // 用户点击终端的返回键时，关闭引导页
    @Override
    public void onBackPressed() {
        // Routing back through dismiss rather than the default cancel makes back presses post the
        // same DismissEvent.
        dismiss();
    }

    /**
     * 在SharedPreference中标记该引导页并显示
     */
    public static void showGuide(Context context) {
        // commit writes the flag synchronously before the dialog is built and shown.
        AppGlobals.appPrefs.edit().putBoolean(GUIDE_KEY, true).commit();
        new SafeCenterGuideDialog(context).show();
    }
}
