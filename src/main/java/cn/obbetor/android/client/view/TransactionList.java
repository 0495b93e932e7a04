/*
 * Paged transaction list. requestTransaction sends the current type, the min_id cursor and the
 * page size through AsynTaskManager. It parses the JSON reply into TransactionInfo items added to
 * transList and moves minId to the last item's id. Pull-to-refresh resets the cursor before
 * requesting, and load-more requests from the current cursor. Outcomes go through mHandler, which
 * updates the adapter, the footer and the empty view. reqCount lets only the newest request take
 * effect, and dataLoaded separates first-load handling from later loads.
 */
package cn.obbetor.android.client.view;

import cn.obbetor.android.client.ToastUtil2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import cn.obbetor.android.client.AppInfo;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.adapter.TransactionAdapter;
import cn.obbetor.android.client.model.beans.TransactionInfo;
import cn.obbetor.android.client.data.UserStatusManager;
import cn.obbetor.android.client.data.network.AsynTaskListener;
import cn.obbetor.android.client.data.network.AsynTaskManager;
import cn.obbetor.android.client.common.log.Logger;
import cn.obbetor.android.client.ui.view.EDJEmptyView;
import cn.obbetor.android.client.ui.widgets.DragListView;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Transaction list view
 */
public class TransactionList extends BaseView implements AdapterView.OnItemClickListener {

    private Logger logger = Logger.create(TransactionList.class.getSimpleName());

    /**
     * Get transaction method
     */
    private static final String TRANS_INTERFACE_NAME = "c.my.feelist";
    /**
     * A refresh resets minId to this value, and a successful reply while minId holds it replaces
     * the list instead of appending to it.
     */
    private static final String TRANS_TYPE_ALL = "0";
    private static final String DEFAULT_MIN_ID = "0";
    private static final int PAGE_SIZE = 10;

    private DragListView transListView;
    private TransactionAdapter transAdapter;
    private List<TransactionInfo> transList;
    private EDJEmptyView noRecordView;

    private String currentTransType = TRANS_TYPE_ALL;
    private String minId = DEFAULT_MIN_ID;
    
    /**
     * 请求标记 容错处理
     */
    private int reqCount = 0;

