/*
 * Backs a list of drivers to pick from, one row per DriverInfo, with a single-choice radio button,
 * avatar, name, id, a five-star rating built from the level string, years, order count and
 * distance. Callers load rows with setData and later ask getSelectedDriverId for the chosen
 * driver. Selection lives in the model, not in the views. Checking a radio clears every item's
 * select flag, sets 1 on its own item and redraws the list. Each bind then reads the flag back, so
 * at most one item holds 1.
 */
package cn.obbetor.android.client.module.daijiarequire;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.obbetor.android.base.BaseApplication;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.model.beans.DriverInfo;
import cn.obbetor.android.client.module.order.ui.driver.DriverDetailsActivity;
import cn.obbetor.android.client.util.CircleTransformation;

import com.bumptech.glide.RequestBuilder;

import java.util.ArrayList;
import java.util.List;

public class DriverListAdapter extends BaseAdapter {


    /**
     * Backing list, refilled in place by setData; getView, clearSelection and getSelectedDriverId
     * all read this same instance.
     */
    private ArrayList<DriverInfo> driverInfos = new ArrayList<>();
    /**
     * Used to inflate rows and to start the details screen, so it must be able to start
     * activities.
     */
    private Context context;
    private List<ImageView> imageViews = new ArrayList<>();

    public DriverListAdapter(Context context){
        this.context = context;
    }

    /**
     * 点击选择driver的时候，清除先前选择的driver
     */
    private void clearSelection(){
        // Resets every item to 0, so the item the caller marks right after is the only one left
        // with select 1.
        for (int i = 0 ; i < driverInfos.size() ; i++){
            driverInfos.get(i).setSelect(0);
        }
    }

