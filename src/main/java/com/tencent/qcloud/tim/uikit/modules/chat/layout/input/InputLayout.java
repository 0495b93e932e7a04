/*
 * Builds the chat input bar: a phrases button, a text field of up to 4 lines, a "+" button and a
 * send button, with a panel below. The panel holds either the common-words fragment or a 4-column
 * grid of actions, never both, and it is hidden when empty. The action list is rebuilt whenever a
 * flag or the extra actions change: location comes first unless it is disabled, then the extras.
 * Picking a location goes through a tagged, view-less fragment that starts the picker and receives
 * its result. The constructor relinks that fragment after the Activity is recreated, and the
 * result is sent as a location message through the MessageHandler.
 */
package com.tencent.qcloud.tim.uikit.modules.chat.layout.input;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.obbetor.android.client.tim.LocationPickerActivity;

import com.tencent.qcloud.tim.uikit.R;
import com.tencent.qcloud.tim.uikit.component.face.CommonUserWordCallBack;
import com.tencent.qcloud.tim.uikit.component.face.CommonUserWordFragment;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.inputmore.InputMoreActionUnit;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.inputmore.MoreActionsAdapter;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfoUtil;
import com.tencent.qcloud.tim.uikit.utils.SoftKeyBoardUtil;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

// The chat input: common-words button, text field, "more" button and send; below it the common-words or actions panel.
public class InputLayout extends LinearLayout {
    /**
     * This request code is the only one PickerFragment acts on. Other results are ignored.
     */
    private static final int REQUEST_LOCATION = 1001;
    /**
     * The tag lets pickLocation reuse an existing picker fragment and lets the constructor find
     * one restored by the FragmentManager.
     */
    private static final String PICKER_TAG = "uikit_input_picker";

    public interface MessageHandler {
        void sendMessage(MessageInfo msg);
    }

    private final EditText input;
    private final Button wordsButton;
    private final Button moreButton;
    private final FrameLayout panel;
    private final RecyclerView actionsView;
    private final MoreActionsAdapter actionsAdapter;
    /**
     * This list is rebuilt by refreshActions and given to the adapter. Row clicks look up the same
     * list by position, so both stay aligned.
     */
    private final List<InputMoreActionUnit> actions = new ArrayList<>();
    private final List<InputMoreActionUnit> extraActions = new ArrayList<>();
    private MessageHandler messageHandler;
    private CommonUserWordCallBack commonUserWordCallBack;
    private CommonUserWordFragment wordsFragment;
    private boolean moreInputDisabled;
    private boolean addressActionDisabled;
    private boolean sendPhotoActionDisabled;
    private boolean captureActionDisabled;

    public InputLayout(Context context) {
        this(context, null);
    }

