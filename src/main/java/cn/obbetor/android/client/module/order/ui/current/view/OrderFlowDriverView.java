/*
 * Fills a driver card from an OrderDetailResponse: a circular photo, the name, a flag badge, years
 * shown only from 5 up, an id, an order count shown from 1000 up, and a score drawn as text plus
 * five star images. updateDriver is the entry point and ignores null, leaving the card as it was.
 * Some fields are only written when data is present: an empty id leaves the previous text, and an
 * empty score leaves both the score text and the stars untouched. Stars are derived from the
 * score, rounding the fraction to a half star and clamping to 0..MAX_STARS, then painted by
 * setStars.
 */
package cn.obbetor.android.client.module.order.ui.current.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obbetor.android.base.BaseApplication;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.common.log.Logger;
import cn.obbetor.android.client.order.response.OrderDetailResponse;
import cn.obbetor.android.client.ui.view.BaseView;
import cn.obbetor.android.client.util.AppUtil;
import cn.obbetor.android.client.util.CircleTransformation;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class OrderFlowDriverView extends BaseView {
	private Logger logger = Logger.create(OrderFlowDriverView.class.getSimpleName());
	private static final int MAX_STARS = 5;
	private static final int MIN_ORDER_COUNT = 1000;
	private TextView nameText, yearsText, idText, orderCountText, scoreText;
	private ImageView goldIcon, garage, driverPhoto, licenseIcon, idIcon, latestPraiseTipDriver,
			driveLicenseIcon;
	private List<ImageView> starViews = new ArrayList<>();
	private View rootView, dividerView;

	public OrderFlowDriverView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.initViews();
	}

	private void initViews() {
		rootView = View.inflate(mContext, R.layout.order_driver_view, this);
		nameText = (TextView) rootView.findViewById(R.id.id_tv_driver_name);
		// The five star images are added in order, so index 0 is the leftmost star that setStars
		// fills first.
		starViews.add((ImageView) rootView.findViewById(R.id.id_iv_star1));
		starViews.add((ImageView) rootView.findViewById(R.id.id_iv_star2));
		starViews.add((ImageView) rootView.findViewById(R.id.id_iv_star3));
		starViews.add((ImageView) rootView.findViewById(R.id.id_iv_star4));
		starViews.add((ImageView) rootView.findViewById(R.id.id_iv_star5));
		goldIcon = (ImageView) rootView.findViewById(R.id.id_iv_icon_gold);
		driverPhoto = (ImageView) rootView.findViewById(R.id.id_iv_driver_icon);
		yearsText = (TextView) rootView.findViewById(R.id.id_tv_driver_year);
		idText = (TextView) rootView.findViewById(R.id.id_tv_driver_id);
		orderCountText = (TextView) rootView.findViewById(R.id.id_tv_order_count);
		dividerView = rootView.findViewById(R.id.id_v_vertical_divider);
		scoreText = (TextView) rootView.findViewById(R.id.id_tv_score);
	}

	@SuppressLint("SimpleDateFormat")
	public void updateDriver(OrderDetailResponse detail) {

		if (detail == null) {
			return;
		}
		fillDriverInfo(detail);
	}

	private void fillDriverInfo(OrderDetailResponse detail) {

		// 司机照片
		if (!TextUtils.isEmpty(detail.getDriverPhoto())) {
			// Both the placeholder and the error image are the default photo, and the loaded photo
			// is cropped to a circle. An empty URL sets the default photo directly without calling
			// Glide.
			Glide.with(BaseApplication.getGlobalContext()).load(detail.getDriverPhoto())
					.placeholder(R.drawable.driver_default_photo).error(R.drawable.driver_default_photo)
					.transform(new CircleTransformation()).into(driverPhoto);
		} else {
			driverPhoto.setImageResource(R.drawable.driver_default_photo);
		}

		// 司机姓名

		if (!TextUtils.isEmpty(detail.getDriverAvatar())) {
			// The displayed name comes from getDriverAvatar. An empty value falls back to the
			// default_driver_name string.
			nameText.setText(detail.getDriverAvatar());
		} else {
			nameText.setText(R.string.default_driver_name);
		}

		if (detail.isDriverFlagged()) {
			goldIcon.setVisibility(View.VISIBLE);
		} else {
			goldIcon.setVisibility(View.GONE);
		}
		// AppUtil.parseInt turns the value into a number for the threshold. For example, "7" shows
		// driver_years followed by "7年", and "3" hides the line.
		if (!TextUtils.isEmpty(detail.getDriverCompany()) && AppUtil.parseInt(detail.getDriverCompany()) >= 5) {
			yearsText.setVisibility(View.VISIBLE);
			yearsText.setText(getResources().getString(R.string.driver_years)
					+ detail.getDriverCompany() + "年");
		} else {
			yearsText.setVisibility(View.GONE);
		}

		// 司机工号
		if (!TextUtils.isEmpty(detail.getDriverInfoName())) {
			// When the value is empty, setText is skipped, so the previous text stays.
			idText.setText(detail.getDriverInfoName());
		}

		// 司机接单数量
		if (detail.getDriverTotalCount() > 0) {
			// Below MIN_ORDER_COUNT the count and its divider are hidden together. For example
			// 999 is hidden and 1200 shows as " 1200单".
			if (detail.getDriverTotalCount() < MIN_ORDER_COUNT) {
				orderCountText.setVisibility(View.GONE);
				dividerView.setVisibility(View.GONE);
			} else {
				orderCountText.setVisibility(View.VISIBLE);
				dividerView.setVisibility(View.VISIBLE);
				orderCountText.setText(" " + detail.getDriverTotalCount() + "单");
			}
		} else {
			// A count of zero or below hides the count and its divider, just like a count under
			// MIN_ORDER_COUNT.
			orderCountText.setVisibility(View.GONE);
			dividerView.setVisibility(View.GONE);
		}

		if (!TextUtils.isEmpty(detail.getDriverCarColor())) {
			scoreText.setText(detail.getDriverCarColor() + "分");

			// Float.parseFloat throws NumberFormatException for text that is not a number. With
			// "3.7", full is 3 and the 0.7 fraction gives a half star, so the result is 3 full, 1
			// half and 1 empty.
			float score = Float.parseFloat(detail.getDriverCarColor());
			int full = (int) Math.floor(score);
			int half = 0;
			if ((score - full) < 0.5) {
				half = 0;
			} else {
				half = 1;
			}
			// Scores above MAX_STARS are clamped. For example, "6.4" draws 5 full stars and no
			// half star, which keeps setStars within its five images.
			if (score > MAX_STARS) {
				full = MAX_STARS;
				half = 0;
			}
			// Zero or negative scores draw five empty stars. A score such as "0.6" falls outside
			// this check and draws one half star.
			if (score <= 0.0) {
				full = 0;
				half = 0;
			}

			setStars(full, half != 0);
		}
	}

	/**
	 * Requires full plus one more for a half star to be at most MAX_STARS, because each index goes
	 * into starViews. For example, setStars(3, true) paints indices 0–2 full, index 3 half and
	 * index 4 empty.
	 */
	public void setStars(int full, boolean half) {
		int i;
		for (i = 0; i < full; i++) {
			starViews.get(i).setImageResource(R.drawable.stars);
		}
		if (half) {
			starViews.get(i).setImageResource(R.drawable.stars_half);
			i++;
		}
		// Starts from wherever the full and half loops stopped, so every remaining image is reset
		// to empty.
		for (; i < MAX_STARS; i++) {
			starViews.get(i).setImageResource(R.drawable.stars_none);
		}
	}

}
