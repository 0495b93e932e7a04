/*
 * Shows drivers as selectable rows, each wrapping a DriverInfo with a selected flag. Data arrives
 * through setData; getView draws each row from it, loading the driver's small picture through the
 * shared ImageLoader with a default drawable for stub, empty and failed loads. onTapCellAction
 * flips an item's flag and updates the tapped row at once, and getView draws the same state when
 * the row is later rebound. Loaded pictures are cropped round by a listener that fades each URI in
 * only the first time it is shown in the process.
 */
package cn.obbetor.android.client.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.obbetor.android.client.R;
import cn.obbetor.android.client.beans.DriverInfo;
import com.nostra13.universalimageloader.core.ImageLoader;
import cn.obbetor.android.client.util.AppUtil;
import cn.obbetor.android.client.util.Utils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.io.Serializable;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class PayListAdapter extends BaseAdapter{
    /** 列表显示集合 */
    private List<PayListAdapterItem> orderList;
    /** 提供图片显示的option */
    private DisplayImageOptions options;
    /** 布局填充类 */
    private LayoutInflater mInflater;
    /** 图片显示Listener */
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

    /**
     * Wraps a driver as an item that starts selected.
     */
    public PayListAdapterItem createItem(DriverInfo driverInfo) {
        return new PayListAdapterItem(driverInfo,true);
    }

    /**
     * 默认构造函数
     *
     */
    public PayListAdapter(Context context){
        mInflater = LayoutInflater.from(context);
        // Built once; the same drawable covers loading, an empty URI and a failed load, and
        // results are cached in memory and on disc.
        options = new DisplayImageOptions.Builder().
                showStubImage(R.drawable.default_driver).
                showImageForEmptyUri(R.drawable.default_driver).
                showImageOnFail(R.drawable.default_driver).
                cacheInMemory().
                cacheOnDisc().
                build();
    }
    /**
     * Keeps the list by reference and does not call notifyDataSetChanged, so a caller replacing
     * data on a shown list must notify afterwards for the rows to redraw.
     */
    public void setData(List<PayListAdapterItem> data){
        orderList = data;
    }

    /**
     * Pairs a driver with a selected flag; the field initializer sets it to true, but the one
     * constructor always overwrites it with its argument.
     */
    public static class PayListAdapterItem  implements Serializable{
        private static final long serialVersionUID = -3901544715602828458L;
        private DriverInfo driverInfo;
        private boolean isSelected = true;

        public PayListAdapterItem(DriverInfo driverInfo,boolean isSelected) {
            super();
            this.driverInfo = driverInfo;
            this.isSelected = isSelected;
        }

        public DriverInfo getDriverInfo() {
            return driverInfo;
        }

        public void setDriverInfo(DriverInfo orderDetail) {
            this.driverInfo = orderDetail;
        }

        public boolean isSelected() {
            return isSelected;
        }

        public void setSelected(boolean isSelected) {
            this.isSelected = isSelected;
        }
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }


    @Override
    public int getCount() {
        // A null list, as before setData is called, yields zero rows so the list draws empty
        // instead of failing.
        return orderList!=null ? orderList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // No null check is needed here, since getView is only asked for positions below getCount,
        // which is zero while the list is null.
        PayListAdapterItem tempPayListAdapterItem = orderList.get(position);
        ViewHolder vh = null;

        if(convertView == null){
            convertView = mInflater.inflate(R.layout.item_payorder,parent ,false);
            vh = new ViewHolder();

            vh.btn_select = (RadioButton)convertView.findViewById(R.id.radiobtn_payorder);
            vh.text_payorder_number = (TextView)convertView.findViewById(R.id.text_payorder_number);
            vh.img_drivericon = (ImageView)convertView.findViewById(R.id.img_drivericon);
            vh.text_DriverName = (TextView)convertView.findViewById(R.id.text_DriverName);
            vh.text_DriverWorkNumber = (TextView)convertView.findViewById(R.id.text_DriverWorkNumber);
            vh.text_distance = (TextView)convertView.findViewById(R.id.text_distance);
            vh.text_driveCount = (TextView)convertView.findViewById(R.id.text_driveCount);
            vh.text_driveYear = (TextView)convertView.findViewById(R.id.text_driveYear);
            vh.driver_location_ratingBar = (RatingBar)convertView.findViewById(R.id.driver_location_ratingBar);

            vh.img_crown = (ImageView)convertView.findViewById(R.id.img_crown);
            vh.text_onlycash = (TextView)convertView.findViewById(R.id.text_onlycash);

            convertView.setTag(vh);
        }else{
            vh = (ViewHolder)convertView.getTag();
        }

        vh.btn_select.setChecked(false);
        // Numbers rows from one: position 0 is labelled as order 1.
        vh.text_payorder_number.setText("订单"+"" + (position+1));
        vh.text_DriverName.setText(tempPayListAdapterItem.getDriverInfo().getName());
        vh.text_DriverWorkNumber.setText(tempPayListAdapterItem.getDriverInfo().getDriver_id());
        vh.text_driveCount.setText("代驾: "+tempPayListAdapterItem.getDriverInfo().getService_times()+"次");
        vh.text_driveYear.setText("驾龄: "+tempPayListAdapterItem.getDriverInfo().getYear()+"年");
        // The level string is parsed with no catch, so a null or non-numeric level throws out of
        // getView.
        vh.driver_location_ratingBar.setRating(Float.parseFloat(tempPayListAdapterItem.getDriverInfo().getLevel()));
        vh.text_distance.setText("距离: "+tempPayListAdapterItem.getDriverInfo().getDistance());

        // Loads asynchronously; the listener below replaces the image with a rounded copy once it
        // arrives.
        ImageLoader.getInstance().displayImage(tempPayListAdapterItem.getDriverInfo().getPicture_small(), vh.img_drivericon, options, animateFirstListener);

        // Any non-zero recommand value shows the crown; zero hides it, which a recycled row needs
        // too.
        boolean isCrown = tempPayListAdapterItem.getDriverInfo().getRecommand()!=0 ? true:false;

        vh.img_crown.setVisibility(isCrown?View.VISIBLE:View.GONE);
        // A selected item gets a checked button and a hidden only-cash label; an unselected one
        // gets the reverse.
        if (tempPayListAdapterItem.isSelected()) {
            vh.btn_select.setChecked(true);
            vh.text_onlycash.setVisibility(View.GONE);
        }else{
            vh.btn_select.setChecked(false);
            vh.text_onlycash.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    static class ViewHolder{
        RadioButton btn_select;
        TextView text_payorder_number;
        ImageView img_drivericon;
        TextView text_DriverName;
        TextView text_DriverWorkNumber;
        TextView text_distance;
        TextView text_driveCount;
        TextView text_driveYear;
        RatingBar driver_location_ratingBar;
        ImageView img_crown;
        TextView text_onlycash;
    }
    /**
     * view must be the row currently showing position, since its widgets are changed directly
     * instead of waiting for getView; the model flag is toggled too, so a rebind shows the same
     * state.
     */
    public void onTapCellAction(View view ,int position){
        PayListAdapterItem _PayListAdapterItem = orderList.get(position);
        RadioButton checkButton = (RadioButton)view.findViewById(R.id.radiobtn_payorder);
        TextView textView = ((TextView)view.findViewById(R.id.text_onlycash));
        if (_PayListAdapterItem.isSelected()) {
            _PayListAdapterItem.setSelected(false);
            checkButton.setChecked(false);
            textView.setVisibility(View.VISIBLE);

        }else{
            _PayListAdapterItem.setSelected(true);
            checkButton.setChecked(true);
            textView.setVisibility(View.GONE);
        }
    }

    /**
     * Runs on each completed load; a null bitmap leaves the view as the loader set it.
     */
    private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        /**
         * Static, so the shown URIs are shared by every adapter instance and kept for the life of
         * the process; entries are only added.
         */
        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (loadedImage != null) {

                // The rounded copy is set by hand, replacing what the loader displayed.
                loadedImage = AppUtil.toRoundBitmap(loadedImage);
                ImageView imageView = (ImageView) view;
                imageView.setImageBitmap(loadedImage);
                // Fades in over 500 ms only the first time a URI completes; later loads of the
                // same URI, such as after scrolling back, appear at once.
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                }
            }
        }
    }
}
