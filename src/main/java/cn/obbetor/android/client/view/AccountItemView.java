/*
 * A segment-style tab item. It inflates the account_item layout, shows an icon and a label, and on
 * selection swaps the icon, the text colour and a background chosen by position. The owner creates
 * one item per segment with LEFT, MIDLE or RIGHT. It adds getRootView() to a horizontal
 * LinearLayout using getRootViewLayoutParams() and drives selection through setState. Clicks on
 * the root are forwarded to the registered listener only while the item is unselected.
 */
package cn.obbetor.android.client.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.obbetor.android.client.R;

public class AccountItemView implements View.OnClickListener {

    private static final int TEXT_NORMAL_COLOR = R.color.segment_button_color;
    private static final int TEXT_SELECTED_COLOR = R.color.white;
    private static final int LEFT_BACKGROUND_SELECTED = R.drawable.account_item_left_focused;
    private static final int MIDLE_BACKGROUND_SELECTED = R.drawable.account_item_middle_focused;
    private static final int RIGHT_BACKGROUND_SELECTED = R.drawable.account_item_right_focused;
    Button mButton;
    ImageView mImageView;
    LinearLayout mRootView;
    public Location mLocation;
    /**
     * Index 0 is the normal icon and index 1 the selected icon; construction reads only index 0,
     * but setState(true) also reads index 1, so a one-element array fails on first selection.
     */
    public int[] mIconId;
    public String mTextIndicator;
    private Context mContext;
    /**
     * Starts false to match the unselected look that initView applies, so the first setState(true)
     * is seen as a change.
     */
    private boolean isSelected = false;
    private View.OnClickListener mOnClickListener;

    public enum Location {
        LEFT, MIDLE, RIGHT
    }

    public AccountItemView(Context context, Location location, int[] ids, String txt) {
        mContext = context;
        mLocation = location;
        mIconId = ids;
        mTextIndicator = txt;
        initView();
    }

    /**
     * Width 0 with weight 1 splits the row equally among items using these params; for example,
     * three items each get one third of the width.
     */
    public static LinearLayout.LayoutParams getRootViewLayoutParams() {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.weight = 1f;
        params.gravity = Gravity.CENTER;
        return params;
    }

    private void initView() {
        // Inflated with no parent; mRootView is looked up inside it, and that view is what
        // getRootView returns and what receives clicks.
        View childView = View.inflate(mContext, R.layout.account_item, null);
        mRootView = (LinearLayout) childView.findViewById(R.id
                .rl_item_container);
        mImageView = (ImageView) mRootView.findViewById(R.id
                .iv_item_icon);
        mButton = (Button) mRootView.findViewById(R.id
                .btn_text);
        mRootView.setBackgroundDrawable(null);
        mImageView.setImageDrawable(mContext.getResources().getDrawable(mIconId[0]));
        mButton.setText(mTextIndicator);
        mButton.setTextColor(mContext.getResources().getColor(TEXT_NORMAL_COLOR));
        // Only the RIGHT item removes its view_acount_line from its parent, so that line appears
        // on LEFT and MIDLE items only.
        if (mLocation.equals(Location.RIGHT)) {
            View view = childView.findViewById(R.id.view_acount_line);
            ViewManager viewManager = (ViewManager) view.getParent();
            viewManager.removeView(view);
        }

        // The button and the image are made non-clickable so that taps fall through to mRootView,
        // whose listener is this object.
        mButton.setClickable(false);
        mImageView.setClickable(false);
        mRootView.setOnClickListener(this);

    }

    public void setState(boolean isSelected) {
        // Acts only on a real change, so calling with the current state reloads no drawables;
        // otherwise the flag is flipped and the matching look is applied.
        if (isSelected != this.isSelected) {
            this.isSelected = !this.isSelected;
            if (this.isSelected) {
                if (Location.LEFT.equals(mLocation)) {
                    mRootView.setBackgroundDrawable(mContext.getResources().getDrawable(LEFT_BACKGROUND_SELECTED));
                } else if (Location.MIDLE.equals(mLocation)) {
                    mRootView.setBackgroundDrawable(mContext.getResources().getDrawable(MIDLE_BACKGROUND_SELECTED));
                } else if (Location.RIGHT.equals(mLocation)) {
                    mRootView.setBackgroundDrawable(mContext.getResources().getDrawable(RIGHT_BACKGROUND_SELECTED));
                }
                mImageView.setImageDrawable(mContext.getResources().getDrawable(mIconId[1]));
                mButton.setTextColor(mContext.getResources().getColor(TEXT_SELECTED_COLOR));
            } else {
                // All three positions clear the background identically when deselected.
                if (Location.LEFT.equals(mLocation)) {
                    mRootView.setBackgroundDrawable(null);
                } else if (Location.MIDLE.equals(mLocation)) {
                    mRootView.setBackgroundDrawable(null);
                } else if (Location.RIGHT.equals(mLocation)) {
                    mRootView.setBackgroundDrawable(null);
                }
                mImageView.setImageDrawable(mContext.getResources().getDrawable(mIconId[0]));
                mButton.setTextColor(mContext.getResources().getColor(TEXT_NORMAL_COLOR));
            }

        }

    }


    public View getRootView() {
        return mRootView;
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        mOnClickListener = onClickListener;
    }

    @Override
    public void onClick(View v) {

        // A tap on the item that is already selected is swallowed, so reselecting the current
        // segment never notifies the listener; the view passed on is mRootView.
        if (null != mOnClickListener && !isSelected) {
            mOnClickListener.onClick(v);
        }
    }
}
