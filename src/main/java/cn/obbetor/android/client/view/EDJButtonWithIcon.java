/*
 * A compound button that puts the icon and title from an inflated layout into this LinearLayout,
 * then styles them from unprefixed XML attributes: icon, background, title and textColor. The
 * constructor inflates first and looks up both child views before initWithAttributes runs, because
 * every step there writes to those children. After that, the public setters change the same two
 * children at runtime. setEnabled passes the enabled state on to both children, so any state-based
 * drawables or colours they use follow the button.
 */
package cn.obbetor.android.client.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obbetor.android.client.R;
import cn.obbetor.android.client.common.log.Logger;
import cn.obbetor.android.client.util.DensityUtil;

public class EDJButtonWithIcon extends LinearLayout {

	private ImageView imgIcon;
	private TextView tvTitle;
	private String title;
	private int backgroundResource;
	private int iconResource;
	private int textColor = 0;
	private ColorStateList csl;

	public EDJButtonWithIcon(Context context) {
		this(context, null);

	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		tvTitle.setEnabled(enabled);
		imgIcon.setEnabled(enabled);

	}

	public EDJButtonWithIcon(Context context, AttributeSet attrs) {
		super(context, attrs);
		// attachToRoot is true, so the image and text become children of this layout and
		// findViewById below can find them.
		LayoutInflater.from(context).inflate(R.layout.view_edj_button_with_icon, this, true);
		this.imgIcon = (ImageView) findViewById(R.id.imagebutton_image);
		this.tvTitle = (TextView) findViewById(R.id.imagebutton_text);
		if (attrs != null)
			initWithAttributes(context, attrs);

	}

	private void initWithAttributes(Context context, AttributeSet attrs) {

		// Attributes are read with a null namespace, so layouts must write them without a prefix.
		// A missing attribute returns 0, which later means "not set".
		this.iconResource = attrs.getAttributeResourceValue(null, "icon", 0);
		this.backgroundResource = attrs.getAttributeResourceValue(null, "background", 0);
		if (this.backgroundResource == 0) {
			this.backgroundResource = R.drawable.btn_blue;
		}
		// The title may be a string resource reference or a literal string; the literal lookup
		// runs only when no resource id is found.
		int titleResource = attrs.getAttributeResourceValue(null, "title", 0);
		if (titleResource != 0) {
			this.title = context.getString(titleResource);
		} else {
			this.title = attrs.getAttributeValue(null, "title");
		}

		// A colour resource is read both as one colour and as a state list. The list is applied
		// last, so it overrides the single colour when both exist.
		int textColorResource = attrs.getAttributeResourceValue(null, "textColor", 0);
		if (textColorResource != 0) {
			this.textColor = context.getResources().getColor(textColorResource);
			csl = context.getResources().getColorStateList(textColorResource);
		} else {
			String strColor = attrs.getAttributeValue(null, "textColor");
			// Only a '#' followed by hex digits is accepted. Any other value leaves textColor at
			// 0, and the white fallback below then applies.
			if (!TextUtils.isEmpty(strColor) && strColor.matches("^#[0-9A-Fa-f]+$")) {
				strColor = strColor.substring(1);

				// parsed as long so that ARGB values with a high alpha byte fit
				this.textColor = (int) Long.parseLong(strColor, 16);
				// Six-digit RGB gets full alpha added: "#336699" parses to 0x336699, and adding
				// 0xff000000 gives 0xff336699. Eight-digit values keep their own alpha. Because 0
				// means "unset", "#00000000" also ends up white.
				if (strColor.length() == 6) {
					this.textColor += 0xff000000;
				}
				Logger.d("TEXT", "COLOR:" + this.textColor);

			}

		}

		if (this.textColor == 0) {
			this.textColor = context.getResources().getColor(R.color.white);
		}

		setBackgroundResource(this.backgroundResource);
		if (this.textColor != 0) {
			tvTitle.setTextColor(this.textColor);
		}
		if (csl != null) {
			tvTitle.setTextColor(csl);
		}
		// With no icon the image view is set to GONE, so it takes up no space next to the title.
		if (iconResource != 0) {
			imgIcon.setImageResource(iconResource);
		} else {
			this.imgIcon.setVisibility(View.GONE);
		}
		if (!TextUtils.isEmpty(title)) {
			tvTitle.setText(title);
		}

		// Caps the icon at 20dp in each direction, converted to pixels for the current density.
		this.imgIcon.setMaxHeight(DensityUtil.dp2px(getContext(), 20));
		this.imgIcon.setMaxWidth(DensityUtil.dp2px(getContext(), 20));

	}

	public void setText(String text) {
		tvTitle.setText(text);
	}

	public void setTextColor(int color) {
		tvTitle.setTextColor(color);
	}

	public void setBackgroundWithResrouce(int resourceId) {
		this.backgroundResource = resourceId;
		setBackgroundResource(this.backgroundResource);
	}

	/**
	 * Sets the image view back to VISIBLE, because initWithAttributes hides it when no icon
	 * attribute was given. It also applies the same 20dp cap again.
	 */
	public void setIconResource(int resourceId) {
		this.iconResource = resourceId;
		imgIcon.setImageResource(iconResource);
		imgIcon.setVisibility(View.VISIBLE);

		this.imgIcon.setMaxHeight(DensityUtil.dp2px(getContext(), 20));
		this.imgIcon.setMaxWidth(DensityUtil.dp2px(getContext(), 20));

	}

}
