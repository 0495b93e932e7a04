/*
 * Shows a full-screen map error page whose texts, image and buttons change with an error code.
 * setErrorType stores the code and reconfigures the views at once. Clicks are routed by that
 * stored code: the retry button passes it to MapErrorListener.onRetry, and the call button either
 * opens the city selector or dials a phone number. The code should therefore be set before any
 * button can be pressed.
 */
package cn.obbetor.android.client.ui.view;

import cn.obbetor.android.client.util.AppUtil;

import cn.obbetor.android.client.view.EDJButtonWithIcon;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.obbetor.android.client.R;
import cn.obbetor.android.client.module.order.ui.submit.CitySelectorActivity;

public class EDJMapErrorView extends LinearLayout implements View.OnClickListener {

    /**
     * Codes accepted by setErrorType; any other value leaves the page as it was, apart from the
     * background reset in updateView.
     */
    public static final int ERROR_NETWORK = 10;
    public static final int ERROR_NO_DRIVER = 11;
    public static final int ERROR_LOCATION = 12;
    public static final int ERROR_CITY = 13;

    private int errorType;
    private RelativeLayout rootLayout;
    private LinearLayout mapErrorLayout;
    private TextView promptText;
    private TextView subTitleText;
    private ImageView errorImage;
    private EDJButtonWithIcon callButton;
    private EDJButtonWithIcon tryButton;

    private LinearLayout cityErrorLayout;

    /**
     * May be null, in which case the retry button does nothing.
     */
    public MapErrorListener listener;

    public EDJMapErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public void setListener(MapErrorListener mapErrorListener) {
        this.listener = mapErrorListener;
    }

    private void initViews(Context context) {

        // 地图加载失败相关视图操作
        View errorView = LayoutInflater.from(context).inflate(R.layout.view_edj_map_error, this);
        promptText = (TextView) errorView.findViewById(R.id.error_page_prompt);
        subTitleText = (TextView) errorView.findViewById(R.id.tv_sub_title);
        errorImage = (ImageView) errorView.findViewById(R.id.error_page_img);
        callButton = (EDJButtonWithIcon) errorView.findViewById(R.id.error_page_call);
        tryButton = (EDJButtonWithIcon) errorView.findViewById(R.id.error_page_try);
        mapErrorLayout = (LinearLayout) errorView.findViewById(R.id.layout_mapother_error);
        cityErrorLayout = (LinearLayout) errorView.findViewById(R.id.layout_unopencity_error);
        rootLayout = (RelativeLayout) errorView.findViewById(R.id.rl_map_error);

        callButton.setOnClickListener(this);
        tryButton.setOnClickListener(this);
    }

    public void setErrorType(int type) {
        this.errorType = type;
        updateView();
    }

    private void updateView() {

        // Set to the opaque background first, so switching away from ERROR_NO_DRIVER drops its
        // translucent background.
        rootLayout.setBackgroundResource(R.drawable.light_blue_background);

        switch (errorType) {

        // The only case that uses the translucent background and keeps the generic error panel
        // with its prompt.
        case ERROR_NO_DRIVER:
            rootLayout.setBackgroundResource(R.drawable.light_blue_background_trans95);
            mapErrorLayout.setVisibility(View.VISIBLE);
            cityErrorLayout.setVisibility(View.GONE);

            promptText.setText("抱歉, 目前周围没有可服务的司机\n请稍后重试");
            errorImage.setImageResource(R.drawable.no_driver);
            this.tryButton.setText("重新定位");
            this.callButton.setVisibility(View.GONE);
            this.subTitleText.setVisibility(View.GONE);

            break;

        case ERROR_CITY:
            mapErrorLayout.setVisibility(View.GONE);
            cityErrorLayout.setVisibility(View.VISIBLE);
            // Each of the four cases hides the call button; here it is still relabelled, so the
            // label only shows if the button is made visible again.
            this.callButton.setVisibility(View.GONE);
            this.callButton.setText("查看已开通城市");
            this.tryButton.setText("重新定位");
            errorImage.setImageResource(R.drawable.city_error_icon);
            this.subTitleText.setVisibility(View.GONE);

            break;
        case ERROR_LOCATION:
            mapErrorLayout.setVisibility(View.VISIBLE);
            cityErrorLayout.setVisibility(View.GONE);
            this.callButton.setVisibility(View.GONE);

            promptText.setText("抱歉, 无法确定您的位置");
            errorImage.setImageResource(R.drawable.local_error_icon);
            this.tryButton.setText("重新定位");
            this.subTitleText.setVisibility(View.VISIBLE);

            break;
        case ERROR_NETWORK:
            mapErrorLayout.setVisibility(View.VISIBLE);
            cityErrorLayout.setVisibility(View.GONE);
            this.callButton.setVisibility(View.GONE);

            promptText.setText("抱歉, 您的网络连接中断");
            this.tryButton.setText("重试");
            errorImage.setImageResource(R.drawable.net_error_icon);
            this.subTitleText.setVisibility(View.GONE);

            break;
        // Unknown codes keep whatever the views showed before.
        default:
            break;
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
        case R.id.error_page_try:

            if (this.listener != null) {
                // Passes the stored code, so the listener can tell which failure the retry is for.
                this.listener.onRetry(errorType);
            }
            break;

        case R.id.error_page_call:

            // The call button also looks at the stored code: ERROR_CITY opens the city list, and
            // every other code dials.
            switch (errorType) {
            case ERROR_CITY:
                Intent intent = new Intent(this.getContext(), CitySelectorActivity.class);
                // Passes an extra that tells the opened activity it was started from this page.
                intent.putExtra("from", "errorPage");
                this.getContext().startActivity(intent);
                break;
            default:

                // Any exception from dialing is printed and dropped, so the click then has no
                // visible effect.
                try {
                    AppUtil.dial("4000000000");
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
