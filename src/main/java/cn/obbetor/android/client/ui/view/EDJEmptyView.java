/*
 * A placeholder with a default state (the caller's image and message), an empty state, a loading
 * state and a network-error state, switched by the show methods; reset hides it. While the error
 * state holds, setImage and setMessage only store their values, so the error text stays until a
 * show method other than showNetworkError displays them. A click anywhere on the view calls the
 * retry listener, but only in the error state.
 */
package cn.obbetor.android.client.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obbetor.android.client.R;

/** Placeholder shown instead of a list or page: an image and a message; in the error state a click retries. */
public class EDJEmptyView extends LinearLayout implements View.OnClickListener {

    public interface OnRetryListener {
        void onRetry();
    }

    private final View bodyContainer;
    private final ImageView imageView;
    private final TextView messageView;
    /**
     * 0 means no image; it is kept so showDefault and showNetworkError can bring the image back.
     */
    private int imageRes;
    private CharSequence message;
    /**
     * True from showNetworkError until showDefault, showEmpty, showLoading or reset.
     */
    private boolean networkError;
    private OnRetryListener retryListener;

    public EDJEmptyView(Context context) {
        this(context, null);
    }

    public EDJEmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_edj_empty_view, this, true);
        bodyContainer = findViewById(R.id.view_body_container);
        imageView = (ImageView) findViewById(R.id.img_empty_icon);
        messageView = (TextView) findViewById(R.id.tv_empty_title);
        setOnClickListener(this);
    }

    public void setMessage(CharSequence message) {
        this.message = message;
        if (!networkError) messageView.setText(message);
    }

    public void setImage(int resId) {
        this.imageRes = resId;
        if (!networkError) showImage(resId);
    }

    private void showImage(int resId) {
        // A resource id of 0 hides the ImageView instead of setting an image.
        imageView.setVisibility(resId != 0 ? VISIBLE : GONE);
        if (resId != 0) imageView.setImageResource(resId);
    }

    /** Shows the image and message set by the caller. */
    public void showDefault() {
        networkError = false;
        showImage(imageRes);
        messageView.setText(message);
        setVisibility(VISIBLE);
    }

    /** Shows the empty state with the default text when the caller gave none. */
    public void showEmpty() {
        // The default text is stored as the message, so later calls to showDefault show it too. A
        // message the caller already set is kept.
        if (message == null) message = getContext().getString(R.string.ui_empty_default);
        showDefault();
    }

    public void showLoading() {
        networkError = false;
        // Loading hides the image but keeps imageRes, so it can be shown again later.
        imageView.setVisibility(GONE);
        messageView.setText(R.string.ui_empty_loading);
        setVisibility(VISIBLE);
    }

    public void showNetworkError() {
        networkError = true;
        // The error state keeps the caller's image but replaces the text.
        showImage(imageRes);
        messageView.setText(R.string.network_error_emptyview);
        setVisibility(VISIBLE);
    }

    /** Hides the view and forgets the error state. */
    public void reset() {
        networkError = false;
        setVisibility(GONE);
    }

    public void setContentTopMargin(int dp) {
        ViewGroup.LayoutParams lp = bodyContainer.getLayoutParams();
        if (lp instanceof MarginLayoutParams) {
            ((MarginLayoutParams) lp).topMargin = (int) (dp * getResources().getDisplayMetrics().density);
            bodyContainer.setLayoutParams(lp);
        }
    }

    public void setOnRetryListener(OnRetryListener listener) {
        this.retryListener = listener;
    }

    @Override
    public void onClick(View v) {
        // Clicks outside the error state, or with no listener set, are ignored.
        if (networkError && retryListener != null) {
            retryListener.onRetry();
        }
    }
}
