package cn.obbetor.android.client.module.order.ui.driver;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.obbetor.android.client.R;
import cn.obbetor.android.client.config.AppGlobals;
import cn.obbetor.android.client.daijia.DaijiaNavInfo;
import cn.obbetor.android.client.module.order.ui.current.view.OrderFlowFuncView;
import cn.obbetor.android.client.ui.view.FuncAdapter;
import cn.obbetor.android.client.ui.widgets.SpaceItemDecoration;
import cn.obbetor.android.client.util.ListenerUtil.DeferredRunnable;

import com.tencent.qcloud.tim.uikit.modules.conversation.ConversationManagerKit;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MoreFuncDialog extends BaseOrderFlowDialog implements ConversationManagerKit.MessageUnreadWatcher {
    private View contentView;
    private FuncAdapter adapter;

    private RecyclerView recyclerView;
    private boolean contentInflated = false;
    private List<DaijiaNavInfo> items = new ArrayList<>();
    private DeferredRunnable dismissListener = this::dismiss;
    private String driverId;
    private int driverIndex;

    public MoreFuncDialog(@androidx.annotation.NonNull Context context) {
        super(context);
        setTitle("更多操作");
        setButtonContainerVisibility(View.GONE);
        inflateContent();
        driverIndex=0;
        driverId="";
        ConversationManagerKit.getInstance().addUnreadWatcher(this);
    }

    private void inflateContent() {
        if (contentInflated) {
            return;
        }
        if (contentContainer != null) {
            contentContainer.setLayoutResource(R.layout.dialog_more_func);
            contentView = contentContainer.inflate();
            contentInflated = true;
        }
        if (contentView != null) {
            initRecyclerView(contentView);
        }
    }

    public Dialog setItems(List<DaijiaNavInfo> items) {
        if (items == null || items.size() == 0) {
            return this;
        }
        this.items.clear();
        this.items.addAll(items);
        if (adapter == null) {
            adapter = new FuncAdapter();
            adapter.setData(this.items, dismissListener);
            recyclerView.addItemDecoration(new SpaceItemDecoration(getContext(), 5, false));
            recyclerView.setAdapter(adapter);
        } else {
            adapter.setData(this.items, dismissListener);
        }
        // Remember the chat entry's position and driver id for unread badge updates
        if(this.items.size()!=0){
            for(int i=0;i<this.items.size();i++)
            {

                if(OrderFlowFuncView.isChatEntry(this.items.get(i))){
                    driverIndex=i;
                    if(this.items.get(i).extra!=null){
                        try {
                            JSONObject jsonObject = new JSONObject(AppGlobals.gson.toJson(this.items.get(i).extra));
                            driverId=jsonObject.optString("driver_id");
                            break;
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                }

            }
        }

        return this;
    }

    public void initRecyclerView(View view) {
        recyclerView = view.findViewById(R.id.id_rv_func);
        final GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 4);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
    }

    @Override
    public void updateUnread(int count) {
        if(adapter!=null) {
            adapter.updateUnreadCount(driverIndex, ConversationManagerKit.getInstance().getUnreadCountById(driverId));
        }
    }
    @Override
    public void onBeforeDismiss() {
        driverIndex=0;
        driverId="";
        ConversationManagerKit.getInstance().removeUnreadWatcher(this);
    }
}
