/*
 * A top-of-screen dialog used as an in-app push banner: the constructor builds its views and
 * window, subclasses fill them through bindData and bindView, and showPush shows it and starts a
 * timer that dismisses it. The timer is a Runnable posted on the root view, so showing again
 * restarts the countdown and hiding cancels it.
 */
package cn.obbetor.android.client.module.order.ui.driver;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obbetor.android.client.R;

/** In-app push banner at the top of the screen: title, content and an optional avatar; hides itself after a while. */
public abstract class BasePushItemView<T> extends Dialog {

    private static final long SHOW_MS = 5000;

    protected final Context context;
    protected final View rootView;
    protected final TextView titleText;
    protected final TextView contentText;
    protected final ImageView avatarImage;
    private T data;
    private final Runnable autoHide = new Runnable() {
        @Override
        public void run() {
            hidePush();
        }
    };

    public BasePushItemView(Context context) {
        this(context, 0);
    }

    public BasePushItemView(Context context, int themeId) {
        super(context, themeId);
        this.context = context;
        // Must come before setContentView, as Android requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ui_push_item);
        rootView = findViewById(R.id.ui_push_root);
        titleText = (TextView) findViewById(R.id.ui_push_title);
        contentText = (TextView) findViewById(R.id.ui_push_content);
        avatarImage = (ImageView) findViewById(R.id.ui_push_avatar);
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.TOP);
            // Full width at the top, without the dim a dialog puts behind itself by default.
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
    }

    public T getData() {
        return data;
    }

    /** Keeps the data, wires the banner's click for it and fills the views. */
    public BasePushItemView<T> setData(T data) {
        this.data = data;
        // Data is stored before bindData runs so subclasses can already read it through getData.
        bindData(data);
        return bindView();
    }

    public abstract BasePushItemView bindView();

    public abstract void bindData(T data);

    public void showAvatar() {
        avatarImage.setVisibility(View.VISIBLE);
    }

    public void showPush() {
        show();
        // Removing first means a second showPush restarts the five-second countdown instead of
        // keeping the earlier one.
        rootView.removeCallbacks(autoHide);
        rootView.postDelayed(autoHide, SHOW_MS);
    }

    public void hidePush() {
        // Cancels the pending hide so an old timer cannot dismiss a banner that was shown again in
        // between.
        rootView.removeCallbacks(autoHide);
        if (isShowing()) dismiss();
    }
}
