/*
 * Full-screen dialog that lists items and lets the user pick one, with an optional remember
 * toggle. showSelector writes the remember flag, type and initial index into static fields, builds
 * the dialog on the top activity, sets the title, items and clicks, and shows it. The list click
 * handler and NumberAdapter share the static selectedIndex. A tap only restyles a row, and the
 * sure button reports that index and item. The dialog registers on AppGlobals.adEventBus when
 * built and unregisters when dismissed. Any UiEvent on that bus slides it closed.
 */
package cn.obbetor.android.client.module.order.ui.submit;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.obbetor.android.base.eventbus.Event;
import cn.obbetor.android.base.eventbus.ThreadType;
import cn.obbetor.android.base.viewmapping.ViewMapUtil;
import cn.obbetor.android.base.viewmapping.ViewMapping;
import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.config.AppGlobals;
import cn.obbetor.android.client.data.event.UiEvent;
import cn.obbetor.android.client.config2.UserSession;
import cn.obbetor.android.client.tracking.EventAction;
import cn.obbetor.android.client.tracking.EventPage;
import cn.obbetor.android.client.tracking.EventReporter;
import cn.obbetor.android.client.ui.widgets.ListViewForScrollView;
import cn.obbetor.android.client.util.ListenerUtil;

import java.util.List;

@ViewMapping(R.layout.view_selector)
public class SelectorDialog<T> extends Dialog implements DialogInterface.OnDismissListener {

    /**
     * These type values are compared with currentType. typeDriver picks the driver tracking page
     * on back, and any type other than typePay hides the subtitle.
     */
    static int typePay = 1;
    static int typeDriver = 2;

    /**
     * Shared by every SelectorDialog: the list click writes it, NumberAdapter highlights it and
     * the sure button reads it.
     */
    private static int selectedIndex;
    private static int currentType;
    /**
     * Must be set before construction, because the constructor reads it to show the remember row
     * and load its saved state.
     */
    private static boolean rememberEnabled;
    private static boolean rememberChecked;
    /**
     * showSelector sets this to a fixed prefix plus the current user id, so each user has a
     * separate saved choice.
     */
    public static String rememberKey = "";
    private static String trackSource;

    @ViewMapping(R.id.view_container)
    private View viewContainer;

    @ViewMapping(R.id.tv_title)
    private TextView titleView;
    @ViewMapping(R.id.sub_title)
    private TextView subTitleView;

    @ViewMapping(R.id.close)
    private ImageView closeButton;

    @ViewMapping(R.id.lv_numbers)
    private ListViewForScrollView numberList;

    @ViewMapping(R.id.tv_sure)
    private TextView sureButton;

    @ViewMapping(R.id.rl_remember)
    private RelativeLayout rememberLayout;

    @ViewMapping(R.id.view_radio)
    private RadioButton rememberCheckBox;

    private NumberAdapter numberAdapter;

    private List<T> items;

    public interface SelectorListener<T1> {

        void onItemSelected(SelectorDialog dialog, int index, T1 result);

        void onDismiss();
    }

    private SelectorListener dismissListener;
    private Context context;

