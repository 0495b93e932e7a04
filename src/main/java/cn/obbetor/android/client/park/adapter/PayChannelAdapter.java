/*
 * Lists payment channels as rows with an icon, a name and a selection mark, and reports the
 * channel the user taps. A tap stores that channel's value in selectedChannel, redraws the list so
 * exactly the matching rows show the chosen mark, and then passes the value to the registered
 * listener. The selection is tracked by the channel value, not by row position.
 */
package cn.obbetor.android.client.park.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obbetor.android.client.R;
import cn.obbetor.android.client.module.park.data.response.ParkConfig;

import java.util.List;

/**
 * 支付方式
 */
public class PayChannelAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<ParkConfig.ParkPayChannel> channels;
	/**
	 * Holds the channel value of the chosen row, not its position; it starts at 0, so no row is
	 * marked until a tap unless some channel's value is 0.
	 */
	private int selectedChannel;
	private OnChannelSelectedListener listener;

	public PayChannelAdapter(Context context, List<ParkConfig.ParkPayChannel> channels) {
		this.channels = channels;
		this.inflater = LayoutInflater.from(context);
	}

	public interface OnChannelSelectedListener {
		public void onChannelSelected(int channel);
	}

	@Override
	public int getCount() {
		return channels.size();
	}

	@Override
	public ParkConfig.ParkPayChannel getItem(int position) {
		return channels.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new view is inflated on every call and convertView is ignored, so each row gets fresh
		// views and a new click listener; passing parent with attachToRoot false lets the layout's
		// own parameters apply.
		convertView = inflater.inflate(R.layout.item_park_pay, parent, false);
		ImageView iconView = (ImageView) convertView.findViewById(R.id.iv_icon);
		TextView nameView = (TextView) convertView.findViewById(R.id.tv_pay_name);
		ImageView selectView = (ImageView) convertView.findViewById(R.id.iv_select);

		final ParkConfig.ParkPayChannel payChannel = channels.get(position);

		int iconResId = 0;
		// Only the types 1, 2, 3 and 6 get an icon; any other type leaves iconResId at 0, and the
		// icon view then shows no image.
		switch (payChannel.type) {
		case 1:
			iconResId = R.drawable.icon_zhifubao;
			break;
		case 2:
			iconResId = R.drawable.icon_weixin;
			break;
		case 3:
			iconResId = R.drawable.unionpay_icon;
			break;
		case 6:
			iconResId = R.drawable.icon_jd;
			break;
		}

		nameView.setText(payChannel.name);
		iconView.setImageResource(iconResId);

		// The mark compares the channel field, so two rows that share a channel value are marked
		// together.
		int selectResId = payChannel.channel == selectedChannel ? R.drawable.choose1 : R.drawable.choose2;
		selectView.setImageResource(selectResId);

		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The selection is stored before notifyDataSetChanged so the redraw already sees
				// it; the listener is called without a check, so setOnChannelSelectedListener must
				// be called before the rows can be tapped.
				selectedChannel = payChannel.channel;
				notifyDataSetChanged();

				listener.onChannelSelected(selectedChannel);
			}
		});

		return convertView;
	}

	public void setOnChannelSelectedListener(OnChannelSelectedListener listener) {
		this.listener = listener;
	}

}