    public InputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        wordsButton = new Button(context);
        wordsButton.setText("常用语");
        bar.addView(wordsButton);
        input = new EditText(context);
        input.setMaxLines(4);
        bar.addView(input, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        moreButton = new Button(context);
        moreButton.setText("+");
        bar.addView(moreButton);
        Button send = new Button(context);
        send.setText("发送");
        bar.addView(send);

        panel = new FrameLayout(context);
        // A generated id is needed because showCommonWords puts the fragment into the panel by
        // container id.
        panel.setId(View.generateViewId());
        panel.setVisibility(GONE);
        addView(panel, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        actionsView = new RecyclerView(context);
        actionsView.setLayoutManager(new GridLayoutManager(context, 4));
        actionsAdapter = new MoreActionsAdapter(context);
        // An adapter position maps straight to actions. For example, with location disabled and
        // two extras, position 0 is the first extra.
        actionsAdapter.setClickListener((position, view) -> {
            View.OnClickListener l = actions.get(position).getOnClickListener();
            if (l != null) l.onClick(view);
        });
        actionsView.setAdapter(actionsAdapter);

        send.setOnClickListener(v -> {
            String text = input.getText().toString();
            // Only the trimmed text is checked for emptiness; the text is sent untrimmed, so "  hi
            // " goes out with its spaces. The field is cleared only when a handler took the
            // message.
            if (!TextUtils.isEmpty(text.trim()) && messageHandler != null) {
                messageHandler.sendMessage(MessageInfoUtil.buildTextMessage(text));
                input.setText("");
            }
        });
        wordsButton.setOnClickListener(v -> {
            // The button toggles: a second tap while the phrases fragment is shown hides the
            // panel, and otherwise it switches the panel to phrases.
            if (panel.getVisibility() == VISIBLE && wordsFragment != null && wordsFragment.isAdded()) hidePanel();
            else showCommonWords();
        });
        moreButton.setOnClickListener(v -> {
            // An attached actions grid means the actions are shown, so the tap hides them.
            // Otherwise the panel switches to actions.
            if (panel.getVisibility() == VISIBLE && actionsView.getParent() != null) hidePanel();
            else showActions();
        });
        refreshActions();
        if (context instanceof Activity) {
            Fragment restored = ((Activity) context).getFragmentManager().findFragmentByTag(PICKER_TAG);
            // After the Activity is recreated, the restored picker still points to the old layout.
            // It is pointed at this one here, so a late result reaches the live input.
            if (restored instanceof PickerFragment) ((PickerFragment) restored).inputLayout = this;
        }
    }

    public void setMessageHandler(MessageHandler handler) {
        this.messageHandler = handler;
    }

    public void setCommonUserWordCallBack(CommonUserWordCallBack callBack) {
        this.commonUserWordCallBack = callBack;
    }

    public String getInputText() {
        return input.getText().toString();
    }

    public void setInputText(String text) {
        input.setText(text);
        // The cursor moves to the end of the set text so typing continues after it.
        input.setSelection(input.getText().length());
    }

    // Hides the common-words button, e.g. when the phrases could not be loaded.
    public void disableCommonWords(boolean disable) {
        wordsButton.setVisibility(disable ? GONE : VISIBLE);
    }

    public void showCommonWords() {
        // Phrases need both a callback and an Activity's FragmentManager. Without either, the tap
        // does nothing.
        if (commonUserWordCallBack == null || !(getContext() instanceof Activity)) {
            return;
        }
        SoftKeyBoardUtil.hideKeyBoard(input);
        // The grid is removed first so the panel holds only the fragment.
        panel.removeView(actionsView);
        panel.setVisibility(VISIBLE);
        FragmentManager fm = ((Activity) getContext()).getFragmentManager();
        // One fragment instance is created and reused on later taps. Its listener is fixed at
        // creation, so a callback set afterwards does not reach it.
        if (wordsFragment == null) {
            wordsFragment = CommonUserWordFragment.Instance();
            wordsFragment.setListener(commonUserWordCallBack);
        }
        // replace swaps out any fragment already in the panel. Committing with state loss allowed
        // lets a tap after the state is saved go through.
        fm.beginTransaction().replace(panel.getId(), wordsFragment).commitAllowingStateLoss();
    }

    private void showActions() {
        if (moreInputDisabled) {
            return;
        }
        SoftKeyBoardUtil.hideKeyBoard(input);
        removeWordsFragment();
        // The grid is added only when it is not already attached, because adding a view that has a
        // parent throws.
        if (actionsView.getParent() == null) panel.addView(actionsView);
        panel.setVisibility(VISIBLE);
    }

    private void hidePanel() {
        removeWordsFragment();
        panel.removeView(actionsView);
        panel.setVisibility(GONE);
    }

    private void removeWordsFragment() {
        // isAdded can only be true after showCommonWords ran, and that method required an
        // Activity, so the cast below holds.
        if (wordsFragment != null && wordsFragment.isAdded()) {
            ((Activity) getContext()).getFragmentManager().beginTransaction().remove(wordsFragment).commitAllowingStateLoss();
        }
    }

    public void disableMoreInput(boolean disable) {
        moreInputDisabled = disable;
        moreButton.setVisibility(disable ? GONE : VISIBLE);
        // Disabling also closes an open panel, so no grid stays visible after the "+" button is
        // hidden.
        if (disable) hidePanel();
    }

    // Photo and camera messages need the IM SDK's image element, which the app's SDK does not offer: only the flag is kept.
    public void disableSendPhotoAction(boolean disable) {
        sendPhotoActionDisabled = disable;
        refreshActions();
    }

    public void disableCaptureAction(boolean disable) {
        captureActionDisabled = disable;
        refreshActions();
    }

    public void disableAddressAction(boolean disable) {
        addressActionDisabled = disable;
        refreshActions();
    }

    // Extra actions from the app's config, shown after the built-in ones.
    public void setActionDatas(List<InputMoreActionUnit> extra) {
        extraActions.clear();
        if (extra != null) extraActions.addAll(extra);
        refreshActions();
    }

    private void refreshActions() {
        // The list is cleared and rebuilt on every call, so the order is always location first,
        // then the extras in the order they were given.
        actions.clear();
        if (!addressActionDisabled) {
            InputMoreActionUnit location = new InputMoreActionUnit();
            location.setIconResId(android.R.drawable.ic_menu_mylocation);
            location.setTitleId(R.string.uikit_action_location);
            location.setOnClickListener(v -> pickLocation());
            actions.add(location);
        }
        actions.addAll(extraActions);
        actionsAdapter.setData(actions);
    }

    private void pickLocation() {
        if (!(getContext() instanceof Activity)) {
            return;
        }
        FragmentManager fm = ((Activity) getContext()).getFragmentManager();
        PickerFragment picker = (PickerFragment) fm.findFragmentByTag(PICKER_TAG);
        if (picker == null) {
            picker = new PickerFragment();
            fm.beginTransaction().add(picker, PICKER_TAG).commitAllowingStateLoss();
            // Running pending transactions attaches the fragment now. A Fragment that is not added
            // cannot start an activity for a result.
            fm.executePendingTransactions();
        }
        // The reference is refreshed on every pick, so a fragment found by its tag reports to this
        // layout.
        picker.inputLayout = this;
        picker.startActivityForResult(new Intent(getContext(), LocationPickerActivity.class), REQUEST_LOCATION);
    }

    // Sends the picked place as a location message; its description is the JSON that MessagePositionHolder reads.
    void onLocationPicked(Intent data) {
        try {
            // Missing coordinates fall back to 0.
            double latitude = data.getDoubleExtra("latitude", 0);
            double longitude = data.getDoubleExtra("longitude", 0);
            JSONObject desc = new JSONObject();
            desc.put("address", data.getStringExtra("address"));
            desc.put("detailAddress", data.getStringExtra("detailAddress"));
            desc.put("imageUrl", data.getStringExtra("img"));
            desc.put("latitude", latitude);
            desc.put("longitude", longitude);
            if (messageHandler != null) {
                // The coordinates are passed longitude first, then latitude, after the JSON
                // description.
                messageHandler.sendMessage(MessageInfoUtil.buildLocationMessage(desc.toString(), longitude, latitude));
            }
            hidePanel();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The fragment has no view. It only starts the picker and receives the result, because it is
     * the object startActivityForResult reports back to.
     */
    public static class PickerFragment extends Fragment {
        InputLayout inputLayout;

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // Results arriving before a layout is linked, or without data, are dropped.
            if (requestCode == REQUEST_LOCATION && resultCode == Activity.RESULT_OK && data != null && inputLayout != null) {
                inputLayout.onLocationPicked(data);
            }
        }
    }
}
