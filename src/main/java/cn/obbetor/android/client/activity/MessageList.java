/*
 * Shows the user's messages in a pull-to-refresh list and reloads them from the network with the
 * session token on every resume and every pull. A fetched list replaces the shared list field and
 * is handed to the adapter. The first state-0 entry is then stored through
 * UserStatusManager.setLastUnReadMessageInfo, or null if there is none. Tapping an entry opens a
 * screen chosen by its message_type. If the entry's state is 0, it also asks MessageManager to
 * change that state; on success the entry is set to 1 here and the stored entry is recomputed.
 */
package cn.obbetor.android.client.activity;

import cn.obbetor.android.client.ToastUtil2;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import cn.obbetor.android.client.AppInfo;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.adapter.MessageListAdapter;
import cn.obbetor.android.client.beans.MessageListInfo;
import cn.obbetor.android.client.data.MessageManager;
import cn.obbetor.android.client.data.UserStatusManager;
import cn.obbetor.android.client.data.network.NetMessageList;
import cn.obbetor.android.client.util.actions.Action2;
import cn.obbetor.android.client.util.actions.Action3;
import cn.obbetor.android.client.ui.view.EDJEmptyView;
import cn.obbetor.android.client.ui.widgets.DragListView;

import java.util.ArrayList;

/**
 * 消息列表
 * 
 */
