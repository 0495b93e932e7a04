/*
 * Full-screen dialog that shows a title, a start and an end address and three action buttons,
 * sliding its content panel in on show and out before it closes. A dialog can only be built
 * through showAddressCheck, because the constructor is private. That method stores the mode and
 * both callbacks in static fields, builds the dialog on the app's top activity, fills the texts,
 * binds the clicks and shows it. The button handlers read those static fields when they are
 * clicked. Each handler ends in dismissWithAnimation. The dismiss listener installed by
 * showAddressCheck then clears the callbacks.
 */
package cn.obbetor.android.client.module.order.ui.submit;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obbetor.android.base.viewmapping.ViewMapUtil;
import cn.obbetor.android.base.viewmapping.ViewMapping;
import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.util.ListenerUtil;

@ViewMapping(R.layout.view_address_check)
public class AddressCheckDialog<T> extends Dialog implements DialogInterface.OnDismissListener {

    /**
     * 当前模式
     */
    private static int mode;

    /**
     * 起点、终点按钮点击回调
     */
    private static ListenerUtil.ResultCallback<Boolean> endCallback;

    /**
     * 确定按钮点击回调
     */
    private static ListenerUtil.ResultCallback<Boolean> startCallback;

    private static String pendingTag;
    private static boolean backPressed = false;

    @ViewMapping(R.id.view_all)
    private View viewAll;

    /**
     * This panel is the view that animates. show() makes it visible after a 30 ms delay, and the
     * end of its slide-out is what finally calls dismiss().
     */
    @ViewMapping(R.id.view_container)
    private View viewContainer;

    @ViewMapping(R.id.tv_title)
    private TextView titleView;
    /**
     * 始发地
     */
    @ViewMapping(R.id.tv_start_address)
    private TextView startAddressView;
    /**
     * 目的地
     */
    @ViewMapping(R.id.tv_end_address)
    private TextView endAddressView;

    /**
     * 终点按钮，文字随模式变化
     */
    @ViewMapping(R.id.end_btn)
    private TextView endButton;

    @ViewMapping(R.id.start_btn)
    private TextView startButton;

    /**
     * 确定按钮
     */
    @ViewMapping(R.id.sure_btn)
    private TextView sureButton;

    @ViewMapping(R.id.iv_close)
    private ImageView closeView;


    public interface ResultListener<T1> {
        void onResult(AddressCheckDialog dialog, int index, T1 result);

        void onDismiss();

    }

    private ResultListener dismissListener;

    /**
     * The window is stretched to match_parent in both directions after the content is set, so the
     * dialog covers the whole screen.
     */
    private AddressCheckDialog(Context context) {
        super(context, R.style.style_edj_dialog);

        setContentView(ViewMapUtil.map(this));
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

    }

    /**
     * Run only after showAddressCheck has written the static callbacks. The listeners look the
     * fields up at click time, not at bind time.
     */
    private void bindClicks() {

        // Tapping this view closes the dialog the same way as the close icon does.
        viewAll.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismissWithAnimation();
            }
        });
        closeView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismissWithAnimation();
            }
        });

        startButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (endCallback != null) {
                    endCallback.onResult(true);
                }
                dismissWithAnimation();

            }
        });
        endButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // In mode 1 (label 修改目的地) the end callback receives true. In any other mode (label
                // 帮朋友叫代驾) it receives false. The dialog closes whether or not a callback is set.
                if(endCallback!=null) {

                    if (mode == 1) {
                        endCallback.onResult(true);
                    } else {
                        endCallback.onResult(false);

                    }
                }
                dismissWithAnimation();

            }
        });
        sureButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The sure button reports through startCallback, not endCallback.
                if (startCallback != null) {
                    startCallback.onResult(true);
                }
                dismissWithAnimation();

            }
        });

    }

    /**
     * Plays push_bottom_in on the panel, forced to 250 ms whatever duration the resource declares.
     */
    private void slideIn() {
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.push_bottom_in);
        animation.setDuration(250);
        viewContainer.startAnimation(animation);
    }

    public void setTitleText(String title) {
        this.titleView.setText(title);
    }

    /**
     * 返回按钮
     */
    @Override
    public void onBackPressed() {
        // Back uses the same slide-out path as the close controls, so the dialog does not vanish
        // at once.
        backPressed = false;
        dismissWithAnimation();

    }

    @Override
    public void show() {
        // The panel is shown and animated 30 ms later, posted on the decor view rather than run
        // inline.
        super.show();
        getWindow().getDecorView().postDelayed(new Runnable() {

            @Override
            public void run() {
                viewContainer.setVisibility(View.VISIBLE);
                slideIn();
            }

        }, 30);

    }

    /**
     * dismiss() is called from onAnimationEnd, so the dialog stays open for the full 250 ms
     * slide-out.
     */
    private void dismissWithAnimation() {
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.push_bottom_out);
        animation.setDuration(250);
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                AddressCheckDialog.this.dismiss();

            }
        });
        viewContainer.startAnimation(animation);

    }

    /**
     * 弹出地址确认窗口
     */
    public static <ItemType> void showAddressCheck(String title, String startAddress, String endAddress,
                                                   int state, final ListenerUtil.ResultCallback<Boolean> startCallback,
                                                   final ListenerUtil.ResultCallback<Boolean> endCallback) {

        // The static state is written before the dialog is built, so it is already in place when
        // bindClicks runs.
        mode = state;
        AddressCheckDialog.endCallback = endCallback;
        AddressCheckDialog.startCallback = startCallback;
        // The dialog is built on the app's current top activity, not on a context passed in by the
        // caller.
        AddressCheckDialog d = new AddressCheckDialog(EDJApp.getInstance().getTopActivity());
        d.setTitleText(title);
        d.setStartAddress(startAddress);
        d.setEndAddress(endAddress);
        // The same value is stored in mode above, and it decides what the end button reports. For
        // example, state 1 gives the label 修改目的地 and a result of true.
        if (state==1){
            d.setConfirmText("修改目的地");
        }else{
            d.setConfirmText("帮朋友叫代驾");
        }
        d.bindClicks();
        // The listener compares the callbacks this call captured with whatever the static fields
        // hold when the dialog closes.
        d.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                // Drop the callbacks unless a later call has already replaced them.
                if (AddressCheckDialog.startCallback == startCallback
                        && AddressCheckDialog.endCallback == endCallback) {
                    AddressCheckDialog.startCallback = null;
                    AddressCheckDialog.endCallback = null;
                }
            }
        });
        d.show();
    }

    /**
     * 设置终点
     *
     */
    public void setEndAddress(String endAddress) {

        this.endAddressView.setText(endAddress);
    }

    /**
     * 设置起点
     */
    public void setStartAddress(String startAddress) {
        this.startAddressView.setText(startAddress);
    }


    public static void setPendingTag(String tag) {
        pendingTag = tag;
    }


    public void setDismissListener(ResultListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {

    }


    /**
     * Sets the end button's label. The sure button keeps the text from its layout.
     */
    public void setConfirmText(String s) {
        this.endButton.setText(s);
    }


}
