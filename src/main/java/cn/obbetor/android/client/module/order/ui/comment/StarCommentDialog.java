/*
 * Dialog for rating a finished order with one to five stars, the tags configured for the chosen
 * level, and a remark. create must be called before showing: it picks the order id, stores the tag
 * sets and switches between an editable and a read-only form. In the editable form, each user star
 * change rebuilds the tag checkboxes for that level. Submit sends the level, remark and checked
 * tag texts, then dismisses the dialog and reports the level.
 */
package cn.obbetor.android.client.module.order.ui.comment;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import cn.obbetor.android.base.ToastUtil;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.core.config2.model.CommentTag;
import cn.obbetor.android.client.daijia.NormalCommentInfo;
import cn.obbetor.android.client.net.OrderRequests;

/** Star rating of a finished order with the tags offered for the chosen level and a remark; shows a given rating read-only. */
public class StarCommentDialog extends Dialog implements RatingBar.OnRatingBarChangeListener {

    public interface StarListener {
        void onStart();

        void onStarSelected(int level);
    }

    /**
     * Indexed by level minus one, so level 1 uses the first entry.
     */
    private static final int[] LEVEL_TEXTS = {R.string.ui_star_1, R.string.ui_star_2, R.string.ui_star_3,
            R.string.ui_star_4, R.string.ui_star_5};

    private final RatingBar ratingBar;
    private final TextView levelText;
    private final LinearLayout tagsLayout;
    private final EditText remarkInput;
    private final Button submit;
    private StarListener listener;
    private NormalCommentInfo.LevelLabels labels;
    private String orderId;
    private boolean started;

    public StarCommentDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        // 16 dp in pixels, e.g. 32 px at density 2.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);
        ratingBar = new RatingBar(context);
        ratingBar.setNumStars(5);
        // Whole steps only, so casting the rating to int loses nothing.
        ratingBar.setStepSize(1);
        ratingBar.setOnRatingBarChangeListener(this);
        LinearLayout.LayoutParams wrap = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        root.addView(ratingBar, wrap);
        levelText = new TextView(context);
        root.addView(levelText);
        tagsLayout = new LinearLayout(context);
        tagsLayout.setOrientation(LinearLayout.VERTICAL);
        root.addView(tagsLayout);
        remarkInput = new EditText(context);
        remarkInput.setHint(R.string.ui_comment_hint);
        root.addView(remarkInput);
        submit = new Button(context);
        submit.setText(R.string.ui_comment_submit);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitComment();
            }
        });
        root.addView(submit);
        setContentView(root);
    }

    public static String getLevelText(int level) {
        // Levels outside 1 to 5, such as 0 before any star, give an empty text.
        if (level < 1 || level > 5) return "";
        return cn.obbetor.android.client.EDJApp.getInstance().getString(LEVEL_TEXTS[level - 1]);
    }

    public void setListener(StarListener listener) {
        this.listener = listener;
    }

    /** Prepares the dialog for an order; with commented, shows the given level and tags only. */
    public StarCommentDialog create(String orderId, String orderNo, int level, boolean commented,
                                    NormalCommentInfo.LevelLabels labels, List<String> commentedLabels) {
        // An empty or null orderId falls back to orderNo.
        this.orderId = !TextUtils.isEmpty(orderId) ? orderId : orderNo;
        this.labels = labels;
        // Reset so onStart fires once each time the dialog is prepared.
        this.started = false;
        ratingBar.setIsIndicator(commented);
        // This change reports fromUser false and onRatingChanged returns at once, so the level
        // text and tags are set explicitly below.
        ratingBar.setRating(level);
        levelText.setText(getLevelText(level));
        remarkInput.setVisibility(commented ? View.GONE : View.VISIBLE);
        submit.setVisibility(commented ? View.GONE : View.VISIBLE);
        // Cleared first so tags from an earlier create do not pile up.
        tagsLayout.removeAllViews();
        if (commented) {
            if (commentedLabels != null) {
                for (String label : commentedLabels) {
                    // Plain text, not checkboxes; submit is hidden in this form, so submitComment
                    // never casts these views.
                    TextView tag = new TextView(getContext());
                    tag.setText(label);
                    tagsLayout.addView(tag);
                }
            }
        } else {
            showTags(level);
        }
        return this;
    }

    private void showTags(int level) {
        tagsLayout.removeAllViews();
        // No labels, or no tags for the level, leaves the layout empty; boxes checked for the
        // previous level are lost on each rebuild.
        List<CommentTag> tags = labels == null ? null : labels.getLabelsByLevel(level);
        if (tags == null) return;
        for (CommentTag tag : tags) {
            CheckBox box = new CheckBox(getContext());
            box.setText(tag.text);
            tagsLayout.addView(box);
        }
    }

    @Override
    public void onRatingChanged(RatingBar bar, float rating, boolean fromUser) {
        if (!fromUser) return;
        if (!started && listener != null) {
            started = true;
            listener.onStart();
        }
        // Dropping to zero stars gives an empty level text and asks the labels for level 0.
        levelText.setText(getLevelText((int) rating));
        showTags((int) rating);
    }

    private void submitComment() {
        final int level = (int) ratingBar.getRating();
        // With no stars, nothing is sent.
        if (level < 1) return;
        List<String> picked = new ArrayList<>();
        for (int i = 0; i < tagsLayout.getChildCount(); i++) {
            CheckBox box = (CheckBox) tagsLayout.getChildAt(i);
            // Every child is a CheckBox here because showTags built them; the texts are joined
            // with commas, e.g. checked tags A and B send "A,B".
            if (box.isChecked()) picked.add(box.getText().toString());
        }
        // Disabled until the request answers, blocking double sends.
        submit.setEnabled(false);
        OrderRequests.commentOrder(orderId, "", level, 0, remarkInput.getText().toString().trim(),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        submit.setEnabled(true);
                        dismiss();
                        if (listener != null) listener.onStarSelected(level);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On failure the dialog stays open with its input, so the user can retry.
                        submit.setEnabled(true);
                        ToastUtil.showMessage(R.string.ui_comment_failed);
                    }
                }, TextUtils.join(",", picked));
    }
}
