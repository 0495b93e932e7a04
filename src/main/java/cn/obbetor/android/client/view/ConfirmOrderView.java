/*
 * Builds the confirm panel in code, hidden at first; initialize fills the summary text, shows the
 * panel and runs a five-second CountDownTimer. Either button or the end of the timer goes through
 * finish, which hides the panel and then notifies the stored callback, while cancel only hides it.
 * The callback field is the shared state: initialize sets it and finish clears it before
 * notifying, so a second tap or a late timer end after the first outcome has nothing to report.
 */
package cn.obbetor.android.client.view;

import android.content.Context;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obbetor.android.client.R;

/** The order summary shown before calling: the order goes out when the countdown ends or on "call now"; cancel stops it. */
public class ConfirmOrderView extends LinearLayout {
    public enum ConfirmOrderViewType { CallDriverSelf, CallDriverForOther }

    public interface Callback {
        void orderConfirmCallback();

        void orderCancelCallback();
    }

    private static final int SECONDS = 5;
    private final TextView summary, countdown;
    private CountDownTimer timer;
    private Callback callback;

    public ConfirmOrderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
        setBackgroundColor(0xffffffff);
        summary = new TextView(context);
        countdown = new TextView(context);
        countdown.setPadding(0, pad, 0, pad);
        addView(summary);
        addView(countdown);
        LinearLayout buttons = new LinearLayout(context);
        // The left half cancels and the right half confirms; width 0 with weight 1 splits the row
        // evenly.
        buttons.addView(button(R.string.cancel, false), new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(button(R.string.call_driver, true), new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(buttons, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setVisibility(GONE);
    }

    private Button button(int text, final boolean confirm) {
        Button b = new Button(getContext());
        b.setText(text);
        b.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish(confirm);
            }
        });
        return b;
    }

    /** Shows the order (address, contact phone, note, number of drivers) and starts the countdown. */
    public void initialize(String address, String phone, ConfirmOrderViewType type, String note, int driverCount, Callback callback) {
        this.callback = callback;
        StringBuilder sb = new StringBuilder(address == null ? "" : address);
        // The phone line is added only when calling for someone else and the phone is non-empty.
        // For example, address "A", an own call, an empty note and two drivers give "A", then a
        // line with the call_driver text followed by " × 2".
        if (type == ConfirmOrderViewType.CallDriverForOther && !TextUtils.isEmpty(phone)) sb.append('\n').append(phone);
        if (!TextUtils.isEmpty(note)) sb.append('\n').append(note);
        sb.append('\n').append(getContext().getString(R.string.call_driver)).append(" × ").append(driverCount);
        summary.setText(sb);
        setVisibility(VISIBLE);
        // A repeated initialize stops the previous timer first, so only one countdown is running
        // when finish is reached.
        stopTimer();
        timer = new CountDownTimer(SECONDS * 1000L, 1000) {
            @Override
            public void onTick(long left) {
                // Rounds the remaining milliseconds up so the label counts 5s down to 1s rather
                // than 4s to 0s: 4987 ms shows 5s and 12 ms shows 1s.
                countdown.setText(((left + 999) / 1000) + "s");
            }

            @Override
            public void onFinish() {
                // Cleared first so the stopTimer call inside finish does not cancel the timer that
                // has just ended.
                timer = null;
                finish(true);
            }
        }.start();
    }

    /** Stops the countdown and hides the view without telling the callback. */
    public void cancel() {
        stopTimer();
        setVisibility(GONE);
    }

    private void finish(boolean confirm) {
        // The callback is taken and cleared before cancel hides the view. A tap that arrives
        // together with the end of the timer then finds null and returns.
        Callback cb = callback;
        callback = null;
        cancel();
        if (cb == null) return;
        if (confirm) cb.orderConfirmCallback();
        else cb.orderCancelCallback();
    }

    private void stopTimer() {
        if (timer != null) timer.cancel();
        timer = null;
    }
}
