/*
 * Shows nearby drivers as rows with avatar, name, work number, service count, years driving, star
 * rating and distance. setData keeps only drivers whose state is "0" and refreshes the list.
 * getView binds each row, loads the avatar through Universal Image Loader and wires a tap that
 * opens DriverDetailsActivity for a result. Avatars pass through a shared listener that rounds
 * them and fades each new URI in once. Recommended drivers get a crown and a taller picture area.
 */
package cn.obbetor.android.client.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.obbetor.android.client.R;
import cn.obbetor.android.client.activity.order.DriverDetailsActivity;
import cn.obbetor.android.client.beans.DriverInfo;
import com.nostra13.universalimageloader.core.ImageLoader;
import cn.obbetor.android.client.util.DensityUtil;
import cn.obbetor.android.client.util.AppUtil;
import cn.obbetor.android.client.util.Utils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class DriverListAdapter extends BaseAdapter {
    private Context               context;
    /**
     * Public and mutable; a direct change here is not shown until notifyDataSetChanged is called.
     */
    public List<DriverInfo>       list;
    private ImageLoadingListener  animateFirstListener = new AnimateFirstDisplayListener();
    private DisplayImageOptions   options;
    /**
     * Request code the hosting activity sees in onActivityResult after the details screen closes.
     */
    private final int             NEARBY_REQUEST_CODE   = 100;

    public DriverListAdapter(Context context) {
        this.context = context;
        this.list = new ArrayList<DriverInfo>();
        // One options object is shared by every row. default_driver shows while loading, for an
        // empty URI and on failure, and loaded images are cached in memory and on disk.
        options = new DisplayImageOptions.Builder().showStubImage(R.drawable.default_driver).showImageForEmptyUri(R.drawable.default_driver)
                .showImageOnFail(R.drawable.default_driver).cacheInMemory().cacheOnDisc().build();
    }

    /**
     * Replaces the contents rather than the list object, so list stays the same instance. For
     * input states "0", "1", "0", two rows remain; null input gives an empty list.
     */
    public void setData(List<DriverInfo> data) {
        list.clear();

        if (data != null) {
            for (DriverInfo item : data) {
                if ("0".equals(item.getState())) {
                    list.add(item);
                }
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public DriverInfo getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View v, ViewGroup parent) {
        final DriverInfo item = getItem(position);
        ViewHolder holder = null;
        if (v == null) {
            // attachToRoot false: the parent only supplies layout params.
            v = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_driver_list, parent, false);
            holder = new ViewHolder();
            holder.viewPicContainer = v.findViewById(R.id.view_pic_container);
            holder.img_drivericon = (ImageView) v.findViewById(R.id.img_drivericon);
            holder.text_DriverName = (TextView) v.findViewById(R.id.text_DriverName);
            holder.text_DriverWorkNumber = (TextView) v.findViewById(R.id.text_DriverWorkNumber);
            holder.text_distance = (TextView) v.findViewById(R.id.text_distance);
            holder.text_driveCount = (TextView) v.findViewById(R.id.text_driveCount);
            holder.text_driveYear = (TextView) v.findViewById(R.id.text_driveYear);
            holder.driver_location_ratingBar = (RatingBar) v.findViewById(R.id.driver_location_ratingBar);
            holder.img_crown = (ImageView) v.findViewById(R.id.img_crown);
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }

        // 拦截触摸事件，星级只用于显示
        holder.driver_location_ratingBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                return true;
            }
        });

        holder.text_DriverName.setText(item.getName());
        holder.text_DriverWorkNumber.setText(item.getDriver_id());
        holder.text_driveCount.setText("代驾: " + item.getService_times() + "次");
        holder.text_driveYear.setText("驾龄: " + item.getYear() + "年");
        // level must parse as a float; a non-numeric string throws NumberFormatException here.
        holder.driver_location_ratingBar.setRating(Float.parseFloat(item.getLevel()));
        holder.text_distance.setText("距离: " + item.getDistance());

        ImageLoader.getInstance().displayImage(list.get(position).getPicture_small(), holder.img_drivericon, options,
                animateFirstListener);

        // Any nonzero recommend value counts: 1 shows the crown and sets the picture container to
        // 71dp, while 0 hides it and uses 60dp. The height is set on every bind because rows are
        // recycled.
        boolean isCrown = item.getRecommand() != 0;
        holder.img_crown.setVisibility(isCrown ? View.VISIBLE : View.GONE);
        ViewGroup.LayoutParams p = holder.viewPicContainer.getLayoutParams();
        p.height = DensityUtil.dp2px(context, isCrown ? 71 : 60);
        holder.viewPicContainer.setLayoutParams(p);
        // A new listener is set on each bind so it captures the driver now at this position, not
        // the one the recycled row showed before.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                TCAgent.onEvent(context, "selectDriver", "list");
                Intent intent = new Intent(context, DriverDetailsActivity.class);
                intent.putExtra("info", item);
                // The cast below requires the adapter's context to be an Activity, or the tap
                // throws ClassCastException.
                intent.putExtra("from", 1);
                ((Activity) context).startActivityForResult(intent, NEARBY_REQUEST_CODE);
            }
        });
        return v;
    }

    static class ViewHolder {
        View              viewPicContainer;
        ImageView         img_drivericon;
        TextView          text_DriverName;
        TextView          text_DriverWorkNumber;
        TextView          text_distance;
        TextView          text_driveCount;
        TextView          text_driveYear;
        RatingBar         driver_location_ratingBar;
        ImageView         img_crown;
    }

    /**
     * Draws each loaded avatar as a round bitmap in place of the loader's own display.
     */
    private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        /**
         * Static, so it is shared by every adapter instance for the life of the process; it gains
         * one entry per newly shown URI and never shrinks.
         */
        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // A null bitmap is skipped, leaving whatever the view already shows.
            if (loadedImage != null) {
                Bitmap bmp = AppUtil.toRoundBitmap(loadedImage);
                ImageView imageView = (ImageView) view;
                imageView.setImageBitmap(bmp);
                // Only the first completed load of a URI fades in over 500 ms; later loads of that
                // URI, such as on scrolling back, appear at once.
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                }
            }
        }
    }

}
