/*
 * Bottom-anchored rating dialog: tapping one of five star checkboxes sets the rating and updates
 * the tip text, and reveals a text box and a submit button. Submit checks the input and posts the
 * rating and trimmed text through ShouqiApi.evaluateDriver. Views are looked up in onCreate, so
 * start, showEvaluated and every UI helper must run after the dialog has been created. The enabled
 * flag, cleared by showEvaluated, turns the stars into a read-only display of an earlier rating.
 * While a request is pending, the submit button is dimmed and disabled; any failure re-enables it.
 */
package cn.obbetor.android.client.evaluate.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.obbetor.android.base.ToastUtil;
import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.core.config2.model.CommentTag;
import cn.obbetor.android.client.api.request.JsonRequest;
import cn.obbetor.android.client.module.shouqi.api.response.BaseResponse;
import cn.obbetor.android.client.shouqi.api.ShouqiApi;
import cn.obbetor.android.client.util.AppUtil;
import cn.obbetor.android.client.util.DensityUtil;
import cn.obbetor.android.client.util.ScreenUtil3;
import com.nineoldandroids.view.ViewHelper;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CommentDialog extends Dialog implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private static final int DEFAULT_RATING = 0;

    private static final int RATING_MAX = 5;

    private static int animDuration;

    private ImageView closeIcon;

    private CheckBox star1, star2, star3, star4, star5;

    private Button submitButton;

    private TextView tipText;

    private EditText suggestionEdit;

    private View editContainer;

    private View dialogView;

    /**
     * Stars in order, so index i holds the star for rating i + 1; built by initStars and read by
     * showEvaluated.
     */
    private CheckBox[] stars;

    /**
     * Current rating, where 0 means none chosen; set from the tag of the last tapped star and read
     * by submit.
     */
    private int rating = DEFAULT_RATING;

    private CommentListener listener;

    private List<CommentTag> defaultTags = new ArrayList<CommentTag>();

    /**
     * Indexes, as strings, into the tag list for the current rating; submit skips entries that
     * fall outside that list.
     */
    private List<String> selectedTagIds = new ArrayList<String>();

    private String orderNo;

    private String partnerOrderNo;

    /**
     * Optional tag lists keyed by the rating as a string, such as "4"; submit falls back to
     * defaultTags when the map is null or lacks the key.
     */
    private HashMap<String, List<CommentTag>> tagMap;

    private JsonRequest serviceCallback;

    /**
     * These three identify the order and user for evaluateDriver; only the four-argument
     * constructor sets them, not start.
     */
    private String orderNumber;
    private String partnerNumber;
    private String userId;
    private String orderTitle;
    /**
     * False after showEvaluated, which makes onCheckedChanged ignore every star change.
     */
    private boolean enabled=true;

    public CommentDialog(Context context, int theme) {
        super(context, theme);
    }

    public CommentDialog(Context context, boolean cancelable,
            DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /**
     * Applies the dialog theme; the other two constructors leave the order and user fields null.
     */
    public CommentDialog(Context activity, String orderNumber, String partnerNumber,String userId) {
        this(activity, R.style.sq_payment_dialog);
        this.orderNumber = orderNumber;
        this.partnerNumber = partnerNumber;
        this.userId = userId;
    }

    /**
     * Re-enables submit and restores the empty state: prompt tip, editor and submit button hidden.
     */
    private void resetRating() {
        setSubmitEnabled(true);
        updateRating(DEFAULT_RATING);
    }

    private void bindListeners() {
        submitButton.setOnClickListener(this);
        closeIcon.setOnClickListener(this);
    }

    private void initStars() {
        star1 = (CheckBox) findViewById(R.id.level1);
        star1.setOnCheckedChangeListener(this);
        star1.setChecked(false);

        star2 = (CheckBox) findViewById(R.id.level2);
        star2.setOnCheckedChangeListener(this);
        star2.setChecked(false);

        star3 = (CheckBox) findViewById(R.id.level3);
        star3.setOnCheckedChangeListener(this);
        star3.setChecked(false);

        star4 = (CheckBox) findViewById(R.id.level4);
        star4.setOnCheckedChangeListener(this);
        star4.setChecked(false);

        star5 = (CheckBox) findViewById(R.id.level5);
        star5.setOnCheckedChangeListener(this);
        star5.setChecked(false);

        stars = new CheckBox[] { star1, star2, star3, star4, star5 };
    }

    private void initViews() {
        animDuration = 300;
        closeIcon = (ImageView) dialogView.findViewById(R.id.icon_delete);
        tipText = (TextView) dialogView.findViewById(R.id.tv_top_doc);
        editContainer = dialogView.findViewById(R.id.view_edit_container);
        submitButton = (Button) dialogView.findViewById(R.id.btn_sumit_comment);
        suggestionEdit = (EditText) dialogView.findViewById(R.id.edt_suggestion);
        // emojiFilter is a field initializer, so it already exists when onCreate reaches this
        // call.
        suggestionEdit.setFilters(new InputFilter[] {
            emojiFilter
        });
        bindListeners();
        initStars();
    }

    private void hideEditor() {

        editContainer.setVisibility(View.GONE);
        submitButton.setVisibility(View.GONE);
    }

    private void showEditor() {

        editContainer.setVisibility(View.VISIBLE);
        submitButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if(enabled==false){
            return;
        }
        // The rating comes from the tapped star's tag, not from isChecked, so tapping an already
        // checked star keeps that star's level instead of clearing it.
        Integer ratingLevel = AppUtil.parseInt((String) buttonView.getTag());
        int currentRating = ratingLevel;
        rating = currentRating;
        star1.setButtonDrawable(R.drawable.eratingbar_bg_new);
        // The listener is detached around each setChecked so the programmatic change does not
        // re-enter this method; for example, tapping the star tagged 3 checks the stars tagged 1
        // to 3 and unchecks those tagged 4 and 5.
        star1.setOnCheckedChangeListener(null);
        star1.setChecked(AppUtil.parseInt((String) star1.getTag()) <= ratingLevel);
        star1.setOnCheckedChangeListener(this);

        star2.setButtonDrawable(R.drawable.eratingbar_bg_new);
        star2.setOnCheckedChangeListener(null);
        star2.setChecked(AppUtil.parseInt((String) star2.getTag()) <= ratingLevel);
        star2.setOnCheckedChangeListener(this);

        star3.setButtonDrawable(R.drawable.eratingbar_bg_new);
        star3.setOnCheckedChangeListener(null);
        star3.setChecked(AppUtil.parseInt((String) star3.getTag()) <= ratingLevel);
        star3.setOnCheckedChangeListener(this);

        star4.setButtonDrawable(R.drawable.eratingbar_bg_new);
        star4.setOnCheckedChangeListener(null);
        star4.setChecked(AppUtil.parseInt((String) star4.getTag()) <= ratingLevel);
        star4.setOnCheckedChangeListener(this);

        star5.setButtonDrawable(R.drawable.eratingbar_bg_new);
        star5.setOnCheckedChangeListener(null);
        // Same test as the four above, written as a ternary: checked when the tag is at most the
        // rating.
        star5.setChecked(AppUtil.parseInt((String) star5.getTag()) > ratingLevel ? false : true);
        star5.setOnCheckedChangeListener(this);
        updateRatingUi(currentRating);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_sumit_comment:
                CommentDialog.this.submit();
                break;
            case R.id.btnRight:
                EDJApp.startHomeActivity(getContext());
                break;
            // Dismisses first, then collapses the editor so the text box is hidden if the dialog
            // is shown again.
            case R.id.icon_delete:
                dismiss();
                hideEditor();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        LayoutInflater inflater = LayoutInflater.from(getContext());
        dialogView = inflater.inflate(R.layout.view_comment_new, null);
        setContentView(dialogView);

        initViews();
        Window window = getWindow();
        if (window != null) {
            // The color resource fills the full-screen window around the padded content.
            window.setBackgroundDrawable(new ColorDrawable(getContext().getResources().getColor(R.color.color_6619191a)));
            window.setGravity(Gravity.BOTTOM);

            // Top padding is 22% of the screen width; a 1080 px wide screen gives 237.6, truncated
            // to 237 px by the cast, which pushes the content toward the bottom.
            int height = (int) (ScreenUtil3.getScreenWidth() * 0.22d);
            int padding = DensityUtil.dp2px(getContext(), 7f);
            window.getDecorView().setPadding(padding, height, padding, padding);

            Point point = new Point();
            Display display = getWindow().getWindowManager().getDefaultDisplay();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
                display.getSize(point);
            }

            setCanceledOnTouchOutside(true);
            // This runs after setCanceledOnTouchOutside, so the back key does not cancel the
            // dialog; the close icon is the way out.
            setCancelable(false);

            WindowManager.LayoutParams p = window.getAttributes();
            // Full-size window, so the bottom gravity and decor padding alone decide where the
            // content sits.
            p.width = WindowManager.LayoutParams.MATCH_PARENT;
            p.height = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(p);
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Must be set before a submit can succeed, because postEvaluation calls listener.onRated
     * without a null check.
     */
    public void setListener(CommentListener listener) {
        this.listener = listener;
    }



    /**
     * Picks a string by rating % 6: 0 shows the prompt in grey, 3 shows the "commonly" text in
     * dark color, and 6 would wrap back to the prompt.
     */
    private void updateTip(int rating) {
        int[] tips = new int[] {
                R.string.your_comment_tip, R.string.very_unhappy, R.string.unhappy,
                R.string.commonly, R.string.good, R.string.very_good
        };
        tipText.setText(tips[rating  % 6]);
        if (rating == 0) {
            tipText.setTextColor(AppUtil.getColor(R.color.text_color_999));
        } else {
            tipText.setTextColor(AppUtil.getColor(R.color.color_19191A));
        }
    }

    private void updateRating(int rating) {
        updateTip(rating);
        updateEditorVisibility(rating);
        updateSubmitVisibility(rating);
    }

    /**
     * Toggles the editor and submit button here, then updateRating sets them again along with the
     * tip; every check tests rating == 0.
     */
    private void updateRatingUi(int rating) {
        if (rating == 0) {
            hideEditor();
        } else {
            showEditor();
        }
        updateRating(rating);
    }

    private void updateEditorVisibility(int rating) {
        if (rating == 0) {
            editContainer.setVisibility(View.GONE);
        } else {
            editContainer.setVisibility(View.VISIBLE);
        }
    }

    private void updateSubmitVisibility(int rating) {
        if (rating == 0) {
            submitButton.setVisibility(View.GONE);
        } else {
            submitButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Alpha 0.3 marks the button as unusable while a request is pending; ViewHelper applies alpha
     * on older platforms as well.
     */
    private void setSubmitEnabled(boolean enabled) {
        if (enabled) {
            ViewHelper.setAlpha(submitButton, 1.0f);
        } else {
            ViewHelper.setAlpha(submitButton, 0.3f);
        }
        submitButton.setEnabled(enabled);
    }

    private void submit() {
        // All three builders receive the same tag names and text, joined by commas; only info is
        // sent to the server.
        StringBuffer comments = new StringBuffer();
        StringBuffer orderRetunCommentsPhone = new StringBuffer();
        StringBuffer labels = new StringBuffer();

        int rating = this.rating;

        if (rating > DEFAULT_RATING) {
            List<CommentTag> tags = null;
            if (tagMap != null) {
                tags = tagMap.get(String.valueOf(rating));
            }
            if (tags == null) {
                tags = defaultTags;
            }
            for (String index : selectedTagIds) {
                // Index strings outside the list are skipped; with 3 tags, "2" is used and "3" is
                // dropped.
                if (AppUtil.parseInt(index) >= 0 && AppUtil.parseInt(index) < tags.size()) {
                    // A comma goes only before the second and later items.
                    if (comments.length() > 0) {
                        comments.append(",");
                        orderRetunCommentsPhone.append(",");
                        labels.append(",");
                    }
                    String tagKey = tags.get(AppUtil.parseInt(index)).name;
                    comments.append(tagKey);
                    orderRetunCommentsPhone.append(tagKey);
                    labels.append(tagKey);
                }
            }
        }

        String info = suggestionEdit.getText().toString().trim();

        if (!TextUtils.isEmpty(info)) {
            if (comments.length() > 0) {
                comments.append(",");
                orderRetunCommentsPhone.append(",");
                labels.append(",");
            }
            comments.append(info);
            orderRetunCommentsPhone.append(info);
            labels.append(info);
        }

        // Five stars with no text adds the very_good label, so such a submit passes the check
        // below with empty content.
        if (TextUtils.isEmpty(info) && 5 == rating) { // 五星且未填写评价时，默认补上好评标签
            if (labels.length() > 0) {
                labels.append(",");
            }
            labels.append(getContext().getString(R.string.very_good));
        }
        // && binds tighter than ||, so this rejects when rating is 0, or when no tags are selected
        // and labels is empty; rating 3 with no tags and no text is rejected, while rating 5 with
        // no text passes.
        if (selectedTagIds.size() == 0 && TextUtils.isEmpty(labels.toString()) || rating == 0) {
            ToastUtil.showMessage(R.string.please_comment);
            setSubmitEnabled(true);
            return;
        }
        // Disabling before the post stops a second tap from sending a duplicate request; the
        // callbacks re-enable the button on failure.
        setSubmitEnabled(false);
        postEvaluation(rating, info);

    }
    
    private void postEvaluation(final int rating,String content){
        ShouqiApi.evaluateDriver(orderNumber, partnerNumber, content, rating, userId, new Response.Listener<BaseResponse>() {

            @Override
            public void onResponse(BaseResponse response) {
                // Code 0 means success; any other code shows the server message and lets the user
                // retry.
                if(response.code == 0){
                    ToastUtil.showLongMessage("评价成功");
                    dismiss();
                    listener.onRated(rating);
                } else {
                    ToastUtil.showLongMessage(response.message);
                    setSubmitEnabled(true);
                }
            }
        }, new Response.ErrorListener() {
            
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or parse errors from Volley also re-enable submit so the user can try
                // again.
                ToastUtil.showLongMessage(error.getMessage());
                setSubmitEnabled(true);
            }
        });
    }

    /**
     * Stores the order numbers and checks only partnerOrderNo; when it is empty, a toast is shown
     * and the rating state is left as it was. evaluateDriver does not use these fields.
     */
    public void start(String partnerOrderNo, String orderNo) {
        this.partnerOrderNo = partnerOrderNo;
        this.orderNo = orderNo;
        if (!TextUtils.isEmpty(this.partnerOrderNo)) {
            resetRating();
        } else {
            Toast.makeText(getContext(),
                    getContext().getString(R.string.error_extras), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Read-only view of a past rating: clearing enabled first makes the setChecked calls below
     * return early in onCheckedChanged. Stars up to the rating are checked; for example, 3.5
     * checks stars 1 to 3.
     */
    public void showEvaluated(float rating) {
        this.enabled=false;
        editContainer.setVisibility(View.GONE);
        submitButton.setVisibility(View.GONE);
        tipText.setTextColor(AppUtil.getColor(R.color.c999));
        tipText.setText("已评价");
        for (int i = 1; i <= stars.length; i++) {
            stars[i - 1].setEnabled(false);
            if(i<=rating){
                stars[i - 1].setChecked(true);
            }else{
                stars[i - 1].setChecked(false);
            }
            
        }
    }

    /**
     * onRated receives the submitted rating after the server answers with code 0.
     */
    public interface CommentListener {

        void onStart();

        void onRated(int rating);
    }

    // 过滤代理对字符（表情等）
    public InputFilter emojiFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
                int dstart, int dend) {
            // Rejects the whole inserted chunk if any character is a surrogate: returning "" drops
            // it, while null keeps the input as typed. Pasting "ok😀" inserts nothing.
            for (int i = start; i < end; i++) {
                int type = Character.getType(source.charAt(i));
                if (type == Character.SURROGATE) {
                    return "";
                }
            }
            return null;
        }
    };
}
