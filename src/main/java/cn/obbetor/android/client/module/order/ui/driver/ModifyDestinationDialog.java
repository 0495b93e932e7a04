/*
 * Asks the rider to confirm a new destination for an order. setDestination stores the address and
 * order id and shows the address name. The sure button sends the change. On success it shows a
 * toast, refreshes the in-progress order list through DestinationRefreshCallback and closes the
 * dialog. On error it shows the message and re-enables the button.
 */
package cn.obbetor.android.client.module.order.ui.driver;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.obbetor.android.base.ToastUtil;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.api.OrderApi;
import cn.obbetor.android.client.order.address.model.AddressInfo2;

public class ModifyDestinationDialog extends BaseOrderFlowDialog {

    private boolean inflated = false;

    private View contentView;
    private TextView destinationText;

    private String orderId;
    private AddressInfo2 destination;

    public ModifyDestinationDialog(@NonNull Context context) {
        super(context);

        setTitle("修改目的地");
        setCancelText("取消修改");
        setSureText("确认修改");
        initListeners();
    }

    /**
     * The flag guards against inflating the ViewStub a second time, which would throw.
     */
    private void initListeners() {
        if (inflated) {
            return;
        }

        if (contentContainer != null) {
            contentContainer.setLayoutResource(R.layout.modify_destination_tip);
            contentView = contentContainer.inflate();
            inflated = true;
        }

        if (contentView != null) {
            initContentView(contentView);
        }

    }

    /**
     * destination must be non-null here because its name is read right away. Both values are kept
     * for onSureClick.
     */
    public Dialog setDestination(AddressInfo2 destination, String orderId) {
        this.orderId = orderId;
        this.destination = destination;
        destinationText.setText(destination.getName());
        return this;
    }

    public void initContentView(View contentView) {
        destinationText = contentView.findViewById(R.id.id_tv_destination);
    }

    @Override
    public void onSureClick() {
        // The button is disabled before the request to block repeated submissions. It is
        // re-enabled only in the error callback.
        setSureEnabled(false);
        if (destination != null) {
            OrderApi.modifyOrderDestination(orderId, destination, baseResponse -> {
                ToastUtil.showMessage("修改目的地成功");
                // The order-list refresh starts before the dialog closes. The callback does not
                // need the dialog to be showing.
                OrderApi.getProgressOrderList(new DestinationRefreshCallback(this));
                dismissDialog();
            }, error -> {
                ToastUtil.showMessage(error.getMessage());
                setSureEnabled(true);
            });
        }
    }
}
