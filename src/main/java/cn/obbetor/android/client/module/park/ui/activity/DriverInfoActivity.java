/*
 * Shows the driver passed in the "driverInfo" extra and lets the user confirm. Confirming requests
 * a park order for that driver's work number, opens ParkOrderActivity for the new order, hands the
 * order to the app's location service and closes. onCreate binds the views before the extra is
 * read and shown.
 */
package cn.obbetor.android.client.module.park.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obbetor.android.base.ToastUtil;
import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.module.park.data.ParkRequestFactory;
import cn.obbetor.android.client.module.park.data.response.DriverInfo;
import cn.obbetor.android.client.module.park.data.response.OrderInfo;
import cn.obbetor.android.client.ui.BaseActivity;
import cn.obbetor.android.client.util.AppUtil;
import cn.obbetor.android.client.util.CircleTransformation;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;

/**
 * 类描述:司机信息页面
 *
 */
public class DriverInfoActivity extends BaseActivity implements View.OnClickListener {

    private ImageView avatarImage;

    private TextView driverNameText;

    private TextView driverNoText;

    private TextView idCardText;

    private TextView driveYearText;

    private TextView driveCountText;

    private DriverInfo driverInfo;

    /**
     * Requires driverInfo to be set. The avatar shows the default photo while loading and on
     * failure, and is cropped to a circle.
     */
    public void showDriverInfo() {
        Glide.with(this)
                .load(driverInfo.avatar)
                .placeholder(R.drawable.driver_default_photo)
                .error(R.drawable.driver_default_photo)
                .transform(new CircleTransformation())
                .into(avatarImage);
        driverNameText.setText(driverInfo.name);
        driverNoText.setText("工 号: " + driverInfo.workNo);
        idCardText.setText("身份证: " + driverInfo.idCard);
        driveYearText.setText("驾 龄: " + driverInfo.drivingAge);
        // serverTimes goes through AppUtil.parseInt before "次" is appended, rather than being
        // shown as raw text.
        driveCountText.setText("代驾次数: " + AppUtil.parseInt(driverInfo.serverTimes) + "次");

    }

    public void initViews() {
        avatarImage = (ImageView) findViewById(R.id.iv_head);

        View closeView = findViewById(R.id.iv_back);
        View submitView = findViewById(R.id.tv_confirm_submit);

        driverNameText = (TextView) findViewById(R.id.tv_driver_name);
        driverNoText = (TextView) findViewById(R.id.tv_driver_no);
        idCardText = (TextView) findViewById(R.id.tv_id_no);
        driveYearText = (TextView) findViewById(R.id.tv_drive_year);
        driveCountText = (TextView) findViewById(R.id.tv_drive_count);

        closeView.setOnClickListener(this);
        submitView.setOnClickListener(this);
    }

    /**
     * Sends only info.workNo. The waiting view is released on both paths; on error the screen
     * stays open so the user can confirm again.
     */
    public void createOrder(DriverInfo info) {
        showWaiting2();
        ParkRequestFactory.createPark(info.workNo, new Response.Listener<OrderInfo>() {
            @Override
            public void onResponse(OrderInfo orderInfo) {
                releaseBaseViews();
                // The same order id goes to the order screen and to the location service;
                // setCurrentOrder receives the whole order data.
                ParkOrderActivity.start(orderInfo.data.id, true);
                EDJApp.getInstance().getLocationService().startDriverOrder(orderInfo.data.id);
                EDJApp.getInstance().getLocationService().setCurrentOrder(orderInfo.data);
                finish();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // The message is shown only when an error object is supplied.
                if (volleyError != null) {
                    ToastUtil.showMessage(volleyError.getMessage());
                }
                releaseBaseViews();
            }
        });
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_confirm_submit:
                createOrder(driverInfo);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_driver_info);
        initViews();
        // Read after initViews because showDriverInfo fills the views at once and dereferences
        // driverInfo, so this screen must be started with the extra, as CaptureActivity does.
        driverInfo = (DriverInfo) getIntent().getSerializableExtra("driverInfo");
        showDriverInfo();
    }
}