public class MessageList extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

    private DragListView messagelist_listview;
    private MessageListAdapter adapter;
    private LinearLayout layout_delete_messagelist;
    /**
     * Index into list of the entry last tapped; changeMessageInfoState reads it, so callers set it
     * before calling.
     */
    private int lastPosition = 0;
    /**
     * Replaced as a whole by updateListData, so code holding an entry should look it up again
     * rather than keep an old index.
     */
    private ArrayList<MessageListInfo> list = new ArrayList<MessageListInfo>();
    private EDJEmptyView layoutNoData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.activity_messagelist);
        setTopTopic(getString(R.string.message));
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, so changes made in screens opened from here show when the user
        // comes back.
        requestInfoView(UserStatusManager.getToken());
    }

    private void initView() {
        layoutNoData = (EDJEmptyView) findViewById(R.id.layout_no_data);
        messagelist_listview = (DragListView) findViewById(R.id.messagelist_listview);
        layout_delete_messagelist = (LinearLayout) findViewById(R.id.layout_delete_messagelist);
        layout_delete_messagelist.setOnClickListener(this);
        messagelist_listview.setOnItemClickListener(this);
        messagelist_listview.setOnRefreshListener(new DragListView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                requestInfoView(UserStatusManager.getToken());
                messagelist_listview.onRefreshComplete();
            }
        });

        // The adapter starts with the empty list; each later fetch reaches it through setList in
        // updateListData.
        adapter = new MessageListAdapter(this, list);
        messagelist_listview.setAdapter(adapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // List view positions are one higher than indices into list, so tapping position 1 reads
        // list.get(0).
        lastPosition = position - 1;
        final MessageListInfo info = list.get(lastPosition);
        // Types 1, 2, 3 and 5 open a screen; any other type opens nothing but still goes through
        // the state change below.
        switch (info.message_type) {
            case 1:
                // 订单状态消息
                Intent intent = new Intent(this, OrderHistory.class);
                intent.putExtra("type", "normal");
                startActivity(intent);
                break;
            case 2:
                // 优惠券即将过期消息
                Intent coupos_intent = new Intent(this, MyAccount.class);
                coupos_intent.putExtra("type", MyAccount.CONPONS);
                startActivity(coupos_intent);
                break;
            case 3:
                // 活动消息
                EDJWebView.start(this, "活动", info.message_action_url, true, true);
                break;
            case 5:
                // 问题反馈消息
                Intent feedback_intent = new Intent(this, FeedbackList.class);
                startActivity(feedback_intent);
                break;
            default:
                break;
        }

        // Only state-0 entries are sent; the callback runs later, possibly after a reload has
        // replaced list.
        if (info.messgae_state == 0) {
            MessageManager.getInstance().changeMessageInfoState(info.message_id,
                    new Action2<Integer, String>() {

                        @Override
                        public void run(Integer t, String errMsg) {
                            if (t == 0) {
                                // lastPosition is pointed at the entry's current index for
                                // changeMessageInfoState and then restored; if a reload dropped
                                // the entry, indexOf gives -1 and nothing is changed.
                                int tapped = lastPosition;
                                lastPosition = list.indexOf(info);
                                if (lastPosition >= 0) {
                                    changeMessageInfoState();
                                }
                                lastPosition = tapped;
                            } else {
                                ToastUtil2.show(getApplicationContext(), errMsg);
                            }
                        }
                    });
        }
    }

    /**
     * Sets the entry at lastPosition to state 1 and redraws. If it was the stored last-unread
     * entry, the first remaining state-0 entry replaces it, or null if none is left. Example:
     * states [1,0,0] with index 1 stored; marking index 1 stores index 2.
     */
    public void changeMessageInfoState() {
        MessageListInfo info = list.get(lastPosition);
        info.messgae_state = 1;
        adapter.notifyDataSetChanged();

        try {
            // If getLastUnReadMessageInfo returns null, this dereference throws and the catch
            // leaves the stored entry unchanged.
            if (info.message_id.equals(UserStatusManager.getLastUnReadMessageInfo().message_id)) {

                Boolean isHasUnReadMessage = false;

                for (MessageListInfo messageInfo : list) {
                    if (messageInfo.messgae_state == 0) {
                        UserStatusManager.setLastUnReadMessageInfo(messageInfo);
                        isHasUnReadMessage = true;
                        break;
                    }
                }

                if (!isHasUnReadMessage) {
                    UserStatusManager.setLastUnReadMessageInfo(null);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * An empty or null token sends no request and leaves the list and views as they are.
     */
    public void requestInfoView(String token) {
        if (!TextUtils.isEmpty(token)) {
            showWaiting();
            NetMessageList.getMessageList(token, new Action3<Integer, ArrayList<MessageListInfo>, String>() {

                @Override
                public void run(Integer t, ArrayList<MessageListInfo> datalist, String errorMsg) {
                    hideWaiting();
                    messagelist_listview.onRefreshComplete();
                    // A non-zero code only shows errorMsg; the previous list and views stay.
                    if (t == 0) {
                        updateListData(datalist);
                        // An empty result hides the list and shows the empty view with the
                        // no-message text.
                        if (list.size() <= 0) {
                            layoutNoData.setMessage(getString(R.string.message_no));
                            layoutNoData.setVisibility(View.VISIBLE);
                            messagelist_listview.setVisibility(View.GONE);
                        } else {
                            layoutNoData.setVisibility(View.GONE);
                            messagelist_listview.setVisibility(View.VISIBLE);
                        }
                    } else {
                        ToastUtil2.show(MessageList.this, errorMsg);
                    }
                }
            });
        }
    }

    /**
     * Runs the same first-state-0 scan as changeMessageInfoState, but over the whole new list, so
     * the stored entry follows the latest fetch.
     */
    private void updateListData(ArrayList<MessageListInfo> datalist) {
        list = datalist;
        adapter.setList(list);
        adapter.notifyDataSetChanged();
        try {
            Boolean isHasUnReadMessage = false;

            for (MessageListInfo info : list) {
                if (info.messgae_state == 0) {
                    UserStatusManager.setLastUnReadMessageInfo(info);
                    isHasUnReadMessage = true;
                    break;
                }
            }

            if (!isHasUnReadMessage) {
                UserStatusManager.setLastUnReadMessageInfo(null);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back finishes the activity with a custom exit animation before the default key handling
        // runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(R.anim.activity_stick, R.anim.out_righttoleft);
        }
        return super.onKeyUp(keyCode, event);
    }
}
