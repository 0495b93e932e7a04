/*
 * Hosts a vertical RecyclerView backed by DrawerAdapter and fills it with DrawerItem lists that
 * arrive either as DataEvent posts on AppGlobals.adEventBus or through direct calls to
 * onDrawerResponse. The view registers on the bus in its constructor, and busRegistered keeps that
 * registration paired with window attach and detach. Every list goes through showItems, which sets
 * each item's viewType from its typeCode before the adapter receives it. Scroll state and item
 * limits live in static fields, so all instances share them.
 */
package cn.obbetor.android.client.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.obbetor.android.base.eventbus.Event;
import cn.obbetor.android.base.eventbus.ThreadType;
import cn.obbetor.android.base.viewmapping.ViewMapUtil;
import cn.obbetor.android.base.viewmapping.ViewMapping;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.config.AppGlobals;
import cn.obbetor.android.client.data.events.DataEvent;
import cn.obbetor.android.client.daijia.DrawerItem;
import cn.obbetor.android.client.daijia.DrawerResponse;
import cn.obbetor.android.client.core.event.ShowLoadingEvent;
import cn.obbetor.android.client.util.DensityUtil;

import java.util.List;

@ViewMapping(R.layout.view_drawer_daijia)
public class DrawerView extends FrameLayout implements DrawerAdapter.AdsItemListener {

    /**
     * Holds the scroll listener's latest first completely visible position; LinearLayoutManager
     * reports -1 when no item is fully visible.
     */
    public static int firstVisiblePosition = 0;
    /**
     * Set to true whenever the first completely visible position is not 0, including the -1 case.
     */
    public static boolean scrolledDown = false;

    /**
     * Becomes 100 after a non-empty response and 0 otherwise; no other code in this class reads or
     * writes it.
     */
    public static int maxItems = 0;
    /**
     * Counts onScrolled callbacks across all instances and is never reset here.
     */
    public static int scrollEvents = 0;
    @ViewMapping(R.id.new_land_view)
    public RecyclerView recyclerView;
    private DrawerAdapter adapter;
    private Context context;
    /**
     * Guards against a second registration, since both the constructor and onAttachedToWindow
     * register.
     */
    private boolean busRegistered;


    public DrawerView(@NonNull Context context) {
        this(context, null);
    }

    public DrawerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Registering here lets events arrive before the view is attached; the flag then stops
        // onAttachedToWindow from registering again.
        AppGlobals.adEventBus.register(this);
        busRegistered = true;
        initView();

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Runs again after a detach, so the view resumes receiving events once it is reattached.
        if (!busRegistered) {
            AppGlobals.adEventBus.register(this);
            busRegistered = true;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (busRegistered) {
            AppGlobals.adEventBus.unregister(this);
            busRegistered = false;
        }
        super.onDetachedFromWindow();
    }

    public void initView() {

        // recyclerView is not assigned anywhere else, so this mapping must bind it before the
        // setup below uses it.
        View view = ViewMapUtil.map(this);
        addView(view);

        LinearLayoutManager manager = new LinearLayoutManager(getContext()) {
            @Override
            public boolean canScrollVertically() {
                return true;
            }
        };
        manager.setSmoothScrollbarEnabled(true);
        recyclerView.setLayoutManager(manager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new GridSpacingDecoration(DensityUtil.dp2px(context, 0), DensityUtil.dp2px(context, 0)));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                scrollEvents++;
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // When no item is fully visible this returns -1, which leaves scrolledDown true.
                int findFirstCompletelyVisibleItemPosition = layoutManager.findFirstCompletelyVisibleItemPosition();
                DrawerView.firstVisiblePosition = findFirstCompletelyVisibleItemPosition;
                if (findFirstCompletelyVisibleItemPosition == 0) {
                    scrolledDown = false;
                } else {
                    scrolledDown = true;
                }
                Math.abs(dy);
                int position = this.position;
            }

            public void setPosition(int position) {
                this.position = position;
            }

            int position = 0;
        });

        // The adapter reports clicks back to this view through onAdsItemClick.
        adapter = new DrawerAdapter(context);
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);
    }

    // Maps each item's type code to the adapter's view type
    private List<DrawerItem> applyTypeFlags(List<DrawerItem> data) {
        // Mutates each item in place and returns the same list. For example, typeCode "3" gives
        // viewType 2. Any other code, including null, leaves viewType unchanged, because equals is
        // called on the literal.
        for (int w = 0; w < data.size(); w++) {

            if ("1".equals(data.get(w).typeCode)) {
                data.get(w).viewType = 3;
            } else if ("2".equals(data.get(w).typeCode)) {
                data.get(w).viewType = 4;
            } else if ("3".equals(data.get(w).typeCode)) {
                data.get(w).viewType = 2;
            } else if ("A".equals(data.get(w).typeCode)) {
                data.get(w).viewType = 1;
            }
        }
        return data;
    }

    @Override
    public void onAdsItemClick(int position) {

    }

    /**
     * Runs on the main thread, so the adapter is always updated on the UI thread.
     */
    @Event(runOn = ThreadType.MAIN)
    public void onDataEvent(DataEvent drawerResponse) {
        // showItems needs a non-null list, because applyTypeFlags calls size() on it.
        List<DrawerItem> items = drawerResponse.getData();
        showItems(items);
    }

    public void showItems(List<DrawerItem> data) {
        data = applyTypeFlags(data);
        adapter.setData(data);
    }

    public void onDrawerResponse(DrawerResponse drawerResponse) {
        // A null response, a null list or an empty list takes the else branch. That branch clears
        // the adapter and posts ShowLoadingEvent(true) but does not change the RecyclerView's
        // visibility.
        if (drawerResponse != null && drawerResponse.items!=null && drawerResponse.items.size() > 0) {
            maxItems = 100;
            recyclerView.setVisibility(VISIBLE);
            showItems(drawerResponse.items);
        } else {
            maxItems = 0;
            if (adapter != null) {
                adapter.clear();
            }
            AppGlobals.adEventBus.post(new ShowLoadingEvent(true));
        }

    }

}
