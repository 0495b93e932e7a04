/*
 * Shows a static appointment error screen: the view from ViewMapUtil.map is added as content, with
 * a back left button and a fixed title, and nothing else is handled.
 */
package cn.obbetor.android.client.module.order.ui.submit;

import android.os.Bundle;
import android.view.View;

import cn.obbetor.android.base.viewmapping.ViewMapUtil;
import cn.obbetor.android.base.viewmapping.ViewMapping;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.ui.BaseActivity;

@ViewMapping(R.layout.activity_appointment_error_city)
public class AppointmentErrorCityActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = ViewMapUtil.map(this);
		addContentView(view);
		setLeftButtonBackground(R.drawable.btn_title_back);
		setTitleText("预约代驾");
	}

}