    /**
     * Registers on the bus first so onAppEvent can close the dialog. The matching unregister is in
     * the listener that showSelector installs.
     */
    private SelectorDialog(Context context) {
        super(context, R.style.style_edj_dialog);
        AppGlobals.adEventBus.register(this);
        setContentView(ViewMapUtil.map(this));
        this.context = context;
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // A tap only moves the highlight by redrawing the list. Nothing is reported until the sure
        // button is pressed.
        numberList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedIndex = position;
                if (numberAdapter != null) {
                    numberAdapter.notifyDataSetChanged();
                }
            }
        });

        if (rememberEnabled) {
            rememberLayout.setVisibility(View.VISIBLE);
            // Reads false when the key has never been written.
            rememberChecked = AppGlobals.appConfigPrefs.getBoolean(rememberKey, false);
            rememberCheckBox.setChecked(rememberChecked);
        } else {
            rememberLayout.setVisibility(View.GONE);
        }

        // The dialog is its own dismiss listener, so onDismiss below passes every dismissal to
        // dismissListener.
        this.setOnDismissListener(this);
    }

    @Override
    public void onBackPressed() {
        // Back reports a close event on the driver or pay-type back page, depending on the type,
        // before the slide-out.
        if (currentType == typeDriver) {
            EventReporter.reportSelectValue(EventPage.SelectDriverBack.getValue(),EventAction.Close.getValue(),trackSource);
        } else {
            EventReporter.reportSelectValue(EventPage.SelectPayTypeBack.getValue(),EventAction.Close.getValue(),trackSource);
        }
        dismissWithAnimation();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (this.dismissListener != null) {
            this.dismissListener.onDismiss();
        }
    }

    @Override
    public void show() {
        // An empty list keeps the dialog from opening. setItems must run first, because show reads
        // the list here.
        if (items.size() == 0) {
            return;
        }
        super.show();
        // The panel is shown and animated 30 ms later, posted on the decor view.
        getWindow().getDecorView().postDelayed(new Runnable() {

            @Override
            public void run() {
                viewContainer.setVisibility(View.VISIBLE);
                slideIn();
            }

        }, 30);

    }

    /**
     * dismiss() runs when the 250 ms slide-out ends. That triggers onDismiss and, through the
     * showSelector listener, the bus unregister.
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

                dismiss();
            }
        });
        viewContainer.startAnimation(animation);

    }

    private void bindClicks() {

        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismissWithAnimation();
            }
        });
        sureButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Disabled at once so a second tap during the slide-out cannot report the
                // selection again.
                v.setEnabled(false);
                dismissWithAnimation();
                if (dismissListener != null) {
                    // Reports while the slide-out is still running. For example, a starting index
                    // of 2 with no taps reports index 2 and items.get(2).
                    dismissListener.onItemSelected(SelectorDialog.this, selectedIndex,
                            items.get(selectedIndex));
                }
                if (rememberEnabled) {
                }
            }
        });
        if (rememberEnabled) {
            rememberCheckBox.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Flips the static flag and copies it onto the radio button by hand.
                    rememberChecked = !rememberChecked;
                    rememberCheckBox.setChecked(rememberChecked);
                }
            });
        }
    }

    private void slideIn() {
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.push_bottom_in);
        animation.setDuration(250);
        viewContainer.startAnimation(animation);
    }


    public static void setTrackSource(String source) {
        trackSource = source;
    }

    /**
     * Hides the subtitle for every type except typePay. setSubTitle only sets text, so for other
     * types a subtitle stays hidden.
     */
    public void setTitleText(String title) {
        this.titleView.setText(title);
        if (currentType != typePay) {
            // 隐藏子标题
            this.subTitleView.setVisibility(View.GONE);
        }
    }

    /**
     * 选择器
     *
     * @param selectedIndex 默认选中项
     */
    public static <ItemType> void showSelector(boolean remember, final int selectedIndex, final int type, String title, String subTitle, List<ItemType> items, final ListenerUtil.ItemCallback<SelectorDialog, Integer, ItemType> itemCallback, final ListenerUtil.ResultCallback<Boolean> closeCallback) {


        // Null or empty items return before any static state changes, so no dialog is built or
        // registered.
        if (items == null || items.size() == 0) {
            return;
        }
        // Depends on UserSession.getUserInfo() returning the current user's info.
        SelectorDialog.rememberKey = "is_remember_my_choose" + UserSession.getUserInfo().userId;
        SelectorDialog.rememberEnabled = remember;

        SelectorDialog.currentType = type;
        SelectorDialog.selectedIndex = selectedIndex;

        final SelectorDialog dialog = new SelectorDialog(EDJApp.getInstance().getTopActivity());
        dialog.setDismissListener(new SelectorListener<ItemType>() {

            @Override
            public void onItemSelected(SelectorDialog dialog, int index, ItemType result) {

                if (itemCallback != null) {
                    itemCallback.onItemSelected(dialog, index, result);
                }
            }

            @Override
            public void onDismiss() {
                // Balances the registration made in the constructor once the dialog is dismissed.
                AppGlobals.adEventBus.unregister(dialog);
            }
        });

        // setTitleText reads currentType, so type must be stored above before this call.
        dialog.setTitleText(title);
        if (!TextUtils.isEmpty(subTitle)) {
            dialog.setSubTitle(subTitle);
        }
        // Items must be set before bindClicks and show, because the sure button and show both read
        // them.
        dialog.setItems(items);
        dialog.bindClicks();
        dialog.show();
    }

    /**
     * Runs on the main thread for any UiEvent posted while the dialog is registered.
     */
    @Event(runOn = ThreadType.MAIN)
    public void onAppEvent(UiEvent event) {
        dismissWithAnimation();
    }

    public void setDismissListener(SelectorListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    public void setSubTitle(String subTitle) {
        this.subTitleView.setText(subTitle);
    }

    public void setItems(List<T> items) {
        this.items = items;
        // The adapter is built over the same items list and reads selectedIndex each time it
        // draws.
        numberAdapter = new NumberAdapter(getContext(), R.layout.item_driver_number);
        numberList.setAdapter(numberAdapter);
    }

    private class NumberAdapter extends ArrayAdapter<T> {
        NumberAdapter(Context context, int resource) {
            super(context, resource, items);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The selected row gets size 24 in color_19191A. Every other row gets size 16 in
            // edit_shouqi_bg.
            View view = getLayoutInflater().inflate(R.layout.item_driver_number, null);
            TextView numberText = (TextView) view.findViewById(R.id.tv_number);
            if (selectedIndex == position) {
                numberText.setTextSize(24);
                numberText.setTextColor(context.getResources().getColor(R.color.color_19191A));
            } else {
                numberText.setTextSize(16);
                numberText.setTextColor(context.getResources().getColor(R.color.edit_shouqi_bg));
            }
            // The label is the item's toString(), so each item type must print the text it should
            // show.
            numberText.setText(items.get(position).toString());
            return view;
        }
    }
}