    /**
     * Set by the first successful reply; until then requests show the waiting dialog and a null
     * reply swaps the list for the network-error view.
     */
    private boolean dataLoaded = false;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            handlerEDMessage(msg);
        }
    };

    public TransactionList(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    private void initialize() {
        LayoutInflater.from(context).inflate(R.layout.view_transaction, this);
        initListView();
        transListView.setAdapter(transAdapter);
        updateBalance();
    }

    /**
     * Starts only the first load; later pages come from refresh and load-more.
     */
    public void loadData() {
        if (!dataLoaded)
            requestTransaction();
    }

    private void initListView() {
        transListView = (DragListView) findViewById(R.id.lv_transaction);
        noRecordView = (EDJEmptyView) findViewById(R.id.layout_no_trans_record);
        transList = new ArrayList<TransactionInfo>();
        transAdapter = new TransactionAdapter(context, transList);
        transListView.setOnItemClickListener(this);
        transListView.setOnRefreshListener(new DragListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting the cursor makes the reply replace the list rather than extend it.
                minId = DEFAULT_MIN_ID;
                requestTransaction();
            }
        });

        transListView.setOnLoadMoreListener(new DragListView.OnLoadMoreListener() {

            @Override
            public void onLoadMore() {
                requestTransaction();
            }
        });
    }

    /**
     * Refresh the transaction list.
     */
    public void updateBalance() {
        transAdapter.notifyDataSetChanged();
    }


    protected void handlerEDMessage(Message msg) {
        hideWaiting();
        switch (msg.what) {
            // Every failure, including a server reply with a non-zero code whose message is put in
            // obj, shows the same network-failure toast.
            case -1:
                ToastUtil2.show(context, R.string.network_connection_failure);
                break;
            case 0:
                transAdapter.notifyDataSetChanged();
                // A page shorter than PAGE_SIZE means nothing more to load, so the load-more
                // footer is hidden; a full page of 10 keeps it.
                if (msg.arg1 < PAGE_SIZE) {
                    transListView.hideFooter();
                } else {
                    transListView.showFooter();
                }
                // minId still holding the default means this reply added no items since the last
                // reset, so the empty view is shown and refresh and load-more are switched off;
                // when getIsAddtionalCard is true its top margin is set to 0.
                if (minId == DEFAULT_MIN_ID){
                	noRecordView.setVisibility(View.VISIBLE);
                	if(UserStatusManager.getUserInfo().getIsAddtionalCard()){
                		RelativeLayout.LayoutParams layoutParams =(RelativeLayout.LayoutParams) noRecordView.getLayoutParams();
                    	layoutParams.topMargin = 0;
                	}
                	transListView.hideFooter();
                	transListView.setRefreshEnabled(false);
                }
                else
                	noRecordView.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    /**
     * Send request to get transaction list.
     */
    private void requestTransaction() {
    	// The number is captured before the async call so the callback can tell whether a newer
    	// request was sent meanwhile.
    	reqCount++;
    	final int curReq = reqCount;
		
    	if (!dataLoaded)
            showWaiting(context.getString(R.string.default_waiting));

        Hashtable<String, String> params = new Hashtable<String, String>();
        params.put("method", TRANS_INTERFACE_NAME);
        params.put("token", UserStatusManager.getToken());
        params.put("type", currentTransType);
        params.put("min_id", minId);
        params.put("count", String.valueOf(PAGE_SIZE));

        logger.debug("request type and minId:" + currentTransType + "/" + minId);

        AsynTaskManager.execute(params, AsynTaskManager.GET, new AsynTaskListener() {

            @Override
            public void onTaskFinish(Object result) {
            	
            	// The refresh indicator stops for every reply, including ones dropped below.
            	transListView.onRefreshComplete();
            	
            	// 如果不是最后一次请求 直接退出
            	if(curReq != reqCount){
            		return;
            	}
                // A null result counts as a network failure: before any data has loaded, the list
                // is replaced by the network-error view; afterwards only a toast is shown and the
                // current items stay.
                if (result == null) {
                	if(!dataLoaded){
                		mHandler.sendEmptyMessage(-1);
                		noRecordView.setVisibility(View.VISIBLE);
                		if(UserStatusManager.getUserInfo().getIsAddtionalCard()){
                    		RelativeLayout.LayoutParams layoutParams =(RelativeLayout.LayoutParams) noRecordView.getLayoutParams();
                        	layoutParams.topMargin = 0;
                    	}
                		transListView.hideFooter();
	                	noRecordView.showNetworkError();
	                	transListView.setRefreshEnabled(false);
	                	return;
                	}
                	
                	
                	ToastUtil2.show(context,
                            getContext().getResources().getString(R.string.network_error_emptyview));
                	return;
                }
                
                try {
                    JSONObject jsonResult = new JSONObject(result.toString());
                    String status = jsonResult.optString("code");
                    if ("0".equals(status)) {

                        // The list is cleared only after a successful reply, so a failed refresh
                        // keeps the old items on screen.
                        if (minId == DEFAULT_MIN_ID)
                            transList.clear();
                        dataLoaded = true;

                        JSONArray dataArray = jsonResult.optJSONArray("data");

                        if (dataArray != null) {
                        	
                            int count = dataArray.length();
                            for (int i = 0; i < count; i++) {
                                JSONObject transJson = dataArray.optJSONObject(i);
                                TransactionInfo trans = new com.google.gson.Gson().fromJson(transJson.toString(), TransactionInfo.class);
                                transList.add(trans);
                                // The last item's id becomes the cursor for the next load-more; an
                                // empty data array leaves minId unchanged.
                                if (i == dataArray.length() - 1) {
                                    minId = trans.getId();
                                }
                            }

                            Message msg = mHandler.obtainMessage();
                            msg.what = 0;
                            msg.arg1 = count;
                            mHandler.sendMessage(msg);
                        }
                    }
                    else {
                        Message msg = mHandler.obtainMessage();
                        msg.what = -1;
                        msg.obj = jsonResult.optString("message");
                        mHandler.sendMessage(msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(-1);
                }
                catch(Exception e){
                	e.printStackTrace();
                }
            }
        });
    }

    /**
     * Reset this view
     */
    public void onDestroy() {
        // After this transList is null, so no further request may be made from this view.
        if (transList != null) {
            transList.clear();
            transList = null;
        }
    }
}
