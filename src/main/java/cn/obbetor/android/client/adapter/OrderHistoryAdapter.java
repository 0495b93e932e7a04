/*
 * Binds a list of past orders to list-view rows, reusing each row's widgets through a ViewHolder
 * stored as the view's tag. A shared edit-mode flag decides whether every row shows a delete radio
 * button, and each order's own is_select_delete flag decides whether that button is checked.
 * itemClickAction is the write path: in edit mode it flips that flag and the tapped row's button
 * together, so later getView calls redraw the same choice after scrolling.
 */
package cn.obbetor.android.client.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.obbetor.android.client.R;
import cn.obbetor.android.client.beans.HistoryOrderInfo;
import cn.obbetor.android.client.util.TimeUtils;

import java.util.List;

public class OrderHistoryAdapter  extends BaseAdapter{


    /**
     * Returns the boxed flag that getView reads on every bind; changing it through setIsEditStyle
     * only affects rows drawn afterwards.
     */
    public Boolean getIsEditStyle() {
        return isEditStyle;
    }

    public void setIsEditStyle(Boolean isEditStyle) {
        this.isEditStyle = isEditStyle;
    }

    /**
     * Set to false in the constructor, so rows hide the delete button until edit mode is turned
     * on.
     */
    private Boolean isEditStyle;

    /**
     * Held by reference, not copied; count, item lookup and binding all read this same list.
     */
    List<HistoryOrderInfo> list;

    LayoutInflater mLayoutInflater;

    public OrderHistoryAdapter(Context context, List<HistoryOrderInfo> list){
        mLayoutInflater = LayoutInflater.from(context);
        this.list = list;
        isEditStyle = false;
    }



    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try{
            // Looked up inside the try, so an out-of-range position is caught and only printed.
            HistoryOrderInfo tempOrder = list.get(position);
            ViewHolder vh = null;
            if(convertView == null){
                convertView = mLayoutInflater.inflate(R.layout.item_order_history, null);
                vh = new ViewHolder();

                vh.text_income = (TextView)convertView.findViewById(R.id.text_income);
                vh.text_start_time = (TextView) convertView.findViewById(R.id.text_start_time);
                vh.text_is_comment =(TextView) convertView.findViewById(R.id.text_is_comment);
                vh.text_start = (TextView)convertView.findViewById(R.id.text_start);
                vh.text_ordernumber = (TextView)convertView.findViewById(R.id.text_order_number);
                vh.ratingBar = (RatingBar) convertView.findViewById(R.id.order_history_ratingBar);

                vh.deleteRadioButton = (RadioButton) convertView.findViewById(R.id.radiobtn_listorder);

                convertView.setTag(vh);
            }else{
                vh = (ViewHolder)convertView.getTag();
            }

            // Both branches set visibility and checked state explicitly, because a recycled row
            // keeps whatever the previous order left on it.
            if (isEditStyle) {
                vh.deleteRadioButton.setVisibility(View.VISIBLE);

            }else{
                vh.deleteRadioButton.setVisibility(View.GONE);

            }

            if (tempOrder.is_select_delete) {
                vh.deleteRadioButton.setChecked(true);
            }else{
                vh.deleteRadioButton.setChecked(false);
            }

            // Only the exact string "Y" counts as commented; null or any other value takes the
            // uncommented branch, which also shows the rating bar.
            if("Y".equals(tempOrder.is_comment)){
                vh.text_is_comment.setText("已评价");
                vh.text_is_comment.setTextColor(Color.parseColor("#cccccc"));
                vh.ratingBar.setVisibility(View.GONE);
            }else{
                vh.text_is_comment.setText("未评价");
                vh.text_is_comment.setTextColor(Color.parseColor("#178cd1"));
                vh.ratingBar.setVisibility(View.VISIBLE);

            }

            vh.text_income.setText(tempOrder.income + "元");
            // Appends three zeros to the start time before formatting, so 1400000000 is passed as
            // "1400000000000", a value 1000 times larger.
            vh.text_start_time.setText(TimeUtils.formatMinuteDateTime(tempOrder.start_time+"000"));
            vh.text_start.setText("出发地："+tempOrder.location_start);
            vh.text_ordernumber.setText("订单号："+tempOrder.order_id);



        }catch(Exception e){
            e.printStackTrace();
        }
        return convertView;
    }

    /**
     * index is one past the list position: index 1 reads the first order. The lookup sits outside
     * the try, so an index of 0 throws. Outside edit mode the call changes nothing.
     */
    public void itemClickAction(int index,View convertView){
        HistoryOrderInfo tempOrder = list.get(index-1);
        if (isEditStyle) {
        try {
            RadioButton checkdBtn = (RadioButton)convertView.findViewById(R.id.radiobtn_listorder);
            // Updates the model flag as well as the button, so the choice survives the row being
            // recycled and rebound.
            if (tempOrder.is_select_delete) {
                    checkdBtn.setChecked(false);
                    tempOrder.is_select_delete = false;
            }else {
                    checkdBtn.setChecked(true);
                    tempOrder.is_select_delete = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        }
    }

    /**
     * Caches the row's child views so findViewById runs once per inflated row, not on every bind.
     */
    static class ViewHolder{
        TextView text_income;
        TextView text_start_time;
        TextView text_is_comment;
        TextView text_start;
        TextView text_ordernumber;
        RatingBar ratingBar;
        RadioButton deleteRadioButton;
    }

    public interface HistoryOrderItemChangeListener {
        public void addItem(int index);
        public void removeItem(int index);
    }
    public void setListener(HistoryOrderItemChangeListener itemChangeListener){

    }
}
