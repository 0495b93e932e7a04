/*
 * Base fragment that wraps each subclass screen in a shared shell: a navigation bar with left and
 * right buttons above a main area that receives the subclass layout. A subclass calls
 * setContentView from its own onCreateView and then returns super.onCreateView, which hands back
 * the shell root built by createBaseView. It also provides a loading dialog created in onCreate,
 * analytics event helpers gated by AppInfo.isUMengEnabled, and toggling of the host activity's
 * sliding menu from the left button. The left button and showMenu only work when the host activity
 * is a SlidingActivityBase.
 */
package cn.obbetor.android.client.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.obbetor.android.client.AppInfo;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.widgets.slidingmenu.SlidingActivityBase;
import cn.obbetor.android.client.util.LoadingDialog;

import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class BaseFragment extends Fragment implements View.OnClickListener {

    /**
     * Handler() binds to the looper of the thread that constructs the fragment, so posted
     * runnables run on that thread.
     */
    @SuppressLint("HandlerLeak")
    protected Handler mHandler = new Handler();
    private RelativeLayout mNaviBar;
    private RelativeLayout mMainView;
    private RelativeLayout rootView;
    private LoadingDialog waitingDialog;
    protected Button btnLeft;
    protected Button btnRight;
    protected ImageView btnLeftPoint;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The dialog only exists after onCreate; the null checks in the show and hide helpers make
        // earlier calls do nothing.
        this.waitingDialog = new LoadingDialog(getActivity());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returns the shell built by createBaseView; it stays null unless a subclass has already
        // called setContentView.
        return rootView;
    }

    protected void createBaseView(LayoutInflater inflater) {

        // Inflated without a parent, so it is not attached here; the fragment framework adds the
        // view returned from onCreateView to its container.
        this.rootView = (RelativeLayout) inflater.inflate(R.layout.layout_basefragment_ui, null);
        this.mNaviBar = (RelativeLayout) rootView.findViewById(R.id.navi_bar);
        mMainView = (RelativeLayout) rootView.findViewById(R.id.main_view);

        btnLeft = (Button) rootView.findViewById(R.id.btnLeft);
        // Only the left button gets this fragment as its click listener; the right button is left
        // for subclasses to wire.
        btnLeft.setOnClickListener(this);
        btnLeftPoint = (ImageView) rootView.findViewById(R.id.btnleft_point);
        btnRight = (Button) rootView.findViewById(R.id.btnRight);
    }

    /**
     * 设置主视图
     * 
     * @param layoutId
     *            视图的layout id
     * @return 主视图
     */
    protected View setContentView(LayoutInflater inflater, int layoutId) {
        // Rebuilds the whole shell on each call, replacing rootView and the bar and button
        // references.
        createBaseView(inflater);

        View contentView = null;

        try {
            contentView = inflater.inflate(layoutId, null);
        } catch (Exception e) {
            e.printStackTrace();
            // Inflation failures are rethrown unchecked, which aborts view creation instead of
            // returning a null content view.
            throw new RuntimeException(e);
        }

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The content fills the main area under the navigation bar.
        mMainView.addView(contentView, params);

        return contentView;
    }

    /**
     * 显示等待视图
     */
    public void showWaiting(String msg) {
        if (waitingDialog != null) {
            waitingDialog.showWithMessage(msg);
        }
    }

    public void showWaiting() {
        if (waitingDialog != null) {
            waitingDialog.showDefault();
        }
    }


    public void showWaitingNotCancelable(String msg) {
        if (waitingDialog != null) {
            waitingDialog.show2(msg, false);
        }
    }

    /**
     * 隐藏等待视图
     */
    protected void hideWaiting() {
        if (waitingDialog != null) {
            waitingDialog.dismiss2();
        }
    }

    /**
     * 按钮上显示文字
     */
    protected void setBtnText(String left, String right) {
        // Null or empty text leaves that button untouched, so it keeps its current visibility and
        // label.
        if (!TextUtils.isEmpty(left)) {
            btnLeft.setVisibility(View.VISIBLE);
            btnLeft.setText(left);
        }
        if (!TextUtils.isEmpty(right)) {
            btnRight.setVisibility(View.VISIBLE);
            btnRight.setText(right);
        }
    }

    /**
     * 指定右侧按钮背景
     */
    protected void setRightBtnBak(int dwb) {
        btnRight.setBackgroundResource(dwb);
    }

    /**
     * 指定左侧按钮背景
     */
    protected void setLeftBtnBak(int dwb) {
        btnLeft.setBackgroundResource(dwb);
    }

    /**
     * 隐藏导航条
     */
    protected void hideTopBar() {
        mNaviBar.setVisibility(View.GONE);
    }

    /**
     * 显示导航条
     */
    protected void showTopBar() {
        mNaviBar.setVisibility(View.VISIBLE);
    }

    public void onEvent(String event) {
        // Events are dropped when the analytics switch in AppInfo is off.
        if (AppInfo.isUMengEnabled()) {
            MobclickAgent.onEvent(getActivity(), event);
        }
    }

    public void onEvent(String event, HashMap<String, String> map) {
        if (AppInfo.isUMengEnabled()) {
            MobclickAgent.onEvent(getActivity(), event, map);
        }
    }

    /**
     * Empty hook for subclasses; nothing in this class calls it.
     */
    protected void handlerEDMessage(Message msg) {

    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnLeft: {
                TCAgent.onEvent(this.getActivity(), "slidetoleftmenu");
                // The cast throws ClassCastException if the host activity is not a
                // SlidingActivityBase.
                SlidingActivityBase fca = (SlidingActivityBase) getActivity();
                // Acts as a toggle: an open menu is closed, a closed one is opened.
                if (fca.getSlidingMenu().isMenuShowing()) {
                    fca.getSlidingMenu().showContent();
                } else {
                    fca.getSlidingMenu().showMenu();
                }
            }
            break;
            default:
                break;
        }
    }

    protected void showMenu() {
        // Posted rather than run directly, so the menu opens after the current message finishes,
        // and only if it is not already showing.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                SlidingActivityBase fca = (SlidingActivityBase) getActivity();
                if (!fca.getSlidingMenu().isMenuShowing()) {
                    fca.getSlidingMenu().showMenu();
                }
            }
        });
    }
}
