/*
 * Shows price information for the user's location or for a chosen city. On create, the views are
 * bound and the current address is read from ApplicationStatusManager. reqByAddress asks NetPrice
 * for a PriceInfo. On success it stores the result in the priceInfo field and bindData fills the
 * titles, price map, list and notes. The right button opens CitySelector, and the city it returns
 * triggers a new request.
 */
package cn.obbetor.android.client.activity;

import cn.obbetor.android.client.ToastUtil2;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.obbetor.android.client.AppInfo;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.adapter.PriceListAdapter;
import cn.obbetor.android.client.beans.Address;
import cn.obbetor.android.client.beans.PriceInfo;
import cn.obbetor.android.client.data.ApplicationStatusManager;
import cn.obbetor.android.client.data.network.NetPrice;
import cn.obbetor.android.client.common.log.Logger;
import cn.obbetor.android.client.util.DensityUtil;
import cn.obbetor.android.client.util.actions.Action3;
import cn.obbetor.android.client.view.PriceMap;

/**
 * @ClassName: Prices
 * @Description: 代驾价格
 */
public class Prices extends BaseActivity implements View.OnClickListener {
    /**
     * Request code passed to startActivityForResult for CitySelector and matched again in
     * onActivityResult.
     */
    private final int SELECT_CITY_REQ_CODE = 0;
	private TextView tvLeftTitle;
	private TextView tvRightTitle;
	private ListView lvPrices;
	private PriceMap viewPriceMap;
	private TextView tvNotes;
	private PriceInfo priceInfo;
	private PriceListAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_price);
		setTopTopic(getString(R.string.price_title));
		initView();
		loadData();
	}
	
	
	private void initView(){
		tvLeftTitle = (TextView)findViewById(R.id.tv_left_title);		
		tvRightTitle = (TextView)findViewById(R.id.tv_right_title);
		lvPrices = (ListView)findViewById(R.id.lv_prices);
		viewPriceMap = (PriceMap)findViewById(R.id.view_price_map);		
		tvNotes = (TextView)findViewById(R.id.tv_notes);
		
		
		
		// btnRight comes from BaseActivity; after each successful request it shows the requested
		// city.
		btnRight.setVisibility(View.VISIBLE);
		btnRight.setOnClickListener(this);
	}
	
	/**
	 * 加载数据
	 */
	private void loadData(){
		Address address = ApplicationStatusManager.getCurrentAddress();
		
		// With no known address only a toast is shown and no request is made, so the screen stays
		// empty until a city is picked.
		if(address == null){
			ToastUtil2.show(this, "暂时没有获得你的位置");
		}
		else{
			reqByAddress(address);
		}
		
	}


	private void reqByAddress(final Address address){
		showWaiting();
		// The callback treats netState 0 as success; on any other value it toasts errorMessage and
		// keeps the previously shown priceInfo.
		NetPrice.getPriceInfo(address, new Action3<Integer, PriceInfo, String>() {

			@Override
			public void run(Integer netState, PriceInfo priceInfo, String errorMessage) 
			{
				// Runs before the branch so the waiting indicator is cleared on failure as well as
				// success.
				hideWaiting();
				
				if(netState == 0){
					Prices.this.priceInfo = priceInfo;
					bindData();
					btnRight.setText(address.getCity());
				}
				else{
					ToastUtil2.show(Prices.this,errorMessage);
				}
			}
		});
	}
	
	/**
	 * 显示数据
	 */
	private void bindData(){
		if(priceInfo != null){
			tvLeftTitle.setText(priceInfo.getLeftTitle());
			tvRightTitle.setText(priceInfo.getRightTitle());
			viewPriceMap.setData(priceInfo);
			
			adapter = new PriceListAdapter(this, priceInfo);
			lvPrices.setAdapter(adapter);
			
			ViewGroup.LayoutParams p = lvPrices.getLayoutParams();
			// Fixes the list height at 41dp per row before converting to pixels, e.g. 5 rows give
			// 205dp.
			p.height = DensityUtil.dp2px(this, 41 * priceInfo.getListData().size());
	        lvPrices.setLayoutParams(p);
			
			StringBuilder builder = new StringBuilder();
			
			// Notes are joined with no separator between them.
			for(String s : priceInfo.getPriceNotes()){
				builder.append(s);
			}
			
			Logger.d("PriceNotes", "====" + builder.toString().trim());
			
			tvNotes.setText(ToDBC(builder.toString()));
		}
	}

	 /**
	  * Converts full-width characters to half-width: 12288 becomes 32, and 65281 to 65374 shift
	  * down by 65248. For example 65313 becomes 65 ('A'). All other characters are left unchanged.
	  */
	 public static String ToDBC(String input) {  
        char[] c = input.toCharArray();  
        for (int i = 0; i< c.length; i++) {  
            if (c[i] == 12288) {                                 //全角空格为12288，半角空格为32   
                c[i] = (char) 32;                                  
            continue;  
            }   
              
            if (c[i]> 65280&& c[i]< 65375)                          
               c[i] = (char) (c[i] - 65248);                      
            }                                                           
        return new String(c);          
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
			case R.id.btnRight:
				Intent intent=new Intent(Prices.this,CitySelector.class);
				startActivityForResult(intent, SELECT_CITY_REQ_CODE);
				break;
		}
	}
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back finishes the activity with a custom exit animation, and the event is still passed
		// on to super.
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			finish();
			overridePendingTransition(R.anim.activity_stick,R.anim.out_righttoleft);
		}
		return super.onKeyUp(keyCode, event);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results are ignored entirely, including the super call.
		if(resultCode == RESULT_OK)
		{
			switch(requestCode)
			{
				case SELECT_CITY_REQ_CODE:
					String city=data.getStringExtra("city");
					// The new Address carries only the city, so this request is keyed by city
					// alone.
					Address addr = new Address();
					addr.setCity(city);
					reqByAddress(addr);
					break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
}
