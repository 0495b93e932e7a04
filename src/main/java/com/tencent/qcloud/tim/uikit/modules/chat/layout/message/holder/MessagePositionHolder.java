/*
 * Renders a location message as a bubble with an address title, a detail line and a preview image,
 * all read from the JSON description of the message's location element. layoutVariableViews picks
 * the bubble background by sender side, resets the parsed fields and views, fills them from the
 * JSON, then sets a tap handler. That handler opens a map screen through an implicit intent
 * carrying the parsed coordinates and texts.
 */
package com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.qcloud.tim.uikit.R;
import com.tencent.qcloud.tim.uikit.TUIKit;
import com.tencent.qcloud.tim.uikit.component.picture.imageEngine.impl.GlideEngine;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;

import org.json.JSONObject;

public class MessagePositionHolder extends MessageContentHolder {

    private TextView tvTitle;
    private TextView tvDetail;
    private ImageView img;
    private String title = "";
    private String detailAddress = "";

    private double longitude;
    private double latitude;

    public MessagePositionHolder(View itemView) {
        super(itemView);
    }

    /**
     * Converts dp to pixels, rounding half up; at density 2.0, 3 dp gives 3 * 2.0 + 0.5 = 6.5,
     * which is cast to 6.
     */
    public int dp2px(float dpValue) {
        final float scale = rootView.getContext().getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    @Override
    public int getVariableLayout() {
        return R.layout.message_adapter_position;
    }

    @Override
    public void initVariableViews() {
        tvTitle = rootView.findViewById(R.id.title);
        tvDetail = rootView.findViewById(R.id.detail);
        img = rootView.findViewById(R.id.img);
    }

    @Override
    public void layoutVariableViews(MessageInfo msg, int position) {
        ViewGroup.LayoutParams params;
        if (msg.isSelf()) {
            //背景图片
            if (null == properties.getRightBubble() || null == properties.getRightBubble().getConstantState()) {
                msgContentFrame.setBackgroundResource(R.drawable.dia_user_address);
            } else {
                // newDrawable gives each bubble its own drawable instance instead of sharing the
                // configured one between rows.
                msgContentFrame.setBackground(properties.getRightBubble().getConstantState().newDrawable());
            }
            // Sent messages get 3 dp of right padding, received ones 3 dp on the left.
            msgContentFrame.setPadding(0,0,dp2px(3.0F),0);
        } else {
            //背景图片
            if(null == properties.getLeftBubble() || null == properties.getLeftBubble().getConstantState()){
                msgContentFrame.setBackgroundResource(R.drawable.dia_driver_address);
            } else {
                msgContentFrame.setBackground(properties.getLeftBubble().getConstantState().newDrawable());
                params = msgContentFrame.getLayoutParams();
                msgContentFrame.setLayoutParams(params);
            }
            msgContentFrame.setPadding(dp2px(3.0F),0,0,0);
        }

        // Expected keys are address, detailAddress, imageUrl, latitude and longitude. A missing
        // key throws and stops parsing there, so fields not yet reached stay cleared.
        // An empty description leaves every view cleared.
        title = "";
        detailAddress = "";
        latitude = 0;
        longitude = 0;
        tvTitle.setText("");
        tvDetail.setText("");
        // Holders are reused, so without this reset a message with no description would show the
        // previous message's text and image.
        img.setImageDrawable(null);
        String json = msg.getTimMessage().getLocationElem().getDesc();
        if (!TextUtils.isEmpty(json)) {
            String image = "";
            try {
                JSONObject jsonObject = new JSONObject(json);
                title = jsonObject.getString("address");
                detailAddress = jsonObject.getString("detailAddress");
                image = jsonObject.getString("imageUrl");
                latitude = jsonObject.getDouble("latitude");
                longitude = jsonObject.getDouble("longitude");
            } catch ( Exception e) {
                e.printStackTrace();
            }
            if (!TextUtils.isEmpty(title)) {
                tvTitle.setText(title);
            } else {
                tvTitle.setText("");
            }

            if(!TextUtils.isEmpty(detailAddress)) {
                tvDetail.setText(detailAddress);
            } else {
                tvDetail.setText("");
            }

            // The image is fetched only for a non-empty URL, with a corner value of 8 passed to
            // the loader.
            if (!TextUtils.isEmpty(image)) {
                GlideEngine.loadCornerImage(img, image, null, 8.0F);
            }
        }

        msgContentFrame.setOnClickListener(v -> {
            Intent intent = new Intent();
            // The activity is started from the application context, which Android requires to
            // carry FLAG_ACTIVITY_NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The action is the app's package name plus .im.map, and together with the category it
            // must match the intent filter of the receiving activity.
            intent.setAction(TUIKit.getAppContext().getPackageName() + ".im.map");
            intent.addCategory("com.im.map.category");
            // The fields are read at tap time, so the extras hold what the last bind parsed, or
            // zeros and empty strings if parsing stopped early.
            intent.putExtra("longitude", longitude);
            intent.putExtra("latitude", latitude);
            intent.putExtra("title", title);
            intent.putExtra("detailAddress",detailAddress);
            TUIKit.getAppContext().startActivity(intent);
        });
    }
}
