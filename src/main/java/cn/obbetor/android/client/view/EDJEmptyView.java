/*
 * A placeholder for pages with nothing to show: it inflates a body container, an image and a
 * title, then sets them from unprefixed XML attributes. Unlike the button, the background is
 * applied only when given, the text colour falls back to c666, and the image is never hidden. A
 * marginTop attribute moves the body container down by that many dp. The public setters replace
 * the title text later, for example with the network-error string.
 */
package cn.obbetor.android.client.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obbetor.android.client.R;
import cn.obbetor.android.client.common.log.Logger;
import cn.obbetor.android.client.util.DensityUtil;

public class EDJEmptyView extends LinearLayout {

	private ImageView imgIcon;
	private TextView tvTitle;
	private String title;
	private int iconResource;
	private int textColor = 0;
	private View viewBodyContainer;
	private int backgroundResource;

	public EDJEmptyView(Context context) {
		this(context, null);

	}

	public EDJEmptyView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.view_edj_empty_view, this, true);
		this.viewBodyContainer = findViewById(R.id.view_body_container);
		this.imgIcon = (ImageView) findViewById(R.id.img_empty_icon);
		this.tvTitle = (TextView) findViewById(R.id.tv_empty_title);
		if (attrs != null)
			initWithAttributes(context, attrs);
	}

	/**
	 * Only this setter also updates the title field. setEmptyTitle and setNetworkError change just
	 * the TextView, so the field can differ from what is shown.
	 */
	public void setTitle(String title) {
		this.title = title;
		tvTitle.setText(title);
	}

	private void initWithAttributes(Context context, AttributeSet attrs) {

		this.iconResource = attrs.getAttributeResourceValue(null, "image", 0);
		this.backgroundResource = attrs.getAttributeResourceValue(null, "background", 0);
		// With no background attribute, the view keeps whatever background it already has.
		if (this.backgroundResource != 0) {
			setBackgroundResource(this.backgroundResource);
		}
		int titleResource = attrs.getAttributeResourceValue(null, "title", 0);
		if (titleResource != 0) {
			this.title = context.getString(titleResource);
		} else {
			this.title = attrs.getAttributeValue(null, "title");
		}

		int textColorResource = attrs.getAttributeResourceValue(null, "textColor", 0);
		if (textColorResource != 0) {
			this.textColor = context.getResources().getColor(textColorResource);
		} else {
			String strColor = attrs.getAttributeValue(null, "textColor");
			if (!TextUtils.isEmpty(strColor) && strColor.matches("^#[0-9A-Fa-f]+$")) {
				strColor = strColor.substring(1);

				// parsed as long so that ARGB values with a high alpha byte fit
				this.textColor = (int) Long.parseLong(strColor, 16);
				if (strColor.length() == 6) {
					this.textColor += 0xff000000;
				}
				Logger.d("TEXT", "COLOR:" + this.textColor);

			}

		}

		// marginTop is read as a plain integer in dp, so marginTop="40" gives dp2px(40) pixels.
		// The cast needs the container's layout params to be FrameLayout params; otherwise it
		// throws ClassCastException.
		int marginTop = attrs.getAttributeIntValue(null, "marginTop", 0);
		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) this.viewBodyContainer.getLayoutParams();
		layoutParams.topMargin = DensityUtil.dp2px(getContext(), marginTop);
		this.viewBodyContainer.setLayoutParams(layoutParams);

		// A colour of 0 (missing, invalid or "#00000000") falls back to the c666 colour resource.
		if (this.textColor == 0) {
			this.textColor = context.getResources().getColor(R.color.c666);
		}
		if (this.textColor != 0) {
			tvTitle.setTextColor(this.textColor);
		}
		// With no image attribute, the image from the inflated layout stays as it is.
		if (iconResource != 0) {
			imgIcon.setImageResource(iconResource);
		}
		if (!TextUtils.isEmpty(title)) {
			tvTitle.setText(title);
		}

	}
	
	/**
	 * If the lookup fails, the stack trace is printed and the title keeps its previous text.
	 */
	public void setNetworkError() {
		try {
			tvTitle.setText(getContext().getResources().getString(R.string.network_error_emptyview));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void setEmptyTitle(String string){
		
		tvTitle.setText(string);
	}

}
