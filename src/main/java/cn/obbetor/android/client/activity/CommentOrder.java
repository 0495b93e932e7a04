/*
 * Lets the user rate a finished order from 1 to 5 stars, tick fixed complaint reasons, add free
 * text and post it as a "c.order.comment" request. onCreate needs "order_id" and "driver_id"
 * extras, or it shows an error and finishes. The submit button is disabled on tap and re-enabled
 * on every path except success. The async callback stores code and message in fields, then sends a
 * what code to mHandler, and handlerEDMessage acts on it on the handler's side. On success it
 * either opens the home screen or returns the new rating to HistoryOrderDetail with
 * RESULT_CODE_FROM_COMMENT.
 */
package cn.obbetor.android.client.activity;

import cn.obbetor.android.client.ToastUtil2;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.Toast;

import cn.obbetor.android.client.AppInfo;
import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.data.UserStatusManager;
import cn.obbetor.android.client.data.network.AsynTaskListener;
import cn.obbetor.android.client.data.network.AsynTaskManager;
import cn.obbetor.android.client.view.EDJButtonWithIcon;

import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentOrder extends BaseActivity implements View.OnClickListener {
    /*
     * 默认为false,如果是true，评价完后就进入homeactivity页面
     */
    private boolean isFromCurrentOrder;
    /*
     * 订单id
     */
    private String order_id;
    /*
     * 司机ID
     */
    private String driver_id;
    /*
     * 接口返回的状态码
     */
    private int code;
    /*
     * 接口返回的消息
     */
    private String message;
    /*
     * 端口返回个人订单信息时的星级评论值
     */
    private float oriRating;
    /*
     * 评论星级控件
     */
    private RatingBar ratingBar;
    /*
     * 存放选择批评
     */
    private LinkedHashMap<Integer, String> selectedReasons = new LinkedHashMap<Integer, String>();

    /*
     * 未穿工作服,按钮
     */
    private RadioButton btn_unwear_uniforms;
    /*
     * 态度很差,按钮
     */
    private RadioButton btn_bad_attitude;
    /*
     * 技术差异,按钮
     */
    private RadioButton btn_tech_difference;
    /*
     * 乱收费,按钮
     */
    private RadioButton btn_charges;
    /*
     * 输入其他原因,或者希望改进之处
     */
    private EditText edt_suggestion;
    /*
     * 开始评论，按钮
     */
    private EDJButtonWithIcon btn_comment;
    /*
     * 未穿工作服是否被选中
     */
    private boolean uniforms_isSelect = false;
    /*
     * 态度很差是否被选中
     */
    private boolean attitude_isSelect = false;
    /*
     * 技术差异是否被选中
     */
    private boolean difference_isSelect = false;
    /*
     * 乱收费是否被选中
     */
    private boolean charges_isSelect = false;

    /**
     * The star bar steps in whole stars, and a rating of 0, whether passed in or set by the user,
     * is forced up to 1. Example: an unrated order arriving with "rating" 0 starts at 1 star, not
     * 5. showLayoutBtnGroup runs for the starting value so the text box matches it from the first
     * frame.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.activity_comment_order);
        setTopTopic(getString(R.string.comment_title));

        // 获取当前订单ID
        order_id = getIntent().getExtras().getString("order_id");
        // 获取司机Id
        driver_id = getIntent().getExtras().getString("driver_id");

        oriRating = getIntent().getExtras().getFloat("rating");
        isFromCurrentOrder = getIntent().getBooleanExtra("isfromcurrentorder", false);

        if (order_id != null && driver_id != null) {
            initView();

            ratingBar = (RatingBar) findViewById(R.id.ratingBar);

            ratingBar.setStepSize(1);

            if (oriRating == 0)
                oriRating = 1;

            ratingBar.setRating(oriRating);

            showLayoutBtnGroup(oriRating);

            ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                @Override
                public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {

                    if (rating == 0) {
                        ratingBar.setRating(1);
                    } else {
                        showLayoutBtnGroup(rating);
                    }
                }
            });
        } else {
            Toast.makeText(this, R.string.error_extras, Toast.LENGTH_SHORT).show();
            this.finish();
        }

    }

    /**
     * 按返回键返回
     */
    @Override
    public void onBackPressed() {
        setResult(HistoryOrderDetail.NO_COMMENT);
        super.onBackPressed();
    }

    /**
     * Each of the four reason buttons and the submit button report to onClick. btnRight is assumed
     * to be provided by BaseActivity.
     */
    private void initView() {
        btn_unwear_uniforms = (RadioButton) findViewById(R.id.radiobtn_unwear_uniforms);
        btn_unwear_uniforms.setOnClickListener(this);

        btn_bad_attitude = (RadioButton) findViewById(R.id.radiobtn_bad_attitude);
        btn_bad_attitude.setOnClickListener(this);

        btn_tech_difference = (RadioButton) findViewById(R.id.radiobtn_tech_difference);
        btn_tech_difference.setOnClickListener(this);

        btn_charges = (RadioButton) findViewById(R.id.radiobtn_charges);
        btn_charges.setOnClickListener(this);

        edt_suggestion = (EditText) findViewById(R.id.edt_suggestion);

        btn_comment = (EDJButtonWithIcon) findViewById(R.id.go_comment);
        btn_comment.setOnClickListener(this);

        btnRight.setOnClickListener(this);
    }

    /**
     * The what values are the ones sent from commitComment's callback: -1 for no response or
     * unparsable JSON, and 0, 1, 2 for the matching server codes. Case 1 wipes the stored token,
     * resets CallDriverForOther.isLogin and clears preferences before closing, so the user has to
     * sign in again. Case 1 and case 2 both show the message field that the callback set before
     * sending.
     */
    @Override
    protected void handlerEDMessage(Message msg) {
        hideWaiting();
        Bundle bundle;
        hideWaiting();
        switch (msg.what) {
            case -1:
                ToastUtil2.show(getApplicationContext(), R.string.network_connection_failure);
                break;
            case 0:
                if (this.isFromCurrentOrder) {
                    EDJApp.startHomeActivity(this);
                } else {
                    // The rating travels in the message bundle rather than being read from
                    // ratingBar here, and is returned to the caller so it can refresh its star
                    // display.
                    bundle = msg.getData();
                    Intent data = new Intent();
                    data.putExtra("rating", bundle.getFloat("rating"));
                    setResult(HistoryOrderDetail.RESULT_CODE_FROM_COMMENT, data);
                    finish();
                }
                break;
            case 1:
                ToastUtil2.show(getApplicationContext(), message);
                AppInfo.TOKEN = "";
                CallDriverForOther.isLogin = 0;
                mPreferences.clearPreferencs();
                finish();
                break;
            case 2:
                ToastUtil2.show(getApplicationContext(), message);
                break;
        }
    }

    /**
     * 开始评论订单
     * 
     * @param token
     * @param reason
     * @param comment
     */
    private void commitComment(String token, String reason, String comment) {

        this.showWaiting(getString(R.string.pleasewait_waiting));

        if (TextUtils.isEmpty(token)) {
            hideWaiting();
            btn_comment.setEnabled(true);
        } else {
            Hashtable<String, String> params = new Hashtable<String, String>();

            params.put("method", "c.order.comment");
            params.put("token", token);
            params.put("order_id", order_id);
            params.put("driver_id", driver_id);
            params.put("level", String.valueOf((int) ratingBar.getRating()));
            params.put("content", comment);
            params.put("reason", reason);
            params.put("status", String.valueOf(1));

            AsynTaskManager.execute(params, AsynTaskManager.POST, new AsynTaskListener() {

                @Override
                public void onTaskFinish(Object object) {
                    // canEnable stays true unless the server returns code 0. So after a network
                    // failure, bad JSON, code 1, code 2 or any other code, the button comes back,
                    // while after success it stays disabled until the screen leaves.
                    boolean canEnable = true;
                    if (object == null) {
                        mHandler.sendEmptyMessage(-1);
                    } else {
                        JSONObject response = null;
                        try {
                            response = new JSONObject(object.toString());
                            code = response.optInt("code");
                            message = response.optString("message");
                            if (code == 0) {
                                canEnable = false;
                                // 修改上一个页面的星级评论值
                                Message msg = new Message();
                                msg.what = 0;
                                Bundle bundle = new Bundle();
                                bundle.putFloat("rating", ratingBar.getRating());
                                msg.setData(bundle);
                                mHandler.sendMessage(msg);
                            } else if (code == 1) {
                                mHandler.sendEmptyMessage(1);
                            } else if (code == 2) {
                                mHandler.sendEmptyMessage(2);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            mHandler.sendEmptyMessage(-1);
                        }
                    }

                    if (canEnable) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                btn_comment.setEnabled(true);
                            }
                        });

                    }
                }
            });
        }
    }

    /**
     * Reason buttons only toggle their entry in selectedReasons, and submission is what reads that
     * state.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.radiobtn_unwear_uniforms:
            case R.id.radiobtn_bad_attitude:
            case R.id.radiobtn_tech_difference:
            case R.id.radiobtn_charges:
                setReasons(v.getId());
                break;
            case R.id.go_comment:
                btn_comment.setEnabled(false);
                uniforms_isSelect = selectedReasons.containsKey(R.id.radiobtn_unwear_uniforms);
                attitude_isSelect = selectedReasons.containsKey(R.id.radiobtn_bad_attitude);
                difference_isSelect = selectedReasons.containsKey(R.id.radiobtn_tech_difference);
                charges_isSelect = selectedReasons.containsKey(R.id.radiobtn_charges);
                // reason joins the chosen labels with no separator, in fixed button order, not in
                // tap order.
                StringBuffer reason = new StringBuffer();// 被选批评的原因
                if (uniforms_isSelect)
                    reason.append(btn_unwear_uniforms.getText());

                if (attitude_isSelect)
                    reason.append(btn_bad_attitude.getText());

                if (difference_isSelect)
                    reason.append(btn_tech_difference.getText());

                if (charges_isSelect)
                    reason.append(btn_charges.getText());

                // comment is the trimmed free text followed by each chosen label and a space, in
                // tap order, since selectedReasons is a LinkedHashMap. Example: empty text and
                // taps on attitude then uniforms give comment "<attitude> <uniforms> " and reason
                // "<uniforms><attitude>". The please-comment toast fires only when there is no
                // text and no reason at all.
                StringBuffer comment = new StringBuffer();

                comment.append(edt_suggestion.getText().toString().trim());
                for (Map.Entry<Integer, String> entry : selectedReasons.entrySet()) {
                    comment.append(entry.getValue());
                    comment.append(" ");
                }
                if (("").equals(comment.toString()) || ratingBar.getRating() == 0) {
                    Toast.makeText(this, R.string.please_comment, Toast.LENGTH_SHORT).show();
                    btn_comment.setEnabled(true);
                    return;
                }

                commitComment(UserStatusManager.getToken(), reason.toString().trim(), comment.toString());
                break;
        }
    }

    /**
     * 按钮切换状态
     * 
     * @param id
     */
    private void setReasons(int id) {
        if (id == 0)
            return;
        RadioButton btn = (RadioButton) findViewById(id);

        if (selectedReasons.containsKey(id)) {
            selectedReasons.remove(id);
            btn.setChecked(false);
        } else {
            selectedReasons.put(id, btn.getText().toString());
            btn.setChecked(true);
        }
    }

    /**
     * The back key-down, first press only, is handled here: it sets NO_COMMENT, finishes and plays
     * the close animation, then returns false. Every other key event goes to the default dispatch.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean isback = false;
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN
                && event.getRepeatCount() == 0) {
            setResult(HistoryOrderDetail.NO_COMMENT);
            finish();
            overridePendingTransition(R.anim.activity_close, 0);
        } else {
            isback = super.dispatchKeyEvent(event);
        }
        return isback;
    }

    /**
     * At 5 stars an empty text box is filled with the nice_service text and the cursor moved to
     * its end. Below 5, that exact text is cleared again and the other_suggestion hint shown,
     * while text the user typed is left alone.
     */
    private void showLayoutBtnGroup(float rating) {
        if (rating == 5.0f) {
            String nicesTr = getString(R.string.nice_service);

            if (TextUtils.isEmpty(edt_suggestion.getText().toString())) {
                edt_suggestion.setText(nicesTr);
                edt_suggestion.setSelection(nicesTr.length());
            }
        } else {
            setReasons(0);

            if (edt_suggestion.getText().toString().equals(getString(R.string.nice_service))) {
                edt_suggestion.setText("");
                edt_suggestion.setHint(R.string.other_suggestion);
            }
        }
    }
}
