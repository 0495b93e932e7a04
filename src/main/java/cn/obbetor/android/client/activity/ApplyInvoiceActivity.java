/*
 * Activity that hosts the ApplyInvoiceBaseInfo fragment for invoice requests and loads the user's
 * invoice info from the server shortly after creation. A successful reply is cached in
 * UserStatusManager. While the screen is still open, the reply's client amount and minimum amount
 * are handed to the fragment. A failed reply shows a dialog that closes the screen.
 */
package cn.obbetor.android.client.activity;

import cn.obbetor.android.client.ToastUtil2;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import cn.obbetor.android.client.AppInfo;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.module.invoice.InvoiceInfo;
import cn.obbetor.android.client.data.UserStatusManager;
import cn.obbetor.android.client.data.network.NetInvoice;
import cn.obbetor.android.client.util.DialogUtils;
import cn.obbetor.android.client.util.actions.Action3;

public class ApplyInvoiceActivity extends  BaseActivity{
	
	ApplyInvoiceBaseInfo fragment;
    private int mMaxMoney = 0;	
    /**
     * Set in onDestroy so a reply arriving after the screen closes does not touch the fragment or
     * show the toast from the catch block.
     */
    private boolean isClosed = false;
    
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.apply_invoice_activity);
        setTopTopic("发票申请");
    	
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
    	fragment = new ApplyInvoiceBaseInfo();
    	transaction.replace(R.id.invoice_fragment, fragment);
    	transaction.commit();
    	
        // The fetch is posted 100 ms later on mHandler, so it starts after onCreate returns;
        // commit() only schedules the fragment transaction.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getInvoiceInfoFromServer();
            }
        }, 100);
	}
    
    @Override
    protected void onDestroy() {
        isClosed = true;
        super.onDestroy();
    }
    
    private void getInvoiceInfoFromServer(){
		showWaitingReturnLastActivity(getString(R.string.default_waiting));
		NetInvoice.getInvoiceInfo(UserStatusManager.getToken(), new Action3<Integer, InvoiceInfo, String>() {
			@Override
			public void run(Integer netState, InvoiceInfo invoiceInfo, String errorMsg) {
			    // Any exception thrown in the callback is caught, so a late reply cannot crash the
			    // app; an open screen shows the network message.
			    try {
			        hideWaiting();
		            if (netState.intValue() == 0) {
		                UserStatusManager.setInvoiceInfo(invoiceInfo);
		                if (!isClosed) {
		                	// mMaxMoney keeps the client amount; the fragment receives it as the
		                	// maximum together with the minimum amount.
		                	mMaxMoney = invoiceInfo.getClientAmount();
		                	int minMoney = invoiceInfo.getMinamount();
		                	fragment.setMaxAndMinMoney(mMaxMoney, minMoney);					        	
		                }
		            } else {
		            	// On failure, both the fixed network dialog, whose button finishes the
		            	// activity, and a toast with the server message are shown.
		            	DialogUtils.showOKDialog(ApplyInvoiceActivity.this, "当前网络不通，请稍后再试", "", "确定", new DialogInterface.OnClickListener() {						
		            		@Override
		            		public void onClick(DialogInterface dialog, int which) {
		            			finish();
		            		}
		            	});
		            	ToastUtil2.show(ApplyInvoiceActivity.this, errorMsg);
		            }
			    } catch (Exception e) {
			    	if (!isClosed) {
			    		ToastUtil2.show(ApplyInvoiceActivity.this, "当前网络不通，请稍后再试");
			    	}
			    }
			}
		});
	}
    
	
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
