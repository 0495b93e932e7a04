/*
 * Shows the phone number an order will use, defaulting to the session user's number and letting
 * the user pick another contact while the view is enabled. The constructor maps the layout and
 * loads the default. setEnabled wires the container's click to pickContact, which notifies the
 * optional PreSelectListener and then opens SelectContactActivity. The picked ContactInfo replaces
 * the one getContactInfo returns.
 */
package cn.obbetor.android.client.module.order.ui.submit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obbetor.android.base.viewmapping.ViewMapUtil;
import cn.obbetor.android.base.viewmapping.ViewMapping;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.config2.UserSession;
import cn.obbetor.android.client.module.order.data.ContactInfo;
import cn.obbetor.android.client.util.ListenerUtil.ResultCallback;

@ViewMapping(R.layout.view_submit_order_select_phone)
public class SubmitOrderSelectPhoneView extends FrameLayout {

	/**
	 * Called just before the contact picker is started, each time the container is tapped.
	 */
	interface PreSelectListener {
		void onPreSelect();
	}

	/**
	 * Enabling shows the arrow, a clickable background and the click handler. Disabling hides the
	 * arrow, makes the background transparent and removes the handler, so the number can no longer
	 * be changed.
	 */
	@Override
	public void setEnabled(boolean enabled) {
		arrowView.setVisibility(enabled ? View.VISIBLE : View.GONE);
		if (enabled) {
			arrowView.setVisibility(VISIBLE);
			phoneContainer.setBackgroundResource(R.drawable.clickable_bg_half_radius);
			phoneContainer.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					pickContact();
				}
			});
		} else {
			arrowView.setVisibility(GONE);
			phoneContainer.setBackgroundResource(R.color.transparent);
			phoneContainer.setOnClickListener(null);
		}
	}

	public SubmitOrderSelectPhoneView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// The mapped layout is added first because loadDefaultPhone writes to phoneText.
		addView(ViewMapUtil.map(this));
		loadDefaultPhone();
	}

	private PreSelectListener listener;

	public PreSelectListener getListener() {
		return listener;
	}

	public void setListener(PreSelectListener listener) {
		this.listener = listener;
	}

	@ViewMapping(R.id.img_arrow)
	private ImageView arrowView;
	@ViewMapping(R.id.tv_phone)
	private TextView  phoneText;


	@ViewMapping(R.id.view_phone_container)
	private View      phoneContainer;

	public void setContainerBackground(int resId) {
		phoneContainer.setBackgroundResource(resId);

	}

	private ContactInfo contactInfo;

	public ContactInfo getContactInfo() {
		return contactInfo;
	}

	public void loadDefaultPhone() {

		// Default to the phone number of the current account
		contactInfo = new ContactInfo();
		contactInfo.phone = UserSession.getUserInfo().phone ;

		// contactInfo always takes the session phone, but the number is only shown on screen when
		// a user is logged in.
		if (UserSession.isLoggedIn()) {
			phoneText.setText(UserSession.getUserInfo().phone);
		}
	}

	private void pickContact() {
		if (listener != null) {
			listener.onPreSelect();
		}
		SelectContactActivity.startSelect(true, new ResultCallback<ContactInfo>() {
			@Override public void onResult(ContactInfo info) {
				// A null result (picker cancelled) keeps the earlier contact and its number.
				if(info != null){
					contactInfo = info;
					phoneText.setText(contactInfo.phone);
				}
			}
		});
	}
}
