/*
 * Compound view that lets the user rate an order's driver and sends the rating. setOrderDriver
 * must come first, since clicks without an order id do nothing. The first user rating of at least
 * one star reveals the remark box and submit button and fires onStart. A successful send locks the
 * view through setRating and fires onRated, while setRating alone shows an earlier rating
 * read-only.
 */
package cn.obbetor.android.client.module.order.ui.comment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONObject;

import cn.obbetor.android.base.ToastUtil;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.net.OrderRequests;

/** Rating of a finished order on its detail page: stars and a remark, sent to the server on submit. */
public class CommentView extends LinearLayout implements RatingBar.OnRatingBarChangeListener, View.OnClickListener {

    public interface CommentListener {
        /** The comment with this rating was accepted. */
        void onRated(int rating);

        /** The user began to rate. */
        void onStart();
    }

    private final RatingBar ratingBar;
    private final EditText input;
    private final Button submit;
    private CommentListener listener;
    private String orderId;
    private String driverId;

    public CommentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Inflated with attachToRoot true, so the layout's children become children of this view
        // and findViewById below finds them.
        LayoutInflater.from(context).inflate(R.layout.ui_comment_view, this, true);
        ratingBar = (RatingBar) findViewById(R.id.ui_comment_rating);
        input = (EditText) findViewById(R.id.ui_comment_input);
        submit = (Button) findViewById(R.id.ui_comment_submit);
        ratingBar.setOnRatingBarChangeListener(this);
        submit.setOnClickListener(this);
    }

    public void setCommentListener(CommentListener listener) {
        this.listener = listener;
    }

    /** Makes the view ready to rate the driver of this order. */
    public void setOrderDriver(String orderId, String driverId) {
        this.orderId = orderId;
        this.driverId = driverId;
        // Undoes the lock that setRating applies, so the same view can be rated again.
        ratingBar.setIsIndicator(false);
        ratingBar.setRating(0);
    }

    /** Shows a rating already given; it can no longer be changed. */
    public void setRating(int rating) {
        ratingBar.setRating(rating);
        ratingBar.setIsIndicator(true);
        input.setVisibility(GONE);
        submit.setVisibility(GONE);
    }

    @Override
    public void onRatingChanged(RatingBar bar, float rating, boolean fromUser) {
        // Programmatic changes, such as setRating in setOrderDriver, report fromUser false and are
        // ignored, as is dropping to zero stars.
        if (!fromUser || rating < 1) return;
        // Runs only while the input is hidden, so onStart fires once per reveal rather than on
        // each star change.
        if (input.getVisibility() != VISIBLE) {
            input.setVisibility(VISIBLE);
            submit.setVisibility(VISIBLE);
            if (listener != null) listener.onStart();
        }
    }

    @Override
    public void onClick(View v) {
        // Truncates the bar value, e.g. 3.5 becomes 3.
        final int rating = (int) ratingBar.getRating();
        if (rating < 1 || orderId == null) return;
        // Disabled until a response arrives, so repeated taps cannot send the comment twice.
        submit.setEnabled(false);
        String content = input.getText().toString().trim();
        OrderRequests.commentOrder(orderId, driverId, rating, 0, content, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                submit.setEnabled(true);
                // Locks the view on success; on failure the rating stays editable for another try.
                setRating(rating);
                if (listener != null) listener.onRated(rating);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                submit.setEnabled(true);
                ToastUtil.showMessage(R.string.ui_comment_failed);
            }
        }, "");
    }
}
