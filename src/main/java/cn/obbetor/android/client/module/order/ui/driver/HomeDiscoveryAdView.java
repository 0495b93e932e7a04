/*
 * Small floating entry icon: it starts hidden, show makes it visible and loads an image from a URL
 * or a bundled default, and a tap on it is forwarded to the registered OnAdClickListener if one is
 * set.
 */
package cn.obbetor.android.client.module.order.ui.driver;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.obbetor.android.client.R;
import cn.obbetor.android.client.util.DensityUtil;

import com.bumptech.glide.Glide;

/** 在发现图标上显示活动
 */
public class HomeDiscoveryAdView extends LinearLayout implements View.OnClickListener {

	protected View iconLayout;
	protected ImageView iconView;
	private Context context;
	private OnAdClickListener listener;

	public HomeDiscoveryAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initViews();
	}

	private void hideIcon() {
		iconLayout.setVisibility(View.GONE);
	}

	private void initViews() {
		LayoutInflater.from(context).inflate(R.layout.view_home_discorvery_ad, this);

		iconLayout = findViewById(R.id.layout_discovery_icon);
		iconView = (ImageView) findViewById(R.id.iv_discovery_icon);
		iconLayout.setOnClickListener(this);

		
		// Stays hidden until show is called.
		hideIcon();

	}

	private boolean isIconShown() {
		// The icon counts as shown only when both this view and its inner layout are visible.
		return getVisibility() == View.VISIBLE && iconLayout.getVisibility() == View.VISIBLE;
	}

	public void setListener(OnAdClickListener listener) {
		this.listener = listener;
	}

	public boolean isViewVisible() {
		return getVisibility() == View.VISIBLE;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.layout_discovery_icon) {
			if (listener != null) {
				listener.onIconClick();
			}
		}
	}

	private void loadIcon(String url) {
		if (TextUtils.isEmpty(url)) {
			// With no URL the bundled found drawable is used; Glide also uses it as placeholder
			// and error image.
			iconView.setImageResource(R.drawable.found);
		} else {
			
			// Decodes at 42 dp square, e.g. 126 px on a density-3 screen.
			int size = DensityUtil.dp2px(context, 42);
			Glide.with(context).load(url).error(R.drawable.found).placeholder(R.drawable.found)
					.override(size, size)
					.into(iconView);
		}
	}

	public void show(String iconUrl) {
		// Visibility changes only when not already shown, but the icon is reloaded on every call
		// so a new URL takes effect.
		if (!isIconShown()) {
			iconLayout.setVisibility(View.VISIBLE);
			setVisibility(View.VISIBLE);
		}
		loadIcon(iconUrl);
	}

	public void hide() {
		this.setVisibility(View.GONE);
		iconLayout.setVisibility(View.GONE);
	}

	public interface OnAdClickListener {

		void onIconClick();
	}

}
