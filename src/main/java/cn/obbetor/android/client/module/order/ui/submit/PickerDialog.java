/*
 * Builds a full-width, bottom-anchored dialog in code: a centred title over a single-choice
 * ListView of strings. show attaches it to the top activity. A tap marks it picked, dismisses it,
 * then gives the callback the dialog, the index and the text. On dismiss, onClose hears whether it
 * closed without a pick; when there is no onClose, a TYPE_DRIVER sheet closed with no pick reports
 * a tracking state with the static flag.
 */
package cn.obbetor.android.client.module.order.ui.submit;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.tracking.EventAction;
import cn.obbetor.android.client.tracking.EventPage;
import cn.obbetor.android.client.tracking.EventReporter;
import cn.obbetor.android.client.util.ListenerUtil.ItemCallback;
import cn.obbetor.android.client.util.ListenerUtil.ResultCallback;

/** Bottom sheet to pick one entry of a list (driver count, payment); the pick goes to the callback. */
public class PickerDialog extends Dialog {

    /**
     * Only TYPE_DRIVER matters to the dismiss listener; TYPE_PAY and any other value get no close
     * tracking.
     */
    public static final int TYPE_DRIVER = 1;
    public static final int TYPE_PAY = 2;

    /** Tracking state of the next driver-count picker, reported when it is closed without a pick and no onClose is given. */
    private static String flag = "";

    /**
     * Set in the item click before dismiss(), so the dismiss listener, which runs afterwards, sees
     * that a pick happened.
     */
    private boolean picked;

    /**
     * null becomes "". The flag is static, so every later picker uses it until it is set again.
     */
    public static void setFlag(String trackingFlag) {
        flag = trackingFlag == null ? "" : trackingFlag;
    }

    private PickerDialog(Activity activity, int selected, final int type, String title, final List<String> items,
                         final ItemCallback<PickerDialog, Integer, String> callback, final ResultCallback<Boolean> onClose) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0xffffffff);
        TextView titleView = new TextView(activity);
        // 14 dp converted to pixels, truncated: density 2.0 gives 28 px, and density 1.5 gives 21
        // px.
        int pad = (int) (14 * activity.getResources().getDisplayMetrics().density);
        titleView.setPadding(pad, pad, pad, pad);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextSize(16);
        titleView.setText(title);
        root.addView(titleView);
        ListView list = new ListView(activity);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_single_choice, items));
        // An out-of-range index such as -1 or items.size() leaves nothing checked instead of
        // failing.
        if (selected >= 0 && selected < items.size()) list.setItemChecked(selected, true);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The order is flag, then dismiss, then callback, so the callback gets a dialog
                // that is already dismissed.
                picked = true;
                dismiss();
                if (callback != null) callback.onItemSelected(PickerDialog.this, position, items.get(position));
            }
        });
        root.addView(list);
        setContentView(root);
        Window window = getWindow();
        // getWindow can return null, so the bottom gravity and full width are applied only when a
        // window exists.
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (onClose != null) {
                    // true for a close by back or an outside tap, false after a pick.
                    onClose.onResult(!picked);
                } else if (!picked && type == TYPE_DRIVER) {
                    EventReporter.reportState(EventPage.SelectDriver.getValue(), EventAction.Close.getValue(), flag);
                }
            }
        });
    }

    /**
     * selected is the index checked at first, -1 for none; onClose hears true when the sheet closes
     * without a pick. Shows over the top screen; null when there is none.
     */
    public static PickerDialog show(int selected, int type, String title, List<String> items,
                                    ItemCallback<PickerDialog, Integer, String> callback, ResultCallback<Boolean> onClose) {
        Activity activity = EDJApp.getInstance().getTopActivity();
        // With no top activity, or one that is finishing, nothing is shown and null is returned,
        // so callers must check the result.
        if (activity == null || activity.isFinishing()) return null;
        PickerDialog dialog = new PickerDialog(activity, selected, type, title, items, callback, onClose);
        dialog.show();
        return dialog;
    }
}