    @Override
    public int getCount() {
        return null == driverInfos ? 0 : driverInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return driverInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are only positions, so an id identifies no driver once setData changes the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The same object is captured by the row click listener below and set as the radio's tag.
        final DriverInfo driverInfo = driverInfos.get(position);
        ViewHolder viewHolder;
        // Child views are inflated and looked up only when no recycled row is offered. Otherwise
        // the holder stored in the tag is reused, so every field below must be reset on each bind.
        if (null == convertView){
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_driver_info,parent,false);
            viewHolder.radioSingle = convertView.findViewById(R.id.radio_single);
            viewHolder.driverIcon = convertView.findViewById(R.id.id_iv_driver_icon);
            viewHolder.driverName = convertView.findViewById(R.id.id_tv_driver_name);
            viewHolder.driverId = convertView.findViewById(R.id.id_tv_driver_id);
            viewHolder.star1 = convertView.findViewById(R.id.id_iv_star1);
            viewHolder.star2 = convertView.findViewById(R.id.id_iv_star2);
            viewHolder.star3 = convertView.findViewById(R.id.id_iv_star3);
            viewHolder.star4 = convertView.findViewById(R.id.id_iv_star4);
            viewHolder.star5 = convertView.findViewById(R.id.id_iv_star5);
            viewHolder.score = convertView.findViewById(R.id.id_tv_score);
            viewHolder.driverYear = convertView.findViewById(R.id.id_tv_driver_year);
            viewHolder.verticalDivider = convertView.findViewById(R.id.id_v_vertical_divider);
            viewHolder.orderCount = convertView.findViewById(R.id.id_tv_order_count);
            viewHolder.verticalDivider1 = convertView.findViewById(R.id.id_v_vertical_divider1);
            viewHolder.distance = convertView.findViewById(R.id.id_tv_distance);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The listener reads the item from this tag, not from a captured variable, so it always
        // acts on the item the row shows now.
        viewHolder.radioSingle.setTag(driverInfo);
        viewHolder.radioSingle.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only the checked event acts; unchecks caused by rebinding do nothing.
                // notifyDataSetChanged rebinds every row, and the other radios uncheck from their
                // cleared flags.
                if (isChecked){
                    DriverInfo driverInfo1 = (DriverInfo) buttonView.getTag();
                    clearSelection();
                    driverInfo1.setSelect(1);
                    notifyDataSetChanged();
                }
            }
        });
        // The checked state is taken from the model on every bind because the view may be recycled
        // from another row. It is set after the tag and listener, so a recycled button's old
        // listener does not fire for the row it showed before.
        viewHolder.radioSingle.setChecked(driverInfo.getSelect() == 1 ? true : false);
        // A tap on the row opens the driver's details.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, DriverDetailsActivity.class);
                // The DriverInfo goes in as an extra, so it has to be Serializable or Parcelable;
                // the details screen also gets from set to 1.
                intent.putExtra("info", driverInfo);
                intent.putExtra("from", 1);
                context.startActivity(intent);
            }
        });
        // An empty picture URL shows the default photo at once. Otherwise Glide loads the URL with
        // that same photo as placeholder and error image, and crops it to a circle.
        if (!TextUtils.isEmpty(driverInfo.getPicture_small())) {
            // The request is bound to the application context rather than the row's activity, so
            // it is not tied to that activity's lifecycle.
            RequestBuilder mGlideRequest = com.bumptech.glide.Glide.with(BaseApplication.getGlobalContext())
                    .load(driverInfo.getPicture_small()).placeholder(R.drawable.driver_default_photo)   //设置加载期间的占位图
                    .error(R.drawable.driver_default_photo)   // 设置加载失败时的占位图
                    .transform(new CircleTransformation());    // 设置图片变换

            mGlideRequest.into(viewHolder.driverIcon);
        } else {
            viewHolder.driverIcon.setImageResource(R.drawable.driver_default_photo);
        }
        // Each text is set to empty when its value is missing, so a recycled row never keeps the
        // previous driver's text.
        if (!TextUtils.isEmpty(driverInfo.getName())){
            viewHolder.driverName.setText(driverInfo.getName());
        } else {
            viewHolder.driverName.setText("");
        }
        if (!TextUtils.isEmpty(driverInfo.getDriverId())){
            viewHolder.driverId.setText(driverInfo.getDriverId());
        } else {
            viewHolder.driverId.setText("");
        }
        if (!TextUtils.isEmpty(driverInfo.getLevel())){
            viewHolder.score.setText(driverInfo.getLevel());
            // The level must parse as a float, or parseFloat throws. Examples: 3.7 gives 3 full
            // stars plus a half, since 0.7 ≥ 0.5; 3.2 gives 3 full stars and no half; 6 is clamped
            // to 5 full; 0 or below shows none.
            float score = Float.parseFloat(driverInfo.getLevel());
            int integer = (int)Math.floor(score);
            boolean half = true;
            if ((score - integer) < 0.5){
                half = false;
            }
            if (score > 5){
                integer = 5;
                half = false;
            }
            if (score <= 0){
                integer = 0;
                half = false;
            }
            showStars(viewHolder,integer,half);
        } else {
            viewHolder.score.setText("");
            showStars(viewHolder,0,false);
        }

        if (!TextUtils.isEmpty(driverInfo.getYear())){
            viewHolder.driverYear.setText(driverInfo.getYear() + "年");
        } else {
            viewHolder.driverYear.setText("");
        }
        if (!TextUtils.isEmpty(driverInfo.getService_times())){
            viewHolder.orderCount.setText(driverInfo.getService_times() + "单");
            // The divider before the order count is shown only when a count exists, and the same
            // holds below for the divider before the distance.
            viewHolder.verticalDivider.setVisibility(View.VISIBLE);
        } else {
            viewHolder.orderCount.setText("");
            viewHolder.verticalDivider.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(driverInfo.getDistance())){
            viewHolder.distance.setText("距您" + driverInfo.getDistance());
            viewHolder.verticalDivider1.setVisibility(View.VISIBLE);
        } else {
            viewHolder.distance.setText("");
            viewHolder.verticalDivider1.setVisibility(View.GONE);
        }
        return convertView;
    }

    static class ViewHolder{
        RadioButton radioSingle;
        ImageView driverIcon;
        TextView driverName;
        TextView driverId;
        ImageView star1;
        ImageView star2;
        ImageView star3;
        ImageView star4;
        ImageView star5;
        TextView score;
        TextView driverYear;
        View verticalDivider;
        TextView orderCount;
        View verticalDivider1;
        TextView distance;
    }

    /**
     * Refills the backing list without notifying, so callers must call notifyDataSetChanged for
     * the list to redraw. infos must not be null, since addAll rejects it.
     */
    public void setData(List<DriverInfo> infos){
        if (null != driverInfos){
            driverInfos.clear();
        }
        driverInfos.addAll(infos);
    }

    /**
     * @param mStarCount 默认显示的星数
     * @param half  是否显示半颗星
     */
    public void showStars(ViewHolder holder, int mStarCount, boolean half) {
        // Positions 0 to mStarCount-1 get full stars, the next gets a half star if asked, and the
        // rest up to 4 get empty stars, so all five images are set when mStarCount is 0 to 5. For
        // 3 with a half: full, full, full, half, empty.
        int tempOld = 0;
        for (; tempOld < mStarCount; tempOld++) {
            setStarImage(holder,R.drawable.stars, tempOld);
        }
        if (half) {
            setStarImage(holder,R.drawable.stars_half, tempOld);
            tempOld++;
        }
        for (int i = tempOld; i < 5; i++) {
            setStarImage(holder,R.drawable.stars_none, i);
        }
    }

    private void setStarImage(ViewHolder holder, int drawableId, int position){
        // Maps positions 0–4 to star1–star5; any other position changes nothing.
        switch (position){
            case 0:
                holder.star1.setImageResource(drawableId);
                break;
            case 1:
                holder.star2.setImageResource(drawableId);
                break;
            case 2:
                holder.star3.setImageResource(drawableId);
                break;
            case 3:
                holder.star4.setImageResource(drawableId);
                break;
            case 4:
                holder.star5.setImageResource(drawableId);
                break;
        }
    }


    public String getSelectedDriverId(){
        // Returns the id of the first item with select 1, or an empty string when none is
        // selected; clearSelection keeps at most one such item.
        for (int i = 0 ; i < driverInfos.size() ; i++){
            if (driverInfos.get(i).getSelect() == 1){
                return driverInfos.get(i).getDriverId();
            }
        }
        return "";
    }
}
