/*
 * Shows a prepay panel with the estimated price, the distance, a fee-detail link and a pay button.
 * The constructor inflates the layout and wires both taps to onClick. The price and distance rows
 * hide themselves when given empty text, and reset hides the whole panel and clears both rows. Pay
 * forwards to PrepayListener. Fee detail opens the price-detail web page with the stored
 * EstimateCost JSON, and only after setEstimateCost.
 */
package cn.obbetor.android.client.module.order.ui.submit;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import android.content.Context;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.config.UrlConfig;
import cn.obbetor.android.client.model.beans.EstimateCost;
import cn.obbetor.android.client.module.share.PriceDetailWebViewActivity;
import cn.obbetor.android.client.order.booking.OrderType;

public class FemalePrepayInfoView extends FrameLayout implements View.OnClickListener{

    private TextView priceText;

    private TextView distanceText;
    private TextView payButton;
    private Context context;

    public FemalePrepayInfoView(@NonNull Context context) {
        this(context, null);
    }

    public FemalePrepayInfoView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }
    /**
     * Null until setEstimateCost; a fee-detail tap does nothing while it is null.
     */
    private EstimateCost estimateCost;

    public void setPrepayListener(PrepayListener prepayListener) {
        this.prepayListener = prepayListener;
    }

    /**
     * Must be set before the pay button is tapped, since onClick calls it directly.
     */
    public PrepayListener prepayListener;

    public interface PrepayListener {
        void onPay();
    }

    public void initViews() {
        // Inflating with this as root attaches the layout here, and the returned view is searched
        // for the children.
        View inflate = LayoutInflater.from(context).inflate(R.layout.view_female_prepay, this);
        priceText = inflate.findViewById(R.id.tv_price);
        distanceText = inflate.findViewById(R.id.tv_distance);

        TextView feeDetailText = inflate.findViewById(R.id.tv_fee_detail);
        payButton = inflate.findViewById(R.id.tv_confirm_pay);

        feeDetailText.setOnClickListener(this);
        payButton.setOnClickListener(this);
    }

    /**
     * The cast selects the SpannableString overload for the null argument; both rows end up
     * hidden.
     */
    public void reset() {
        setVisibility(GONE);
        setDistance(null);
        setPriceText((SpannableString) null);
    }

    public void setEstimateCost(EstimateCost estimateCost) {
        this.estimateCost = estimateCost;
    }

    public void setPriceText(SpannableString priceTextString) {
        // Null counts as empty here, so a null value hides the row instead of showing blank text.
        if (TextUtils.isEmpty(priceTextString)) {
            priceText.setVisibility(GONE);
        } else {
            priceText.setVisibility(VISIBLE);
            priceText.setText(priceTextString);
        }
    }

    public void setDistance(String text) {
        if (TextUtils.isEmpty(text)) {
            distanceText.setVisibility(GONE);
        } else {
            distanceText.setVisibility(VISIBLE);
            distanceText.setText(text);
        }
    }

    public void setPayText(String text) {
        payButton.setText(text);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_confirm_pay:
                prepayListener.onPay();
                break;
            case R.id.tv_fee_detail:
                if (estimateCost != null) {
                    // Opens from the app's top activity, passing the raw estimate JSON and the
                    // Appointment order type code.
                    PriceDetailWebViewActivity.startPriceDetailWithOrder(EDJApp.getInstance().getTopActivity(), getContext().getString(R.string.estimate_cost_detail), "计费规则", UrlConfig.getEstimatedPriceDetailUrl(),
                            "170", OrderType.Appointment.getCode(), estimateCost.originalJsonString, 1);
                }
                break;
        }
    }


}
