/*
 * Home screen title bar inflated from its own layout. Left and right taps go to an
 * OnTitleActionListener, while the message button is handled here: logged-in users open the
 * message list and others are sent to login. The right action button starts hidden and is shown on
 * demand, and an unread badge is shown or hidden from a count.
 */
package cn.obbetor.android.client.module.order.ui.driver;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.config2.UserSession;
import cn.obbetor.android.client.module.message.ui.MessageListActivity;
import cn.obbetor.android.client.util.ActivityNavigator;

/**
 * 首页标题栏，点击事件通过监听器回调
 */
public class HomeTitleView extends LinearLayout implements View.OnClickListener {
    protected View leftButton;
    protected FrameLayout rightFrame;
    protected View centerView;
    protected View rightButton;
    protected View messageButton;
    protected View rightAction;
    protected ImageView unreadBadge;
    protected ImageView logoView;

    private OnTitleActionListener listener;
    private Context context;

    public HomeTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }


    private void hideRightAction() {
        rightAction.setVisibility(GONE);
    }

    private void initViews() {
        LayoutInflater.from(context).inflate(R.layout.view_home_title, this);
        leftButton = findViewById(R.id.fl_btn_left);

        rightButton = findViewById(R.id.btn_right);
        rightFrame = (FrameLayout) findViewById(R.id.fl_btn_right1);

        messageButton = findViewById(R.id.btn_mess);
        unreadBadge = (ImageView) findViewById(R.id.tv_unread_num);
        logoView = (ImageView) findViewById(R.id.id_iv_logo);

        // rightAction is the same view as rightButton, so showRightAction, hideRightAction and
        // hideActionButton all toggle that one button.
        rightAction = rightButton;

        leftButton.setOnClickListener(this);
        messageButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        logoView.setOnClickListener(this);
        // The right button stays hidden until showRightAction is called.
        hideRightAction();
    }

    public void setListener(OnTitleActionListener listener) {
        this.listener = listener;
    }

    public boolean isViewVisible() {
        return getVisibility() == View.VISIBLE;
    }

    public void showRightFrame() {
        rightFrame.setVisibility(VISIBLE);
    }

    public void showRightAction() {
        rightAction.setVisibility(VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fl_btn_left: {
                // With no listener set the tap is ignored.
                if (listener != null) {
                    listener.onLeftClick();
                }
                break;
            }
            case R.id.btn_right: {
                if (listener != null) {
                    listener.onRightClick();
                }
                break;
            }
            case R.id.btn_mess: {
                // Handled here instead of through the listener; login starts from the top activity
                // EDJApp reports.
                if (UserSession.isLoggedIn()) {
                    Intent intent = new Intent(context, MessageListActivity.class);
                    context.startActivity(intent);
                } else {
                    ActivityNavigator.startLogin(EDJApp.getInstance().getTopActivity());
                }
            }
            break;
        }

    }

    public void setUnreadCount(int count) {
        // The badge only signals that unread messages exist; the count itself is not displayed.
        unreadBadge.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }

    /** After the account changes: a logged-out user has no unread messages to flag. */
    public void refreshAccount() {
        if (!UserSession.isLoggedIn()) {
            setUnreadCount(0);
        }
    }

    public void hideActionButton() {
        rightAction.setVisibility(View.GONE);
    }

    public interface OnTitleActionListener {
        void onLeftClick();

        void onRightClick();
    }
}
