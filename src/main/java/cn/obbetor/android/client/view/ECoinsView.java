/*
 * Wraps an inflated coins layout without being a View itself; the host adds getmRootView to its
 * layout and toggles it with setVisibilty. The root starts hidden.
 */
package cn.obbetor.android.client.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.obbetor.android.client.R;

public class ECoinsView {

	private Context mContext;
	private View mRootView;
	
	private TextView mEconis;
	public ECoinsView(Context context) {
		mContext = context;
		initView();
	}

	private void initView() {
		mRootView = View.inflate(mContext, R.layout.activity_ecoins, null);
		
		mEconis = (TextView) mRootView.findViewById(R.id.ecoins_myecoins_count);
		
		// 默认隐藏
		mRootView.setVisibility(View.GONE);
	}

	public View getmRootView() {
		return mRootView;
	}
	
	public void setCoins(String myecoins) {		
		// A null or empty value shows as 0.
		String coins = TextUtils.isEmpty(myecoins)?"0":myecoins;
		
		mEconis.setText(coins);
	}
	
	public void setVisibilty(boolean isVisibile) {
		mRootView.setVisibility(isVisibile?View.VISIBLE:View.GONE);
	}
}
