/*
 * Shows the appointment error screen for a membership level limit. The annotated fields are used
 * right after ViewMapUtil.map, so they must be bound by then. onCreate sets the back button and
 * title, picks an icon from the level_limit extra, and wires the button to open AccountActivity.
 */
package cn.obbetor.android.client.module.order.ui.submit;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import cn.obbetor.android.base.viewmapping.ViewMapUtil;
import cn.obbetor.android.base.viewmapping.ViewMapping;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.analytics.tracker.EventTracker;
import cn.obbetor.android.client.module.account.AccountActivity;
import cn.obbetor.android.client.ui.BaseActivity;

@ViewMapping(R.layout.activity_appointment_error_level)
public class AppointmentErrorLevelActivity extends BaseActivity {

	@ViewMapping(R.id.btn_to_mylevel)
	private Button myLevelButton;

	@ViewMapping(R.id.img_error_icon)
	private ImageView errorIcon;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = ViewMapUtil.map(this);
		addContentView(view);
		setLeftButtonBackground(R.drawable.btn_title_back);
		setTitleText("预约代驾");
		// A missing extra gives -1. Only 1, 2 and 3 swap the icon; any other value keeps the image
		// the view already has.
		int level = getIntent().getIntExtra("level_limit", -1);
		switch(level){
			case 1:
				errorIcon.setImageDrawable(getResources().getDrawable(R.drawable.appoint_error_level_whitegold));
				break;
			case 2:
				errorIcon.setImageDrawable(getResources().getDrawable(R.drawable.appoint_error_level_gold));
				break;
			case 3:
				errorIcon.setImageDrawable(getResources().getDrawable(R.drawable.appoint_error_level_silver));
				break;
		}
		myLevelButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Starts AccountActivity without finishing this screen, then records the tracker
				// event.
				Intent intent = new Intent(AppointmentErrorLevelActivity.this, AccountActivity.class);
				startActivity(intent);
				EventTracker.track("appointment.level");
			}
		});
	}
	
}
