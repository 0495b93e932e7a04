/*
 * Shows a fare estimate. A caller passes an EstimateCost to start, which adjusts the tip row and
 * sends the object as an intent extra. onCreate reads it back, puts the total in a text view and
 * lists each fee row through FeeDetailAdapter, whose rows cache their two text views in
 * FeeItemHolder. The title bar's right button opens the pricing rules page.
 */
package cn.obbetor.android.client.activity.estimatee;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.obbetor.android.client.R;
import cn.obbetor.android.client.activity.BaseActivity;
import cn.obbetor.android.client.module.share.EDJWebViewActivity;
import cn.obbetor.android.client.beans.EstimateCost;
import cn.obbetor.android.client.config.UrlConfig;

public class EstimateActivity extends BaseActivity implements View.OnClickListener {
    private TextView feeText;
    private ListView feeList;
    private EstimateCost cost;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.activity_estimate_layout);
        setTopTopic("预估价格");
        // Order matters: bindData needs both the views from initViews and the cost from readCost,
        // and would dereference a null field if either ran after it.
        initViews();
        readCost();
        bindData();
    }

    private void bindData() {
        feeText.setText(cost.fee);
        FeeDetailAdapter adapter = new FeeDetailAdapter(cost);
        feeList.setAdapter(adapter);
    }

    private void readCost() {
        Bundle bundle = getIntent().getExtras();
        // The key must match the one start writes. The object read here already has its tip row
        // adjusted.
        cost = (EstimateCost) bundle.getSerializable("estimateCost");

    }

    private void initViews() {
        feeText = (TextView) findViewById(R.id.estimateFee);
        feeList = (ListView) findViewById(R.id.lvFeeDetail);
        
        // 代驾计价入口
        ((View) btnRight.getParent()).setVisibility(View.VISIBLE);
        btnRight.setText(getString(R.string.price_rule_title));
        btnRight.setVisibility(View.VISIBLE);
        btnRight.setOnClickListener(this);
        
    }
    
    /**
     * Edits the caller's cost in place before sending it, so the caller's feeDetailList changes
     * too. An estimate_fee of zero means no tip. A null cost throws instead of opening the screen.
     */
    public static void start(Activity activity, EstimateCost cost, int estimate_fee) {
        
        if (cost == null) {
            throw new RuntimeException("对象为空");
        }
        
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        
        
        
        // Only the last row is checked for the 小费 label. An empty list gives -1 and is left alone,
        // so no tip row is ever added to it.
        int ss = cost.feeDetailList.size() - 1;
        if (ss >= 0) {
            EstimateCost.FeeDetail detail = cost.feeDetailList.get(ss);
            if ("小费".equals(detail.key)) {
                // Example: the last row is the tip and estimate_fee is 5, so its value becomes
                // "5元". With 0 the row is removed.
                if ( estimate_fee != 0) {
                    detail.value = estimate_fee + "元";
                } else {
                    cost.feeDetailList.remove(ss);
                }
            } else {
                // Example: the last row is another fee and estimate_fee is 8, so a new 小费 row "8元"
                // is appended. With 0 nothing changes.
                if ( estimate_fee != 0) {
                    EstimateCost.FeeDetail detailt = new EstimateCost.FeeDetail();
                    detailt.key = "小费";
                    detailt.value = estimate_fee + "元";
                    cost.feeDetailList.add(detailt);
                }
            }
            
           
        }
        
        bundle.putSerializable("estimateCost", cost);
        intent.putExtras(bundle);
        intent.setClass(activity, EstimateActivity.class);
        activity.startActivity(intent);
    }
    
    
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.btnRight:
            EDJWebViewActivity.launch(this, "", "", UrlConfig.getPriceUrl(), false, false, false);
            break;
            
            
        default:
            break;
        }
        
    }
    
    /**
     * Inner class, so getView can inflate rows with the activity as context. It reads rows
     * straight from the cost it was given, so its count follows that list.
     */
    class FeeDetailAdapter extends BaseAdapter {
        
        private EstimateCost cost;
        
        public FeeDetailAdapter(EstimateCost cost) {
            this.cost = cost;
        }
        
        @Override
        public int getCount() {
            return cost.feeDetailList.size();
        }
        
        @Override
        public Object getItem(int positon) {
            return positon;
        }
        
        @Override
        public long getItemId(int position) {
            return position;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            try {
                
                EstimateCost.FeeDetail detail = this.cost.feeDetailList.get(position);
                
                // Rows are recycled: a view is inflated only when none is passed in, and its
                // holder is kept as the tag so reused rows skip the findViewById lookups.
                FeeItemHolder holder = null;
                if (convertView == null) {
                    convertView = View.inflate(EstimateActivity.this,
                            R.layout.activity_estimate_listview_item, null);
                    holder = new FeeItemHolder(convertView);
                    convertView.setTag(holder);
                } else {
                    holder = (FeeItemHolder) convertView.getTag();
                }
                
                holder.keyView.setText(detail.key);
                holder.valueView.setText(detail.value);
            } catch (Exception e) {
                e.printStackTrace();
            }
            
            return convertView;
            
            
        }
        
    }
    
    public static class FeeItemHolder {
        public final TextView keyView;
        public final TextView valueView;
        public final View rootView;
        
        public FeeItemHolder(View rootView) {
            keyView = (TextView) rootView.findViewById(R.id.keyText);
            valueView = (TextView) rootView.findViewById(R.id.valueText);
            this.rootView = rootView;
        }
    }
}
