/*
 * Shows the park order's start and destination address lines, bound from the ViewMapping layout. A
 * location-changed event delivered on the main thread rewrites the start line from the current
 * address. Tapping the destination line opens the point picker once the user is logged in, and the
 * chosen point's name is written back. The constructor registers with the event bus, so
 * unregisterEvents must be called when the view is discarded.
 */
package cn.obbetor.android.client.module.park.ui.view;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.obbetor.android.base.eventbus.Event;
import cn.obbetor.android.base.eventbus.ThreadType;
import cn.obbetor.android.base.viewmapping.ViewMapUtil;
import cn.obbetor.android.base.viewmapping.ViewMapping;
import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.config2.UserSession;
import cn.obbetor.android.client.config.AppGlobals;
import cn.obbetor.android.client.core.location.event.ILocationChangedEvent;
import cn.obbetor.android.client.order.address.model.AddressInfo2;
import cn.obbetor.android.client.module.park.data.response.Point;
import cn.obbetor.android.client.module.park.ui.activity.ParkSelectPointActivity;
import cn.obbetor.android.client.util.ActivityNavigator;

/**
 * 代驾车辆停车地点选择
 */
@ViewMapping(R.layout.view_submit_park_order_address)
public class ParkAddressView extends FrameLayout implements View.OnClickListener {

    @ViewMapping(R.id.tv_start_address)
    private TextView startAddressView;
    @ViewMapping(R.id.tv_end_address)
    private TextView destinationAddressView;


    public ParkAddressView(Context context) {
        this(context, null);
    }

    public ParkAddressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The annotated TextView fields are assigned nowhere else, so this mapping must run before
        // bindListeners uses destinationAddressView.
        View v = ViewMapUtil.map(this);
        addView(v);
        AppGlobals.adEventBus.register(this);
        bindListeners();
    }

    public void bindListeners() {
        destinationAddressView.setOnClickListener(this);
    }

    public void setCurrentAddress(String address) {
        startAddressView.setText("当前: " + address);
    }

    /**
     * 选择目的地
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        // Without a first activity the tap does nothing, since the login screen needs an activity
        // to start from.
        Activity activity = EDJApp.getInstance().getFirstActivity();
        if (activity == null) {
            return;
        }
        if (!UserSession.isLoggedIn()) {
            // 如果没准备好，直接要求登录
            ActivityNavigator.startLogin(activity);
            return;
        }
        // The picker reports back through this listener; a null point clears the destination line.
        ParkSelectPointActivity.start(new ParkSelectPointActivity.OnPointSelectedListener() {
            @Override
            public void onPointSelected(Point point) {
                if (point != null) {
                    setDestinationAddress(point.name);
                } else {
                    setDestinationAddress("");
                }
            }
        });
    }

    @Event(runOn = ThreadType.MAIN)
    public void onLocationEvent(ILocationChangedEvent locationEvent) {
        // The event's payload is not read; the address comes from priceApi. A null or empty
        // address leaves the previous start text in place.
        AddressInfo2 addressInfo2 = AppGlobals.priceApi.getCurrentAddress();
        if (addressInfo2 != null && !TextUtils.isEmpty(addressInfo2.address)) {
            setCurrentAddress(addressInfo2.address);
        }
    }

    public void unregisterEvents() {
        AppGlobals.adEventBus.unregister(this);
    }

    public void setDestinationAddress(String address) {
        // Null or empty input blanks the line entirely instead of showing the prefix with nothing
        // after it.
        if (!TextUtils.isEmpty(address)) {
            destinationAddressView.setText("去往: " + address);
        } else {
            destinationAddressView.setText("");
        }
    }
}
