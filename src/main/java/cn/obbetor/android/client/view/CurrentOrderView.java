/*
 * Holds the current order screen's map, driver search animation, booking view, status view and two
 * buttons, exposing most as public fields for the host to drive. Children are inflated and looked
 * up in onFinishInflate, so the fields stay null until this view's own XML inflation completes.
 * The host must forward onResume, onPause and onDestroy so the map view follows the screen
 * lifecycle.
 */
package cn.obbetor.android.client.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import cn.obbetor.android.client.R;

public class CurrentOrderView extends BaseView {

    public EDJMapView edjMapView;
    public FindDriverAnimView findDriverAnimView;
    public FifteenBookingView fifteenBookingView;
    public View viewFindAnimContainer;
    public OrderStatusView orderStatusView;
    private View viewMask;
    public Button btnCancel;
    public Button btnDetail;

    public CurrentOrderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Inflating here rather than in the constructor adds the layout after any children
        // declared in XML.
        initView();
    }

    private void initView(){
        LayoutInflater.from(context).inflate(R.layout.view_current_order_old, this);

        viewMask = findViewById(R.id.view_mask);
        edjMapView = (EDJMapView) findViewById(R.id.edj_mapview);

        viewFindAnimContainer = findViewById(R.id.view_find_anim_container);
        orderStatusView = (OrderStatusView) findViewById(R.id.order_status_view);
        fifteenBookingView = (FifteenBookingView) findViewById(R.id.fifteen_booking_view);

        findDriverAnimView = (FindDriverAnimView) findViewById(R.id.view_find_driver_anim);

        btnCancel = (Button) findViewById(R.id.btn_cancel);
        btnDetail = (Button) findViewById(R.id.btn_detail);
    }

    public void hideMask() {
        this.viewMask.setVisibility(GONE);
    }


    public void onResume() {
        this.edjMapView.onResume();
    }

    public void onPause() {
        this.edjMapView.onPause();
    }

    public void onDestroy() {
        this.edjMapView.onDestroy();
        // The booking view is stopped together with the map on destroy.
        this.fifteenBookingView.stop();
    }
}
