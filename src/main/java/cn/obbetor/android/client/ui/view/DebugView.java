/*
 * Shows an on-screen text log with a button that clears it and a button that shows or hides it.
 * The static log methods post a DebugLogEvent on one private static bus, but only when
 * setDebugEnabled(true) has been called. Each DebugView registers with that bus while attached to
 * a window, so every attached instance receives and appends each message on the main thread.
 */
package cn.obbetor.android.client.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.obbetor.android.base.ToastUtil;
import cn.obbetor.android.base.eventbus.Event;
import cn.obbetor.android.base.eventbus.EventBusNew;
import cn.obbetor.android.base.eventbus.ThreadType;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.core.event.DebugLogEvent;

public class DebugView extends FrameLayout implements View.OnClickListener {

    private ScrollView scrollView;
    private TextView infoText;
    /**
     * Kept in step with the TextView text, and cleared together with it.
     */
    private StringBuilder logBuffer = new StringBuilder();
    private Button clearButton;
    private Button toggleButton;
    /**
     * Static and false by default, so log calls do nothing until debugging is enabled for all
     * instances.
     */
    private static boolean enabled = false;

    public static void log(String string) {
        logWithTag("", string);
    }

    public static void logWithTag(String tag, String string) {
        if (enabled) {
            // Posting can happen from any thread, because onLogEvent is delivered on the main
            // thread.
            eventBus.post(new DebugLogEvent(string));
        }
    }

    public static void setDebugEnabled(boolean enable) {
        DebugView.enabled = enable;
    }

    public DebugView(@NonNull Context context) {
        this(context, null);
    }

    /**
     * One bus shared by all instances and the static log methods.
     */
    private static final EventBusNew eventBus = new EventBusNew();

    public DebugView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public void initViews(Context context) {
        // Inflating with this view as the root attaches the layout directly to this frame.
        View v = LayoutInflater.from(context).inflate(R.layout.view_debug_view, this);
        scrollView = v.findViewById(R.id.ll_info);
        infoText = v.findViewById(R.id.tv_info);
        clearButton = v.findViewById(R.id.btn_clear);
        toggleButton = v.findViewById(R.id.btn_open);
        clearButton.setOnClickListener(this);
        toggleButton.setOnClickListener(this);
    }

    @Event(runOn = ThreadType.MAIN)
    public void onLogEvent(DebugLogEvent e) {
        String log = e.getData();
        appendLog(log);
    }

    private void appendLog(String log) {
        // Null or empty messages are skipped, so no blank lines are added.
        if (!TextUtils.isEmpty(log)) {
            logBuffer.append(log).append("\n");
            infoText.append(log + "\n");
            // Scrolls to the bottom so the newest line is visible.
            scrollView.fullScroll(ScrollView.FOCUS_DOWN);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A view receives messages only while it is attached, and unregisters before detaching.
        eventBus.register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        eventBus.unregister(this);
        super.onDetachedFromWindow();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == clearButton.getId()) {
            logBuffer.delete(0, logBuffer.length());
            infoText.setText("");
            ToastUtil.showMessage("成功清除");
        } else if (v.getId() == toggleButton.getId()) {
            // The button label names the next action: "显示" once the log is hidden, "隐藏" once it is
            // shown.
            boolean isShow = scrollView.getVisibility() == VISIBLE;
            scrollView.setVisibility(isShow ? GONE : VISIBLE);
            toggleButton.setText(isShow ? "显示" : "隐藏");
        }
    }
}
