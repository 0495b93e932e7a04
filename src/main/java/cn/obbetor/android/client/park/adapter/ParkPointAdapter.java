/*
 * Builds one selectable row per Point in the caller's list, showing an image, name, service time,
 * distance and an optional status badge. getView reuses a recycled view through the
 * PointViewHolder kept in its tag, then resets each view it touches, including visibility, so a
 * reused row shows only the current point. The image is loaded asynchronously with Glide when the
 * point has an image URL; otherwise the default icon is set at once.
 */
package cn.obbetor.android.client.park.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obbetor.android.client.R;
import cn.obbetor.android.client.module.park.data.response.Point;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import java.util.List;

/**
 * 地址列表
 */
public class ParkPointAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	/**
	 * Kept by reference; getCount is read again in getView to decide which row is last, so changes
	 * need notifyDataSetChanged.
	 */
	private List<Point> points;
	private Context context;

	public ParkPointAdapter(Context context, List<Point> points) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.points = points;
	}

	@Override
	public int getCount() {
		return points.size();
	}

	/**
	 * Returns the Point type directly, so callers can use the item without casting.
	 */
	@Override
	public Point getItem(int position) {
		return points.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		PointViewHolder holder = null;
		if (convertView == null) {
			holder = new PointViewHolder();

			convertView = inflater.inflate(R.layout.item_park_select_address, null);
			holder.addressIcon = (ImageView) convertView.findViewById(R.id.iv_address_desc);
			holder.statusIcon = (ImageView) convertView.findViewById(R.id.iv_status_desc);
			holder.zanNumberText = (TextView) convertView.findViewById(R.id.tv_zan_number);
			holder.workTimeText = (TextView) convertView.findViewById(R.id.tv_work_time);
			holder.addressNameText = (TextView) convertView.findViewById(R.id.tv_address_name);
			holder.distanceText = (TextView) convertView.findViewById(R.id.tv_distance);
			// Kept as a plain View because only its visibility is changed.
			holder.line = convertView.findViewById(R.id.iv_line);

			convertView.setTag(holder);
		} else {
			holder = (PointViewHolder) convertView.getTag();
		}

		// 只有最后一项显示分隔线
		if (position == getCount() - 1) {
			holder.line.setVisibility(View.VISIBLE);
		} else {
			holder.line.setVisibility(View.GONE);
		}

		Point point = points.get(position);

		// The default icon serves as the placeholder while the image loads and as the fallback if
		// loading fails; an empty or null URL skips Glide and sets that icon directly.
		if (!TextUtils.isEmpty(point.publicImgUrl)) {
			((RequestBuilder) ((RequestBuilder) Glide.with(context).load(point.publicImgUrl).placeholder(R.drawable.list_icon_default)).error(R.drawable.list_icon_default)).into(holder.addressIcon);
		} else {
			holder.addressIcon.setImageResource(R.drawable.list_icon_default);
		}

		holder.addressNameText.setText(point.name);

		// The like count is hidden first and shown again only for the "praise" badge, so a
		// recycled row never keeps a count from another point.
		holder.zanNumberText.setVisibility(View.GONE);
		if ("will".equals(point.tips)) {
			holder.statusIcon.setVisibility(View.VISIBLE);
			holder.statusIcon.setImageResource(R.drawable.list_will);
		} else if ("praise".equals(point.tips)) {
			holder.statusIcon.setVisibility(View.VISIBLE);
			holder.statusIcon.setImageResource(R.drawable.list_zan);
			holder.zanNumberText.setVisibility(View.VISIBLE);
			// The number shown comes from the holder's zanCount, not from the Point.
			holder.zanNumberText.setText("" + holder.zanCount);
		} else if ("hot".equals(point.tips)) {
			holder.statusIcon.setVisibility(View.VISIBLE);
			holder.statusIcon.setImageResource(R.drawable.list_hot);
		} else {
			// Any other tips value, null included, hides the badge; equals is called on the string
			// literal, so a null tips never throws.
			holder.statusIcon.setVisibility(View.GONE);
		}

		holder.workTimeText.setText(point.serviceTime);

		// The distance is printed as it is stored, with "km" appended and no rounding; for
		// example, 1.5 becomes "1.5km".
		holder.distanceText.setText(point.distance + "km");

		return convertView;
	}

	public class PointViewHolder {
		boolean tipShown;
		int zanCount;
		ImageView addressIcon;
		ImageView statusIcon;
		TextView zanNumberText;
		TextView workTimeText;
		TextView addressNameText;
		TextView distanceText;
		View line;
	}
}
