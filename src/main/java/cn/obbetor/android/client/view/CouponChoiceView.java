/*
 * Shows a coupon row with a checkbox and a name label, and opens the coupon picker when the row is
 * tapped. The host must call initialize before either listener reaches the callback or the host
 * activity; until then a tap does nothing and a check change only recolors the checkbox text. On a
 * tap, a missing login token sends the user to the login screen instead; otherwise the single or
 * multiple picker starts with the callback's coupon list, and the multiple picker also gets the
 * person count from setPersonNum.
 */
package cn.obbetor.android.client.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.obbetor.android.client.R;
import cn.obbetor.android.client.activity.CouponChoiceActivity;
import cn.obbetor.android.client.module.account.LoginActivity;
import cn.obbetor.android.client.beans.CouponInfo;
import cn.obbetor.android.client.data.Preferences;
import cn.obbetor.android.client.data.UserStatusManager;

import java.util.List;

/**
 * 启动优惠券选择的界面
 * 
 * @description 此view地段布局设计为RelativeLayout，使用时请将参数设为 MATCH_PARENT、wrap_content
 */
public class CouponChoiceView extends RelativeLayout {

    /**
     * Request code handed to both picker launch methods, so the host activity can match the
     * picker's result to this view.
     */
    public static final int REQ_COUPON_CHOICE_CODE = 1;
    private Activity mActivity = null;

    private CheckBox couponCheckBox;

    private TextView couponNameText;

    /**
     * 是否准备好所有数据
     */
    private boolean isIntialized = false;

    // 事件回调接口
    private Callback callback = null;

    // 订单人数，默认1个
    private int personNum = 1;

    // 选取一张优惠券还是多张优惠券 默认一张
    private boolean isSingle = true;

    public CouponChoiceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The Preferences instance is not stored; only its construction runs here.
        new Preferences(context);
        initViews(context);
    }

    /**
     * 设置宿主Activity、单选/多选模式及事件回调
     */
    public void initialize(Activity activity, boolean isSingle, Callback callback) {
        // Setting this flag lets the click and check listeners use mActivity and callback, so all
        // three are set in the same call.
        this.isIntialized = true;
        this.mActivity = activity;
        this.isSingle = isSingle;
        this.callback = callback;
    }

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.coupon_choice_result_view, this);
        // The listener is on the whole row, not just the label, so a tap anywhere in it opens the
        // picker.
        setOnClickListener(myClickListener);
        couponCheckBox = (CheckBox) findViewById(R.id.cb_coupon_use);
        couponNameText = (TextView) findViewById(R.id.tv_coupon_name);
        couponCheckBox.setOnCheckedChangeListener(myCheckedListener);
    }

    private CompoundButton.OnCheckedChangeListener myCheckedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            // Text color follows the state, black when checked and the gray resource color when
            // not, even before initialize.
            if (isChecked) {
                couponCheckBox.setTextColor(Color.BLACK);
            } else {
                couponCheckBox.setTextColor(getResources().getColor(R.color.txt_color_gray));
            }

            // Changes made in code, such as setChoiceCheck or setChoiceUnEnable, also reach the
            // callback here whenever the checked state actually changes.
            if (isIntialized) {
                callback.checkedChange(isChecked);
            }

        }
    };

    private OnClickListener myClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            if (isIntialized) {
                // 未登录时先跳转登录
                if (TextUtils.isEmpty(UserStatusManager.getToken())) {
                    // Login comes first: with an empty token the picker is not opened at all.
                    mActivity.startActivity(new Intent(mActivity, LoginActivity.class));
                    return;
                }
                // The callback is asked for its coupon list at tap time, and personNum is passed
                // only in multiple mode.
                if (isSingle) {
                    CouponChoiceActivity.launchActivitySingle(mActivity, REQ_COUPON_CHOICE_CODE,
                            callback.launchChoiceByParams());
                } else {

                    CouponChoiceActivity.launchActivityMultiple(mActivity, REQ_COUPON_CHOICE_CODE, personNum,
                            callback.launchChoiceByParams());
                }

            }
        }
    };

    public boolean isChecked() {
        return couponCheckBox.isChecked();
    }

    public void setCheckBoxVisible(boolean isVisible) {
        couponCheckBox.setVisibility(isVisible ? VISIBLE : GONE);
    }

    /**
     * 使View 与他的checkbox变成不可用
     */
    public void setChoiceUnEnable() {
        // A disabled row no longer delivers clicks and the checkbox cannot be tapped; unchecking
        // it fires the check listener if it was checked.
        this.setEnabled(false);
        couponCheckBox.setClickable(false);
        couponCheckBox.setChecked(false);
    }

    /**
     * 设置check状态
     * 
     * @param isChecked
     */
    public void setChoiceCheck(boolean isChecked) {
        couponCheckBox.setChecked(isChecked);
    }

    public void setCheckboxEnable(boolean isEnable) {
        couponCheckBox.setEnabled(isEnable);
    }

    public void bindCouponNameText(String couponName) {
        this.couponNameText.setText(couponName);
    }

    public void bindCouponNameText(int rid) {
        this.couponNameText.setText(rid);
    }
    
    /**
     * 设置订单人数
     * @param num
     */
    public void setPersonNum(int num) {
        // Read only when the multiple picker is launched; defaults to 1.
        this.personNum = num;
    }

    /**
     * 事件回调
     */
    public interface Callback {

        /**
         * 开始按钮点击后事件
         * 
         * @return (调用优惠券选择大API需要传递的参数)
         */
        public List<CouponInfo> launchChoiceByParams();

        /**
         * check磅发生改变后的事件回调
         * 
         * @param isChecked(改变后的状态)
         */
        public void checkedChange(boolean isChecked);

    }

}
