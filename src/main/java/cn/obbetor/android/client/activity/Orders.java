/*
 * Shows the user's current bookings as a row of tabs, one CurrentOrderFragment per tab, with the
 * tab content in one shared container and a Segment control to switch tabs. Tabs are built from
 * the booking items held by the app's BookOrderManager, at once when the manager already has items
 * or after a network load. allOrderFragments keeps the display order and fragmentMap groups the
 * same fragments by booking id, so every add, remove or replace must keep the two in step.
 * Callbacks from the manager and from each fragment update details, badges, the pay button and a
 * queue of status banners shown one at a time. Inner handler classes run the dialogs for
 * cancelling, driver cancellation and complaints, and the retry flows when no driver answers; they
 * replace or remove tabs when those flows end.
 */
package cn.obbetor.android.client.activity;

import cn.obbetor.android.client.ToastUtil2;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.obbetor.android.client.AppInfo;
import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.api.order.MyDriversResponse;
import cn.obbetor.android.client.api.order.OrderDetailInfo;
import cn.obbetor.android.client.api.order.OrderStatusCode;
import cn.obbetor.android.client.beans.Address;
import cn.obbetor.android.client.beans.LatLng;
import cn.obbetor.android.client.data.ApplicationStatusManager;
import cn.obbetor.android.client.data.UserStatusManager;
import cn.obbetor.android.client.data.network.AsynTaskListener;
import cn.obbetor.android.client.data.network.AsynTaskManager;
import cn.obbetor.android.client.data.network.NetOrder;
import cn.obbetor.android.client.fragment.CurrentOrderFragment;
import cn.obbetor.android.client.module.order.BookOrderManager;
import cn.obbetor.android.client.module.order.OrderBookingItem;
import cn.obbetor.android.client.module.order.OrderBookingState;
import cn.obbetor.android.client.module.order.OrderBookingType;
import cn.obbetor.android.client.module.order.OrderSubmitInfo;
import cn.obbetor.android.client.util.ViewAnimator;
import cn.obbetor.android.client.common.log.Logger;
import cn.obbetor.android.client.util.DensityUtil;
import cn.obbetor.android.client.util.Utils;
import cn.obbetor.android.client.util.actions.Action3;
import cn.obbetor.android.client.util.actions.Action4;
import cn.obbetor.android.client.view.CurrentOrderView;
import cn.obbetor.android.client.ui.view.EDJEmptyView;
import cn.obbetor.android.client.view.Segment;
import cn.obbetor.android.client.view.SegmentListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class Orders extends BaseActivity implements SegmentListener, View.OnClickListener{
    private static Logger logger=Logger.create(Orders.class.getSimpleName());
    /**
     * One view shared by all tabs: showFragment hands it to the fragment being shown and
     * hideFragment takes it back, so only the visible fragment holds it.
     */
    private CurrentOrderView currentOrderView;
    /**
     * The fragment now in R.id.view_fragment_container, or null between deleting the shown tab and
     * showing another one.
     */
    private CurrentOrderFragment currentFragment;

    /**
     * Made visible by showEmpty when no booking yields a tab, either after the initial load or
     * from local data.
     */
    private EDJEmptyView noOrdersView;

    /**
     * Wraps the segment so that updateSegment can hide the whole bar when there is at most one
     * tab.
     */
    private View viewSegmentContainer;
    private Segment segment;

    /**
     * Banner area that shows one queued status message at a time, driven by showToastStatus.
     */
    private View viewToastStatusContainer;
    private TextView tvToastStatus;
    /**
     * At most one timer and task are pending; showToastStatus cancels the previous pair before
     * scheduling a new one, and onDestroy cancels whatever is left.
     */
    private Timer toastStatusTimer;
    private TimerTask toastStatusTimerTask;

    /**
     * True from construction and after each onResume, false after onPause; while false, driver
     * accepts are queued and the jump to the completed-order page is skipped.
     */
    private Boolean isActivityRuning = true;

    /**
     * FIFO queue of banner texts; messages are appended by the fragment listener and consumed from
     * index 0 by showToastStatus.
     */
    private ArrayList<String> toastStatus = new ArrayList<String>();
    /**
     * True while a banner chain is running, so tryShowToastStatus only starts a chain when none is
     * active and new messages just wait in the queue.
     */
    private boolean toastShowing = false;

    /**
     * Tab order: entry i is labelled with number i+1 and is the index the segment reports on
     * selection, so any insert or removal here must be mirrored in fragmentMap.
     */
    private ArrayList<CurrentOrderFragment> allOrderFragments = new ArrayList<CurrentOrderFragment>();
    /**
     * The same fragment objects grouped by booking id, so manager callbacks that carry only ids
     * can find their tabs; the first fragment of each list receives booking-level states such as
     * Accept, Refuse and Timeout.
     */
    private LinkedHashMap<String, ArrayList<CurrentOrderFragment>> fragmentMap = new LinkedHashMap<String, ArrayList<CurrentOrderFragment>>();

    /**
     * Loads bookings from the server when the manager has none; kept as a field so the back key
     * can stop its task.
     */
    private CurrentOrdersInitLoader initLoader = new CurrentOrdersInitLoader();
    private BookOrderManagerListenerImpl orderManagerListener = new BookOrderManagerListenerImpl();

    /**
     * Booking ids accepted while the activity was paused; onResume hands them to the manager and
     * then clears the list.
     */
    private ArrayList<String> acceptBookingIdsWhenActivityNotRuning = new ArrayList<String>();

    /**
     * The manager listener is registered before any tabs exist, so callbacks arriving during the
     * network load find an empty fragmentMap and are ignored.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setView(R.layout.activity_orders_old);

        this.setTopTopic(this.getString(R.string.current_order_title));

        initView();

        EDJApp.getInstance().getBookOrderManager().addListener(orderManagerListener);
        // At this point fragmentMap is still empty, so the lookup in checkIntent finds no tab;
        // createTabs repeats the lookup with getIntent after the tabs are built.
        checkIntent(getIntent());
        // Loads from the server only when the manager holds no booking items; otherwise the tabs
        // come from the manager's local items.
        if(initLoader.shouldLoad()) {
            initLoader.load();
        }
        //use local data
        else {
            createTabs();

            updateSegment();
            updatePayButton();
        }
    }

    /**
     * Called when the activity is already running and is started again, for example through start;
     * it selects the tab named by the new extras without rebuilding the tabs.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        checkIntent(intent);
        super.onNewIntent(intent);
    }

    /**
     * Does nothing without extras or when no tab matches the booking and order ids.
     */
    private void checkIntent(Intent intent) {
        if (intent != null && intent.getExtras() != null) {
            CurrentOrderFragment fragment = getTargetFragment(intent);

            if(fragment!=null) {
                showFragment(fragment);
            }
        }
    }

    /**
     * Each id is added only when it is non-empty, so getTargetFragment reads null for the missing
     * one; FLAG_ACTIVITY_NEW_TASK lets callers start the activity from a context that is not an
     * activity.
     */
    public static void start(Context context, String bookingId, String orderId) {
        Intent intent = new Intent(context, Orders.class);
        if (!TextUtils.isEmpty(bookingId)) {
            intent.putExtra("booking_id", bookingId);
        }

        if (!TextUtils.isEmpty(orderId)) {
            intent.putExtra("order_id", orderId);
        }

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Finds the views and wires the segment and the right-hand button to this activity; the button
     * starts hidden and updatePayButton decides when it appears.
     */
    private void initView () {
        setBtnText(null, "支付");

        noOrdersView = (EDJEmptyView) findViewById(R.id.fl_no_order_view);

        viewSegmentContainer = findViewById(R.id.view_segment_container);
        segment = (Segment) findViewById(R.id.segment);

        viewToastStatusContainer = findViewById(R.id.view_toast_status_container);
        tvToastStatus = (TextView) findViewById(R.id.tv_toast_status);

        currentOrderView = (CurrentOrderView) findViewById(R.id.view_current_order);

        // Segment changes arrive in onSelectedIndexChanged, which reacts only to selections made
        // by the user.
        segment.setSegmentListener(this);

        btnRight.setOnClickListener(this);
        btnRight.setVisibility(View.GONE);
    }

    /**
     * Accepts that were queued while paused are handed to the manager before refreshData, and the
     * list is cleared so they are not replayed again; any exception is printed and swallowed so
     * super.onResume is still reached.
     */
    @Override
    protected void onResume() {
        currentOrderView.onResume();

        isActivityRuning = true;
        try {
            if(acceptBookingIdsWhenActivityNotRuning.size()>0) {
                EDJApp.getInstance().getBookOrderManager().updateBookingItemStateForAccept(acceptBookingIdsWhenActivityNotRuning);
                acceptBookingIdsWhenActivityNotRuning.clear();
            }
            EDJApp.getInstance().getBookOrderManager().refreshData();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onResume();
    }

    /**
     * Clearing the flag makes didDriverAcceptOrderBooking queue booking ids until the next
     * onResume.
     */
    @Override
    protected void onPause() {
        currentOrderView.onPause();

        isActivityRuning = false;

        super.onPause();
    }

    /**
     * The banner timer is stopped so a pending task cannot post UI work for a destroyed activity,
     * and the listener is removed so the manager stops calling into it.
     */
    @Override
    protected void onDestroy() {
        currentOrderView.onDestroy();

        stopToastStatusTimer();

        // The null check avoids a NullPointerException if the app has no manager at this point.
        if(EDJApp.getInstance().getBookOrderManager()!=null) {
            EDJApp.getInstance().getBookOrderManager().removeListener(this.orderManagerListener);
        }

        super.onDestroy();
    }

    /**
     * On back, the pending initial load is cancelled so its callback does not build tabs for a
     * finished activity, and a custom exit animation is used; the event is still passed to super.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            initLoader.stop();
            finish();
            overridePendingTransition(R.anim.activity_stick, R.anim.out_righttoleft);
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Programmatic selection changes, such as from segment.setData, are ignored; a user's tap maps
     * the index straight into allOrderFragments because the labels are built in that order.
     */
    @Override
    public void onSelectedIndexChanged(Segment segment, int index, boolean selectedByUser) {
        if (selectedByUser) {
            CurrentOrderFragment fragment = allOrderFragments.get(index);
            showFragment(fragment);
            fragment.showEHasOrdersToast();
        }
    }

    @Override
    public void onClick(View view) {
        if (view.equals(btnRight)) {
            pay();
        }
    }

    /**
     * Rebuilds the segment from allOrderFragments: labels are numbered from 1 in list order and
     * the selected index is that of currentFragment, which is -1 when none is shown or it is no
     * longer listed.
     */
    private void updateSegment() {
        // With zero or one tab the segment bar is hidden and the top line shown instead, as set
        // two lines below.
        viewSegmentContainer.setVisibility(allOrderFragments.size()<=1 ? View.GONE : View.VISIBLE);

        List<String> data = new ArrayList<String>();

        for (int i = 0; i < allOrderFragments.size(); i++) {
            String aOrderName = "订单"+(i + 1);
            data.add(aOrderName);
        }

        int idx=allOrderFragments.indexOf(currentFragment);
        segment.setData(data, idx);
        setTopLineVisible( allOrderFragments.size()<=1);
        updateSegmentBadge();
    }

    /**
     * Clears every flag and then marks each tab whose fragment reports a badge; flag positions
     * follow allOrderFragments order.
     */
    private void updateSegmentBadge(){
        segment.clearFlags();
        for (int idx = 0; idx < allOrderFragments.size(); idx++) {
            if(allOrderFragments.get(idx).isShowBadge()) {
                segment.showFlag(idx,R.drawable.icon_point);
            }
        }
    }

    /**
     * Opens the list of orders to pay; the button that calls this is shown only when
     * updatePayButton finds a payable order.
     */
    private void pay() {
        Intent intent = new Intent(this, EDJPayOrderList.class);
        startActivity(intent);
    }

    /**
     * Starts a banner chain only when none is running; otherwise the message stays queued and the
     * running chain reaches it.
     */
    private void tryShowToastStatus() {
        if (!toastShowing) {
            showToastStatus();
        }
    }

    /**
     * Shows the head of toastStatus for 3600 ms, then hides it and calls itself again, so queued
     * messages appear one after another and the flag drops only when the queue is empty. Example:
     * with two messages queued the first shows at 0 ms, the second at about 3600 ms, and the flag
     * resets at about 7200 ms.
     */
    private void showToastStatus() {
        toastShowing = true;
        // Empty queue ends the chain and lets the next tryShowToastStatus start a new one.
        if (toastStatus.size() == 0) {
            toastShowing = false;
            return;
        }

        String statusText = toastStatus.get(0);
        toastStatus.remove(0);

        // Empty texts are skipped by recursing straight to the next queued message.
        if (TextUtils.isEmpty(statusText)) {
            showToastStatus();
            return;
        }

        tvToastStatus.setText(statusText);
        ViewAnimator.show(viewToastStatusContainer, 1, null);

        // Cancels any earlier pending hide so only one timer is live.
        stopToastStatusTimer();
        toastStatusTimer = new Timer("TOASTTIMER");
        toastStatusTimerTask = new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the Timer's own thread, so hiding the view and showing the
                // next message must be posted to the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ViewAnimator.hide(viewToastStatusContainer, 1, null);
                        showToastStatus();
                    }
                });
            }
        };
        toastStatusTimer.schedule(toastStatusTimerTask, 3600L);
    }

    /**
     * Cancels both the timer and its task and drops the references; does nothing when no timer is
     * pending.
     */
    private void stopToastStatusTimer() {
        if (toastStatusTimer != null) {
            toastStatusTimer.cancel();
            toastStatusTimerTask.cancel();
            toastStatusTimer = null;
            toastStatusTimerTask = null;
        }
    }

    /**
     * Shows the empty view and hides the pay button; tabs and segment are left as they are.
     */
    private void showEmpty() {
        noOrdersView.setVisibility(View.VISIBLE);
        btnRight.setVisibility(View.GONE);
    }

    /**
     * Decides pay-button visibility from the tabs: VIP users without a master card never see it;
     * otherwise it is shown when any tab that is not Calling either has no order detail but an
     * Accept booking, or has an order in Accepted, Waiting, Driving or Destination state.
     */
    private void updatePayButton(){
        // The VIP check comes first and returns before any tab is inspected.
        if (UserStatusManager.getUserInfo().getIsVip() && !UserStatusManager.getUserInfo().getIsMasterCard()) {
            btnRight.setVisibility(View.GONE);
            return;
        }

        // Example: tabs [Calling, Accept without detail] skip the first and set show on the
        // second; a single tab in Completed state leaves show false and hides the button.
        boolean show=false;
        for(CurrentOrderFragment aFragment:allOrderFragments) {
            OrderBookingItem item=aFragment.getOrderBookingItem();

            // Calling tabs are skipped even if they carry an order detail.
            if(item.getState()==OrderBookingState.Calling){
                continue;
            }

            OrderDetailInfo order=aFragment.getOrderDetail();

            if(order==null){
                if(item.getState()!=OrderBookingState.Accept) {
                    continue;
                } else {
                    show=true;
                }
            } else {
                if (order.getOrder_state_code() == OrderStatusCode.Accepted
                        || order.getOrder_state_code() == OrderStatusCode.Waiting
                        || order.getOrder_state_code() == OrderStatusCode.Driving
                        || order.getOrder_state_code() == OrderStatusCode.Destination
                    ){
                    show = true;
                }
                else {
                    continue;
                }
            }

            // Stops at the first payable tab since one is enough to show the button.
            if(show){
                break;
            }
        }

        if(!show){
            btnRight.setVisibility(View.GONE);
        }
        else{
            btnRight.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Cancels a whole booking locally after the server or a no-driver notice reported its orders
     * gone. An empty orderIds list changes nothing and shows a failure toast only when showToast
     * is set. Otherwise the manager drops the booking; with one tab the activity finishes, else
     * every fragment of the booking leaves both collections, the first remaining tab is shown if
     * the current one went away, and the segment is rebuilt.
     */
    private void handleCancel15MinutesBooking(OrderBookingItem bookingItem,List<String> orderIds,boolean showToast){
        if(Logger.isLoggerEnable()){
            logger.debug("handleCancel15MinutesBooking:"+bookingItem.toString()+","+orderIds.toString());
        }

        if(orderIds.size()==0){
            if(showToast) {
                Toast.makeText(Orders.this, "删除失败", Toast.LENGTH_LONG).show();
            }
            return;
        }

        if(showToast)
        {
            Toast.makeText(Orders.this, "取消成功", Toast.LENGTH_LONG).show();
        }

        // The manager is told before the tabs change, whether or not the activity then finishes.
        EDJApp.getInstance().getBookOrderManager().cancelBooking(bookingItem.getBookingId(), orderIds);

        //only one fragment
        if(allOrderFragments.size()==1) {
            // With a single tab the screen closes instead of showing the empty view.
            finish();
        }
        else {
            // A booking with no entry in fragmentMap leaves the tabs untouched.
            ArrayList<CurrentOrderFragment> fragments=fragmentMap.get(bookingItem.getBookingId());

            if(fragments==null){
                return;
            }

            ArrayList<CurrentOrderFragment> deletedFragments=new ArrayList<CurrentOrderFragment>();

            // A copy of the booking's fragments, used below to decide whether the current tab is
            // among them and to remove them from allOrderFragments.
            deletedFragments.addAll(fragments);

            fragmentMap.remove(bookingItem.getBookingId());

            // The shown fragment is taken out of the container and its shared view released before
            // it leaves the list.
            if(deletedFragments.contains(currentFragment)){
                hideFragment(currentFragment);
                currentFragment=null;
            }

            allOrderFragments.removeAll(deletedFragments);

            // Falls back to the first remaining tab; any exception while showing it is printed and
            // ignored so updateSegment still runs.
            if(currentFragment==null&&allOrderFragments.size()>0) {
                try {
                    showFragment(allOrderFragments.get(0));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            updateSegment();
        }
    }

    /**
     * Builds tabs from every booking item the manager holds, in the manager's order. After each
     * booking the list is cut back to five tabs by dropping index 5 until the size is 5; dropped
     * fragments are also taken out of that booking's list, and a booking left with none gets no
     * map entry. Example: 4 tabs plus a booking with 3 orders gives 7, two are dropped, and the
     * booking keeps only its first fragment. The tabs are then sorted, the segment rebuilt, and
     * the intent's target, the first tab, or the empty view is shown.
     */
    private void createTabs() {
        List<OrderBookingItem> bookingItems = EDJApp.getInstance().getBookOrderManager().getAllBookingItems();
        // Once five tabs exist, later bookings add fragments that are cut again at once, so the
        // cap keeps the earliest bookings in manager order, before sorting.
        for (OrderBookingItem aItem : bookingItems) {
            ArrayList<CurrentOrderFragment> fragments = createFragmentsFromBookingItem(aItem);

            this.allOrderFragments.addAll(fragments);

            //避免重复性单的tab个数超标
            while (this.allOrderFragments.size()>5) {
                CurrentOrderFragment aFragment = this.allOrderFragments.get(5);
                this.allOrderFragments.remove(aFragment);
                fragments.remove(aFragment);
            }

            // Bookings whose every order was filtered out or trimmed are left out of fragmentMap.
            if (fragments.size() > 0) {
                this.fragmentMap.put(aItem.getBookingId(), fragments);
            }
        }

        // Sorting happens after the map is filled, so it reorders only allOrderFragments; the
        // per-booking lists keep their creation order.
        sortTabs();

        updateSegment();

        // Uses the activity's launch intent, since fragmentMap was empty when onCreate ran
        // checkIntent.
        CurrentOrderFragment fragment=getTargetFragment(getIntent());

        if(fragment==null){
            if(allOrderFragments.size()>0){
                showFragment(allOrderFragments.get(0));
            }
            else{
                showEmpty();
            }
        }
        else {
            showFragment(fragment);
        }
    }

    /**
     * Removes one tab: if it was its booking's only fragment the whole map entry goes, otherwise
     * the fragment is removed from that booking's list. If it was the shown tab it is hidden and
     * the first remaining tab shown, then the segment is rebuilt. A fragment whose booking has no
     * map entry is only logged and left in the list.
     */
    private void removeFragment(CurrentOrderFragment fragment){
        if(Logger.isLoggerEnable()){
            logger.debug("removeFragment :"+fragment+",bookingItem:"+fragment.getOrderBookingItem());
        }

        OrderBookingItem bookingItem=fragment.getOrderBookingItem();

        ArrayList<CurrentOrderFragment> fragments=fragmentMap.get(bookingItem.getBookingId());

        if(fragments==null){
            logger.debug("cant find fragments");
            return;
        }

        // The single-fragment case removes the key rather than leaving an empty list, which the
        // lookups elsewhere would treat as a live booking.
        if(fragments.size()==1){
            fragmentMap.remove(bookingItem.getBookingId());
        }
        else{
            fragments.remove(fragment);
        }

        //current one
        if(fragment==currentFragment){
            // Detaches the fragment from the container and releases the shared view before
            // currentFragment is cleared.
            hideFragment(currentFragment);

            currentFragment=null;
        }

        allOrderFragments.remove(fragment);

        // Picks the first remaining tab only when the removed one was shown; otherwise the current
        // selection stays.
        if(currentFragment==null&&allOrderFragments.size()>0){
            showFragment(allOrderFragments.get(0));
        }

        updateSegment();
    }

    /**
     * Finds the tab named by the intent's booking_id and order_id extras. Returns null when both
     * are absent, when the booking has no fragments, or when several fragments exist and none has
     * an order detail whose id matches order_id ignoring case. A booking with one fragment returns
     * it whatever order_id says, and without order_id the first fragment is returned.
     */
    private CurrentOrderFragment getTargetFragment(Intent intent){
        String targetBookingId=intent.getStringExtra("booking_id");
        String targetOrderId=intent.getStringExtra("order_id");

        // An intent with only order_id passes this check but then looks up a null booking id in
        // fragmentMap.
        if(targetBookingId==null && targetOrderId==null) {
            return null;
        }

        ArrayList<CurrentOrderFragment> fragments=fragmentMap.get(targetBookingId);

        if(fragments==null||fragments.size()==0){
            return null;
        }

        // One fragment per booking is returned without checking order_id, because it may not have
        // an order detail yet.
        if(fragments.size()==1) {
            return fragments.get(0);
        }

        if(targetOrderId==null){
            return fragments.get(0);
        }

        // Fragments without an order detail are skipped since they cannot match an order id.
        for(CurrentOrderFragment aFragment:fragments) {
            OrderDetailInfo order=aFragment.getOrderDetail();

            if(order==null){
                continue;
            }

            if(order.getOrder_id().equalsIgnoreCase(targetOrderId)){
                return aFragment;
            }
        }

        return null;
    }

    /**
     * Sorts tabs so accepted orders come first, earliest accept time first, with a missing accept
     * time counted as 0 and so placed ahead. Non-accepted tabs that are not calling come next, and
     * calling tabs go last, earliest submit time first; all others compare equal. Collections.sort
     * is stable, so equal tabs keep their createTabs order. Example: [Calling t=10, Accept t=50,
     * other, Accept t=20] becomes [Accept t=20, Accept t=50, other, Calling t=10].
     */
    private void sortTabs()
    {
        Collections.sort(allOrderFragments, new Comparator<CurrentOrderFragment>() {
            @Override
            public int compare(CurrentOrderFragment fragmentLeft, CurrentOrderFragment fragmentRight) {

                OrderBookingItem itemLeft=fragmentLeft.getOrderBookingItem();
                OrderBookingItem itemRight=fragmentRight.getOrderBookingItem();

                OrderDetailInfo orderLeft=fragmentLeft.getOrderDetail();
                OrderDetailInfo orderRight=fragmentRight.getOrderDetail();

                boolean isLeftAccept = fragmentLeft.isOrderAccept();
                boolean isRightAccept = fragmentRight.isOrderAccept();

                int result;
                if (isLeftAccept && !isRightAccept) {
                    result = -1;
                } else if (!isLeftAccept && isRightAccept) {
                    result = 1;
                } else if (isLeftAccept) {
                    long timeLeft = orderLeft == null || orderLeft.getAcceptTime() == null ? 0 : orderLeft.getAcceptTime().getTime();
                    long timeRight = orderRight == null || orderRight.getAcceptTime() == null ? 0 : orderRight.getAcceptTime().getTime();
                    result = timeLeft < timeRight ? -1 : (timeLeft == timeRight ? 0 : 1);
                } else {
                    // Among tabs that are not accepted, a calling tab sorts after a non-calling
                    // one, the reverse of the accepted rule above.
                    boolean isLeftCalling = fragmentLeft.isOrderCalling();
                    boolean isRightCalling = fragmentRight.isOrderCalling();

                    if (isLeftCalling && !isRightCalling) {
                        result = 1;
                    } else if (!isLeftCalling && isRightCalling) {
                        result = -1;
                    } else if (isLeftCalling) {
                        // Both tabs are calling here, so each item's submit info and submit time
                        // must be present.
                        long timeLeft = itemLeft.getSubmitInfo().getSubmitTime().getTime();
                        long timeRight = itemRight.getSubmitInfo().getSubmitTime().getTime();
                        result = timeLeft < timeRight ? -1 : (timeLeft == timeRight ? 0 : 1);
                    } else {
                        result = 0;
                    }
                }

                return result;
            }
        });

        // Logging is guarded because it builds a string per tab.
        if(Logger.isLoggerEnable()){
            logger.debug("sort result:");
            for(int idx=0;idx<allOrderFragments.size();idx++){
                logger.debug("tab "+idx+"item:"+allOrderFragments.get(idx).getOrderBookingItem().toString());
            }
        }
    }

    /**
     * Removes the fragment from the fragment manager and takes the shared order view away from it;
     * commitAllowingStateLoss lets this run even after the activity's state was saved, such as
     * from a network callback.
     */
    private void hideFragment(CurrentOrderFragment fragment) {
        getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();

        fragment.setCurrentOrderView(null);
    }

    /**
     * Makes fragment the shown tab: hides the old one, gives the new one the shared view, clears
     * its badge, puts it in the container and refreshes badges and the pay button. Does nothing
     * when the fragment is already current. It does not change the segment's selected index;
     * updateSegment does that.
     */
    private void showFragment(CurrentOrderFragment fragment) {
        if (currentFragment != fragment) {
            if (currentFragment != null) {
                hideFragment(currentFragment);
            }

            currentFragment = fragment;
            // The shared view must be attached before the replace transaction so the fragment has
            // it when it starts.
            currentFragment.setCurrentOrderView(currentOrderView);
            // Showing a tab clears its badge before updateSegmentBadge redraws the flags.
            currentFragment.setShowBadge(false);

            // replace swaps whatever the container holds for this fragment;
            // commitAllowingStateLoss lets it run from callbacks after state was saved.
            getSupportFragmentManager().beginTransaction().replace(R.id.view_fragment_container, currentFragment).commitAllowingStateLoss();
            updateSegmentBadge();
            updatePayButton();

            if(Logger.isLoggerEnable()) {
                logger.debug("show fragment :"+fragment.toString()+","+fragment.getOrderBookingItem().toString());
            }
        }
    }

    //返回多个fragment
    private ArrayList<CurrentOrderFragment> createFragmentsFromBookingItem(OrderBookingItem item){
        // Returns the tabs for one booking item, each with its own listener: a booking still
        // Calling or without booking info gives one fragment with no order detail; otherwise one
        // fragment per order except those in NoDriverResponse state. The result can be empty when
        // every order is NoDriverResponse, which createTabs handles by leaving the booking out.
        ArrayList<CurrentOrderFragment> result=new ArrayList<CurrentOrderFragment>();

        if(item.getState()==OrderBookingState.Calling){
            CurrentOrderFragment fragment = new CurrentOrderFragment();
            fragment.initData(item, null);
            fragment.setListener(new CurrentOrderFragmentListenerImpl());

            result.add(fragment);
        }
        else if(item.getBookingInfo()==null) {
            // Same placeholder as the Calling case, used when the server has not yet returned
            // booking info.
            CurrentOrderFragment fragment = new CurrentOrderFragment();
            fragment.initData(item, null);
            fragment.setListener(new CurrentOrderFragmentListenerImpl());

            result.add(fragment);
        } else {
            for(OrderDetailInfo orderInfo:item.getBookingInfo().getOrders()) {
                // Orders that no driver answered get no tab.
                if(orderInfo.getOrder_state_code()!= OrderStatusCode.NoDriverResponse) {
                    CurrentOrderFragment fragment = new CurrentOrderFragment();
                    fragment.initData(item, orderInfo);
                    fragment.setListener(new CurrentOrderFragmentListenerImpl());

                    result.add(fragment);
                }
            }
        }

        return result;
    }

    /**
     * Splits an accepted booking whose single tab has no order detail into one tab per order. The
     * first tab takes the first order's detail; the rest are built fresh, lose their first entry
     * so the first tab is not duplicated, inherit the first tab's booking state and are inserted
     * right after it. Needs a fragmentMap entry and booking info with at least one order. Example:
     * first tab at index 2 with 3 orders puts the new tabs at 3 and 4.
     */
    @SuppressWarnings("unchecked")
    private void createSubOrderTabForBookingItem(OrderBookingItem bookingItem) {
        ArrayList<CurrentOrderFragment> fragments = this.fragmentMap.get(bookingItem.getBookingId());
        //第一个fragment使用第一个订单的详情
        CurrentOrderFragment firstFragment = fragments.get(0);
        OrderDetailInfo orderDetail=bookingItem.getBookingInfo().getOrders().get(0);
        firstFragment.updateOrderDetail(orderDetail);

        // Taken before any insert so each new tab's position is counted from the first tab's
        // position.
        int firstFragmentIdx = this.allOrderFragments.indexOf(firstFragment);
        //从第二个开始插入
        ArrayList<CurrentOrderFragment> newFragments = createFragmentsFromBookingItem(bookingItem);
        newFragments.remove(0);

        // With one order the first tab is updated in place and the map entry and segment stay as
        // they are.
        if(newFragments.size()==0){
            return;
        }

        for (int idx = 0; idx < newFragments.size(); idx++) {
            CurrentOrderFragment fragment = newFragments.get(idx);

            // New tabs copy the booking state so sorting and the pay button treat them like the
            // first tab.
            fragment.updateBookingState(firstFragment.getCurrentBookingState());

            this.allOrderFragments.add(firstFragmentIdx +idx+1 , fragment);
        }

        // The map entry becomes the first tab followed by the new ones, in tab order, replacing
        // the old list.
        newFragments.add(0,firstFragment);

        // The new list replaces the old one, so callers holding the earlier list must fetch it
        // again from fragmentMap.
        this.fragmentMap.put(bookingItem.getBookingId(), newFragments);

        updateSegment();
    }

    /**
     * Puts newFragment in oldFragment's tab position. The old fragment loses its listener so its
     * callbacks stop reaching this activity, and the new one gets a fresh listener. The old
     * booking's map entry is removed only when it held just this one fragment; callers then add
     * the new booking's entry. If the old tab was shown, the new one is shown in its place.
     */
    @SuppressWarnings("unchecked")
    private void replaceFragment(CurrentOrderFragment oldFragment,CurrentOrderFragment newFragment){
        int idx = allOrderFragments.indexOf(oldFragment);
        allOrderFragments.remove(idx);
        allOrderFragments.add(idx, newFragment);

        oldFragment.setListener(null);
        newFragment.setListener(new CurrentOrderFragmentListenerImpl());

        String bookingId = oldFragment.getOrderBookingItem().getBookingId();

        // A booking with several fragments keeps its map entry, which still lists the old
        // fragment.
        if (bookingId != null && fragmentMap.containsKey(bookingId)) {
            ArrayList<CurrentOrderFragment> fragments = fragmentMap.get(bookingId);
            if (fragments.size() == 1) {
                fragmentMap.remove(bookingId);
            }
        }

        // A replaced tab that was not shown stays hidden; the new one becomes current only when
        // the old one was.
        if (currentFragment == oldFragment) {
            showFragment(newFragment);
        }
    }

    /**
     * Cancels a booking after the user confirms, keeping the booking item between the dialog, the
     * network call and its result; a new instance is made for each cancel request.
     */
    private class OrderCanceler {
        OrderBookingItem bookingItem;

        /**
         * Warns that all orders that have not started driving will be cancelled when the booking
         * covers more than one person, unless it is a FifteenMin booking still calling.
         */
        public void cancelOrder(final OrderBookingItem item){
            this.bookingItem=item;

            final int number=item.getSubmitInfo().getNumber();

            final boolean fifteenMinCalling = item.getSubmitInfo().getBookingType() == OrderBookingType.FifteenMin && item.getState()==OrderBookingState.Calling;

            String message="确定取消当前订单？";

            if(number>1 && !fifteenMinCalling) {
                message="由于是多人单未开车的订单全被取消，是否继续？";
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(Orders.this);
            // The positive button only dismisses; the negative button confirms and sends the
            // request.
            builder.setMessage(message).setPositiveButton("取消", null).setNegativeButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    confirmCancel();
                }
            });

            AlertDialog dialog = builder.create();
            // The dialog stays up on outside touches, so the user must pick a button or use back.
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }

        /**
         * A reply counts as success only when state is 0 and the booking id is non-empty; anything
         * else goes to the failure dialog with the server message.
         */
        private void confirmCancel() {
            showWaiting(getString(R.string.pleasewait_waiting));

            NetOrder.cancelOrder(UserStatusManager.getToken(), bookingItem.getBookingId(), new Action4<Integer, String, List<String>, String>() {
                @Override
                public void run(Integer state, String bookingId, List<String> orderIds, String errMessage) {
                    if(state!=0) {
                        onCancelOrderFailed(errMessage);
                    } else {
                        if (bookingId.length() > 0) {
                            onCancelOrderSucceed(orderIds);
                        } else {
                            onCancelOrderFailed(errMessage);
                        }
                    }
                }
            });
        }

        /**
         * Applies a successful cancel: a FifteenMin booking still calling goes to
         * handleCancel15MinutesBooking; an empty id list shows a failure toast; otherwise the
         * manager drops those orders and the matching tabs are removed.
         */
        private void onCancelOrderSucceed(List<String> orderIds){
            logger.debug("onCancelOrderSucceed:"+orderIds.toString());

            hideWaiting();

            // Reads the state of the item saved when the dialog opened, not a state refreshed
            // since.
            boolean cancel15Minutes = this.bookingItem.getSubmitInfo().getBookingType() == OrderBookingType.FifteenMin && this.bookingItem.getState()==OrderBookingState.Calling;

            if(cancel15Minutes) {
                logger.debug("cancel15Minutes");
                handleCancel15MinutesBooking(this.bookingItem, orderIds, true);
            }
            else if(orderIds.size()==0)
            {
                logger.debug("取消订单失败");
                Toast.makeText(Orders.this,"取消订单失败",Toast.LENGTH_LONG).show();
            }
            else {
                logger.debug("deleted orders:" + orderIds.toString());

                Toast.makeText(Orders.this,"取消订单成功",Toast.LENGTH_LONG).show();

                EDJApp.getInstance().getBookOrderManager().cancelBooking(bookingItem.getBookingId(), orderIds);

                // Finishes when at least as many orders were cancelled as there are tabs. Example:
                // 2 tabs and 2 ids finish; 3 tabs and 2 ids remove the two matching tabs and keep
                // going.
                if(allOrderFragments.size()<=orderIds.size()){
                    logger.debug("finish");
                    finish();
                }
                else {
                    ArrayList<CurrentOrderFragment> fragments=fragmentMap.get(bookingItem.getBookingId());

                    if(fragments==null){
                        logger.debug("cant find fragments");
                        return;
                    }

                    ArrayList<CurrentOrderFragment> deletedFragments=new ArrayList<CurrentOrderFragment>();
                    // Every fragment of the booking is assumed to carry an order detail here,
                    // since its order id is read without a null check.
                    for(CurrentOrderFragment aFragment:fragments){
                        if(orderIds.contains(aFragment.getOrderDetail().getOrder_id())){
                            deletedFragments.add(aFragment);
                        }
                    }

                    if(Logger.isLoggerEnable()){
                        logger.debug("deleted fragments:" + deletedFragments.toString());
                    }

                    // When every fragment of the booking was cancelled the key goes; otherwise a
                    // new list of the survivors replaces it.
                    if(deletedFragments.size()==fragments.size()){
                        logger.debug("remove all fragments");
                        fragmentMap.remove(bookingItem.getBookingId());
                    }
                    else {
                        ArrayList<CurrentOrderFragment> leftFragments = new ArrayList<CurrentOrderFragment>();
                        leftFragments.addAll(fragments);

                        leftFragments.removeAll(deletedFragments);

                        fragmentMap.put(bookingItem.getBookingId(), leftFragments);
                    }

                    // The shown tab is hidden before it leaves the list so the container does not
                    // keep a removed fragment.
                    if(deletedFragments.contains(currentFragment)){
                        hideFragment(currentFragment);
                        currentFragment=null;
                        logger.debug("delete current fragment");
                    }

                    allOrderFragments.removeAll(deletedFragments);

                    // Falls back to the first remaining tab; an exception while showing it is
                    // printed so updateSegment still runs.
                    if(currentFragment==null&&allOrderFragments.size()>0) {
                        try {
                            showFragment(allOrderFragments.get(0));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    updateSegment();
                }
            }
        }

        /**
         * Shows the server message with a retry button that resends the same cancel request for
         * the saved booking.
         */
        private void onCancelOrderFailed(String errorMessage) {
            hideWaiting();
            AlertDialog.Builder builder = new AlertDialog.Builder(Orders.this);
            builder.setMessage(errorMessage).setPositiveButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                }
            }).setNegativeButton("重试", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    confirmCancel();
                }
            });

            AlertDialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
    }

    /**
     * Tells the user a driver cancelled an order and offers to complain or pick another driver;
     * either choice also clears that order's notification.
     */
    private class DriverCancelOrderHandler {
        CurrentOrderFragment fragment;

        public void process(final CurrentOrderFragment fragment) {
            this.fragment = fragment;
            OrderDetailInfo order = fragment.getOrderDetail();
            // The notification id is the order id parsed as a long and cast to int, keeping the
            // low 32 bits; example: 4294967297 gives 1. Long.valueOf throws when the order id is
            // not a number.
            final int notifyId=(int)Long.valueOf(order.getOrder_id()).longValue();

            int idx = allOrderFragments.indexOf(fragment);
            String title = String.format("订单%d",idx+1);
            // With a single tab the title says current order instead of a numbered order.
            if(allOrderFragments.size()==1){
                title="当前订单";
            }

            String driverName = order.getName();
            String cancelReason = order.getCancelType();

            String message = String.format("%s:%s师傅取消了订单\n原因:%s",title,driverName,cancelReason);

            AlertDialog.Builder builder = new AlertDialog.Builder(Orders.this);
            // The complaint and reselect actions clear the notification tagged with the booking id
            // and this numeric id.
            builder.setTitle(title).setMessage(message).setPositiveButton("投诉司机", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    complainDriver();

                    NotificationManager manager=(NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
                    manager.cancel(fragment.getOrderBookingItem().getBookingId(), notifyId);
                }
            }).setNegativeButton("重选司机", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    EDJApp.startHomeActivity(Orders.this);
                    NotificationManager manager=(NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
                    manager.cancel(fragment.getOrderBookingItem().getBookingId(), notifyId);
                }
            });

            AlertDialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(false);
            // The dialog cannot be dismissed by back or outside touches, so the user must choose
            // one of the two actions.
            dialog.setCancelable(false);
            dialog.show();
        }

        /**
         * Builds an input dialog for the complaint text. The margin is dp2px of 10 and the padding
         * half of it; side margins add both. Example: a margin of 20 px gives 10 px padding and 30
         * px side margins.
         */
        private void complainDriver() {
            int margin = DensityUtil.dp2px(Orders.this, 10.0F);
            int padding = margin/2;
            final EditText editText = new EditText(Orders.this);
            editText.setHint("请输入您要投诉的内容");
            editText.setPadding(padding, padding, padding, padding);
            FrameLayout frameLayout = new FrameLayout(Orders.this);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.leftMargin = margin + padding;
            layoutParams.rightMargin = margin + padding;
            layoutParams.topMargin = margin;
            layoutParams.bottomMargin = margin;

            frameLayout.addView(editText, layoutParams);

            AlertDialog.Builder builder = new AlertDialog.Builder(Orders.this);
            builder.setTitle("投诉司机").setView(frameLayout).setPositiveButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                }
            }).setNegativeButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    Editable content = editText.getText();
                    // Editable is only checked for null; blank input is caught in doComplain.
                    if(content != null){
                        doComplain(editText.getText().toString());
                    }
                }
            });

            AlertDialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }

        /**
         * Sends the complaint for this handler's fragment's order. Blank or whitespace-only text
         * shows a warning whose button reopens the input dialog instead of sending.
         */
        private void doComplain(final String content) {
            if (content==null||content.trim().length()==0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(Orders.this);
                builder.setTitle("抱歉").setMessage("投诉内容不能为空!").setNegativeButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        complainDriver();
                    }
                });

                AlertDialog dialog = builder.create();
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
                return;
            }

            showWaiting(Orders.this.getString(R.string.pleasewait_waiting));

            // Request fields for the complaint call, posted through AsynTaskManager.
            Hashtable<String, String> params = new Hashtable<String, String>();
            params.put("method", "c.order.complain");
            params.put("token", UserStatusManager.getToken());
            params.put("order_id", fragment.getOrderDetail().getOrder_id());
            params.put("content", content);

            AsynTaskManager.execute(params, AsynTaskManager.POST, new AsynTaskListener() {

                @Override
                public void onTaskFinish(Object result) {
                    // Defaults apply when there is no result: code -1 and the check-network
                    // message. A JSON parse error leaves them too, so the failure dialog shows.
                    int code = -1;
                    String message = EDJApp.getInstance().getString(R.string.check_network);
                    if (result != null) {
                        try {
                            JSONObject jsobj = new JSONObject(result.toString());
                            // optInt gives 0 when the reply has no code field, which counts as
                            // success below.
                            code = jsobj.optInt("code");
                            message = jsobj.optString("message");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    if (code == 0) {
                        onComplainSucceed();
                    } else {
                        onComplainFailed(message, content);
                    }
                }
            });
        }

        private void onComplainSucceed() {
            hideWaiting();

            Toast.makeText(Orders.this, "您的投诉已提交至客服，我们会尽快处理", Toast.LENGTH_LONG).show();
        }

        /**
         * Retry resends the same complaint text through doComplain, which checks it again.
         */
        private void onComplainFailed(String errorMessage, final String reason) {
            hideWaiting();

            AlertDialog.Builder builder = new AlertDialog.Builder(Orders.this);
            builder.setMessage(errorMessage).setPositiveButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                }
            }).setNegativeButton("重试", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    DriverCancelOrderHandler.this.doComplain(reason);
                }
            });

            AlertDialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
    }

    /**
     * Handles a FifteenMin booking that no driver answered: shows a notice and, when acknowledged,
     * cancels the booking locally through handleCancel15MinutesBooking without a toast.
     */
    private class FifteenMinutesBookingNoResponseHandler{
        public FifteenMinutesBookingNoResponseHandler(){
        }

        public void process(final CurrentOrderFragment fragment){
            int idx = allOrderFragments.indexOf(fragment);
            String title = String.format("订单%d",idx+1);
            if(allOrderFragments.size()==1){
                title="当前订单";
            }

            AlertDialog.Builder builder=new AlertDialog.Builder(Orders.this);
            builder.setTitle(title).setMessage("很抱歉，暂时没有可服务的司机，请您稍后再试").setNegativeButton("知道了", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Uses the booking's first order as the one to cancel, so booking info must
                    // hold at least one order.
                    OrderDetailInfo order=fragment.getOrderBookingItem().getBookingInfo().getOrders().get(0);
                    ArrayList<String> orderIds=new ArrayList<String>();
                    orderIds.add(order.getOrder_id());
                    handleCancel15MinutesBooking(fragment.getOrderBookingItem(),orderIds,false);
                }
            });

            AlertDialog dialog=builder.create();

            dialog.setCanceledOnTouchOutside(false);
            dialog.show();

            // Redraws the badges at once, since the fragment may have just been flagged by
            // onBookingStateChanged.
            updateSegmentBadge();
        }

    }

    /**
     * Handles Multi and Change bookings that timed out or were refused: offers to search for a
     * driver for 15 minutes; declining closes the screen when it is the only tab and otherwise
     * removes the tab.
     */
    private class MultiBookingNoResponseHandler {
        private CurrentOrderFragment fragment;

        public MultiBookingNoResponseHandler() {
        }

        /**
         * The fragment is saved so the booking request and its callbacks can later read its submit
         * info and replace its tab.
         */
        public void process(final CurrentOrderFragment fragment) {
            this.fragment = fragment;

            int idx = allOrderFragments.indexOf(fragment);
            String title = String.format("订单%d", idx + 1) + ":暂无空闲司机";
            if (allOrderFragments.size() == 1) {
                title = "当前订单:暂无空闲司机";
            }
            String message = "15分钟内自动搜索空闲司机并下单？";
            AlertDialog.Builder builder = new AlertDialog.Builder(Orders.this);
            builder.setTitle(title).setMessage(message).setPositiveButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    if (allOrderFragments.size() == 1) {
                        finish();
                    } else {
                        removeFragment(MultiBookingNoResponseHandler.this.fragment);
                    }
                }
            }).setNegativeButton("好的", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // The tab is shown and the segment rebuilt before the request, so the waiting
                    // dialog appears over the affected order.
                    showFragment(fragment);
                    updateSegment();

                    doBook15Minutes();
                }
            });

            AlertDialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }

        /**
         * Reuses the fragment's submit info, changing it in place, to place a FifteenMin booking.
         */
        void doBook15Minutes() {
            showWaiting(Orders.this.getString(R.string.pleasewait_waiting));
            final OrderSubmitInfo submitInfo = fragment.getOrderBookingItem().getSubmitInfo();
            submitInfo.setBookingType(OrderBookingType.FifteenMin);
            // At least one person is requested; a stored number of 0 becomes 1.
            submitInfo.setNumber(Math.max(1, submitInfo.getNumber()));

            // Phone falls back from the submit info to the booking's contact phone and then to the
            // user's own phone.
            if (submitInfo.getMobile() == null || submitInfo.getMobile().length() == 0) {
                submitInfo.setMobile(fragment.getOrderBookingItem().getBookingInfo().getContactPhone());
            }

            if (submitInfo.getMobile() == null || submitInfo.getMobile().length() == 0) {
                submitInfo.setMobile(UserStatusManager.getUserInfo().getPhone());
            }

            // Address falls back to the current location's name, or an empty string when there is
            // none.
            if(submitInfo.getAddress()==null || submitInfo.getAddress().length() == 0) {
                if (ApplicationStatusManager.getCurrentAddress() != null) {
                    submitInfo.setAddress(ApplicationStatusManager.getCurrentAddress().getName());
                } else {
                    submitInfo.setAddress("");
                }
            }

            Address address=new Address();
            address.setName(submitInfo.getAddress());
            // The pickup point comes from the submit info's latitude and longitude, whatever
            // address name was chosen.
            address.setPoint(new com.baidu.mapapi.model.LatLng(submitInfo.getLatitude(),submitInfo.getLongitude()));

            NetOrder.multBookingWithType(UserStatusManager.getToken(), submitInfo.getNumber(), "", submitInfo.getMobile(), address,
                    ApplicationStatusManager.getCurrentAddress(), "baidu", submitInfo.getBonusSN(),OrderBookingType.FifteenMin, new Action4<Integer, String, OrderSubmitInfo, String>() {
                @Override
                public void run(Integer state, String bookingId, OrderSubmitInfo obj, String errMessage) {
                    if (state != 0) {
                        onBook15MinutesFailed(errMessage);
                    } else {
                        if (bookingId.length() > 0) {
                            onBook15MinutesSuccess(bookingId, submitInfo);
                        } else {
                            onBook15MinutesFailed(errMessage);
                        }
                    }
                }
            });
        }

        /**
         * Registers the new booking with the manager, builds its tab and puts it in the old tab's
         * place; the new tab gets the booking's state and keeps the old tab's badge.
         */
        void onBook15MinutesSuccess(String bookingId, OrderSubmitInfo submitInfo) {
            hideWaiting();

            submitInfo.setBookingType(OrderBookingType.FifteenMin);
            submitInfo.setSubmitTime(new Date());

            OrderBookingItem item = EDJApp.getInstance().getBookOrderManager().addBookingOrder(bookingId, submitInfo);

            ArrayList<CurrentOrderFragment> fragments = createFragmentsFromBookingItem(item);
            fragments.get(0).updateBookingState(item.getState());

            //单个fragment时badge的设定
            fragments.get(0).setShowBadge(fragment.isShowBadge());
            // The old booking's map entry is removed inside replaceFragment only when it held one
            // fragment.
            replaceFragment(fragment, fragments.get(0));

            // The new booking's entry is added after the replace, so callbacks for the new id find
            // this tab.
            fragmentMap.put(bookingId, fragments);
        }

        /**
         * Declining closes the screen for a single tab or removes this tab; retry sends
         * doBook15Minutes again with the already changed submit info.
         */
        void onBook15MinutesFailed(String errorMessage) {
            hideWaiting();

            AlertDialog.Builder builder = new AlertDialog.Builder(Orders.this);
            builder.setMessage(errorMessage).setPositiveButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    if (allOrderFragments.size() == 1) {
                        finish();
                    } else {
                        removeFragment(MultiBookingNoResponseHandler.this.fragment);
                    }
                }
            }).setNegativeButton("重试", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    doBook15Minutes();
                }
            });

            AlertDialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
    }

    /*Handle the change driver operation when booking failed*/
    private class DriverSelectBookingNoResponseHandler{
        /**
         * Handles Single bookings that timed out or were refused: offers to have another driver
         * chosen near the same pickup point, replacing the tab on success.
         */
        private CurrentOrderFragment fragment;

        public DriverSelectBookingNoResponseHandler() {
        }

        /**
         * Names the driver when booking info carries a driver name, else uses a generic message;
         * any exception while building the dialog is printed and no dialog appears.
         */
        public void process(final CurrentOrderFragment fragment){
            this.fragment=fragment;

            int idx = allOrderFragments.indexOf(fragment);
            String title = String.format("订单%d",idx+1);

            if(allOrderFragments.size()==1){
                title="当前订单";
            }

            String message;

            if(fragment.getOrderBookingItem().getBookingInfo()==null||fragment.getOrderBookingItem().getBookingInfo().getDriverName()==null){
                message ="此师傅无法为您服务,是否需要我们为您选择一位司机";
            }
            else{
                String driverName=fragment.getOrderBookingItem().getBookingInfo().getDriverName();
                message =String.format("%s无法为您服务,是否需要我们为您选择一位司机",driverName);
            }

            try {
                AlertDialog.Builder builder = new AlertDialog.Builder(Orders.this);
                // Booking id from booking info, null when there is none; then the notification is
                // not cleared and the OK button skips reshowing the tab.
                final String bookingId=fragment.getOrderBookingItem().getBookingInfo()==null ? null : fragment.getOrderBookingItem().getBookingInfo().getBookingId();
                final NotificationManager manager=(NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);

                builder.setTitle(title).setMessage(message).setPositiveButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Cancel clears the booking's notification, then closes the screen for a
                        // single tab or removes this tab.
                        if(bookingId!=null) {
                            manager.cancel(bookingId, Utils.createNotifyIdByBookingId(bookingId));
                        }

                        if(allOrderFragments.size()==1){
                            finish();
                        }
                        else {
                            removeFragment(fragment);
                        }
                    }
                }).setNegativeButton("好的", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if(bookingId!=null) {
                            showFragment(fragment);
                            updateSegment();

                            manager.cancel(bookingId, Utils.createNotifyIdByBookingId(bookingId));
                        }

                        // Requests a new driver whether or not booking info was present.
                        changeDriver();
                    }
                });

                AlertDialog dialog = builder.create();
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Places a single booking at the old submit info's coordinates, with the other text fields
         * empty and the same bonus serial.
         */
        private void changeDriver() {
            Orders.this.showWaiting(Orders.this.getString(R.string.pleasewait_waiting));
            OrderSubmitInfo submitInfo=fragment.getOrderBookingItem().getSubmitInfo();
            NetOrder.singleBooking(UserStatusManager.getToken(), "", "", "", new LatLng(submitInfo.getLatitude(), submitInfo.getLongitude()), "baidu",submitInfo.getBonusSN(), new Action4<Integer, String, OrderSubmitInfo, String>() {
                @Override
                public void run(Integer state, String bookingId, OrderSubmitInfo submitInfo, String errMessage) {
                    if (state != 0) {
                        onChangeDriverFailed(errMessage);
                    } else {
                        if (bookingId.length() > 0) {
                            onChangeDriverSuccess(bookingId, submitInfo);
                        } else {
                            onChangeDriverFailed(errMessage);
                        }
                    }
                }
            });
        }

        /**
         * Registers the new booking with the manager, builds its tab and puts it in the old tab's
         * place, carrying over the badge.
         */
        private void onChangeDriverSuccess(String bookingId, OrderSubmitInfo submitInfo) {
            Orders.this.hideWaiting();

            // Marked Change, so a later timeout or refusal of the new booking goes to
            // MultiBookingNoResponseHandler in onBookingStateChanged.
            submitInfo.setBookingType(OrderBookingType.Change);

            OrderBookingItem item = EDJApp.getInstance().getBookOrderManager().addBookingOrder(bookingId, submitInfo);

            //创建新的fragment
            ArrayList<CurrentOrderFragment> fragments = createFragmentsFromBookingItem(item);
            // The new tab takes the state the manager gave the new booking item.
            fragments.get(0).updateBookingState(item.getState());

            fragments.get(0).setShowBadge(fragment.isShowBadge());
            Orders.this.replaceFragment(fragment, fragments.get(0));

            // Added after the replace so manager callbacks for the new booking id reach this tab.
            fragmentMap.put(bookingId, fragments);
        }

        /**
         * Declining closes the screen for a single tab or removes this tab; retry calls
         * changeDriver again.
         */
        private void onChangeDriverFailed(String errorMessage) {
            Orders.this.hideWaiting();

            AlertDialog.Builder builder = new AlertDialog.Builder(Orders.this);
            builder.setMessage(errorMessage).setPositiveButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    if(allOrderFragments.size()==1){
                        finish();
                    }
                    else{
                        removeFragment(fragment);
                    }
                }
            }).setNegativeButton("重试", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    changeDriver();
                }
            });

            AlertDialog dialog = builder.create();

            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
    }

    /**
     * Fetches all current bookings from the server when the manager has none, feeds them to the
     * manager and then builds the tabs.
     */
    private class CurrentOrdersInitLoader{
        /**
         * The running request task, kept so stop can cancel it; null when none is pending.
         */
        AsyncTask loadingTask;

        /**
         * True only when the manager holds no booking items.
         */
        public boolean shouldLoad(){
            return EDJApp.getInstance().getBookOrderManager().getAllBookingItems().size()==0;
        }

        public void load(){
            showWaiting();
            loadingTask= NetOrder.getAllOrders(UserStatusManager.getToken(), new Action3<Integer, MyDriversResponse, String>() {
                @Override
                public void run(Integer state, MyDriversResponse response, String errorMsg) {
                    // State 0 means success; the manager is updated before onLoadFinished reads
                    // its items.
                    if(state==0) {
                        EDJApp.getInstance().getBookOrderManager().updateWithCurrentOrderBookings(response.getBookingInfoList());
                        onLoadFinished();
                    } else {
                        // On failure the waiting dialog is closed and the error shown, leaving the
                        // screen without tabs or empty view.
                        hideWaiting();
                        ToastUtil2.show(Orders.this,errorMsg);
                    }
                }
            });
        }

        /**
         * Cancels the pending task, interrupting it if running, and drops the reference; does
         * nothing when none is pending.
         */
        public void stop(){
            if(loadingTask!=null){
                loadingTask.cancel(true);
                loadingTask=null;
            }
        }

        /**
         * Builds tabs when the server returned bookings, else shows the empty view.
         */
        private void onLoadFinished(){
            hideWaiting();
            if(EDJApp.getInstance().getBookOrderManager().getAllBookingItems().size()>0) {
                createTabs();
                updateSegment();
            } else {
                showEmpty();
            }
        }
    }

    /**
     * Receives each fragment's events; one instance is given to each fragment when it is created
     * or swapped in by replaceFragment.
     */
    private class CurrentOrderFragmentListenerImpl implements CurrentOrderFragment.CurrentOrderFragmentListener{

        /**
         * Reacts to booking-level state on a tab: tabs not shown get a badge, an Accept on a tab
         * not shown queues a banner, and Timeout or Refuse start the no-response handler chosen by
         * booking type. The pay button is refreshed for every state change.
         */
        @Override
        public void onBookingStateChanged(CurrentOrderFragment fragment) {
            ArrayList<CurrentOrderFragment> fragments=fragmentMap.get(fragment.getOrderBookingItem().getBookingId());

            // Fragments whose booking is no longer in fragmentMap, such as removed or replaced
            // tabs, are ignored.
            if(fragments==null){
                return;
            }

            int idx=allOrderFragments.indexOf(fragment);

            // Only tabs not on screen get a badge; the shown tab's change is already visible.
            if(fragment!=currentFragment) {
                fragment.setShowBadge(true);
                updateSegmentBadge();
            }

            if (fragment.getCurrentBookingState()==OrderBookingState.Accept && fragment!=currentFragment) {
                String message = String.format("订单%d：司机已接单", idx + 1);
                toastStatus.add(message);
                tryShowToastStatus();
            } else if (fragment.getCurrentBookingState()==OrderBookingState.Timeout || fragment.getCurrentBookingState()==OrderBookingState.Refuse) {
                // Single goes to the driver-reselect flow, Multi and Change to the 15-minute
                // offer, FifteenMin to the no-driver notice; other booking types get no dialog.
                OrderBookingType bookingType = fragment.getOrderBookingItem().getSubmitInfo().getBookingType();

                if(Logger.isLoggerEnable()){
                    logger.debug("bookingInfo: "+fragment.getOrderBookingItem().toString()+"bookingType:"+bookingType);
                }

                if (bookingType == OrderBookingType.Single) {
                    DriverSelectBookingNoResponseHandler handler=new DriverSelectBookingNoResponseHandler();
                    handler.process(fragment);
                }
                //多人单
                else if (bookingType == OrderBookingType.Multi) {
                    MultiBookingNoResponseHandler handler=new MultiBookingNoResponseHandler();
                    handler.process(fragment);
                }
                else if (bookingType == OrderBookingType.Change) {
                    MultiBookingNoResponseHandler handler=new MultiBookingNoResponseHandler();
                    handler.process(fragment);
                }
                else if (bookingType == OrderBookingType.FifteenMin) {
                    FifteenMinutesBookingNoResponseHandler handler=new FifteenMinutesBookingNoResponseHandler();
                    handler.process(fragment);
                }
            }

            // Runs for every state change that passes the map check, including ones that start a
            // dialog.
            updatePayButton();
        }

        /**
         * Reacts to order-level changes: refreshes the pay button, badges tabs that are not shown
         * and queues a banner for their new state. A driver cancellation starts the cancellation
         * dialog whether or not the tab is shown.
         */
        @Override
        public void onOrderStateChanged(CurrentOrderFragment fragment) {
            updatePayButton();

            boolean oldShowBadge=fragment.isShowBadge();

            // Marks the badge only for tabs not on screen and clears it for the shown tab.
            fragment.setShowBadge(fragment != currentFragment);

            OrderDetailInfo order = fragment.getOrderDetail();

            if (fragment.isShowBadge()) {

                int idx=allOrderFragments.indexOf(fragment);

                updateSegmentBadge();

                String message = "";

                // Accepted queues a banner only when the tab was not already badged, so repeated
                // Accepted updates do not queue duplicates; the other states queue one each time.
                if (order.getOrder_state_code() == OrderStatusCode.Accepted && !oldShowBadge) {
                    message = String.format("订单%d：司机已接单", idx + 1);
                } else if (order.getOrder_state_code() == OrderStatusCode.Completed || order.getOrder_state_code() == OrderStatusCode.Completed1) {
                    message = String.format("订单%d：订单结束", idx + 1);
                } else if (order.getOrder_state_code() == OrderStatusCode.Waiting) {
                    message = String.format("订单%d：司机已就位", idx + 1);
                } else if (order.getOrder_state_code() == OrderStatusCode.Driving) {
                    message = String.format("订单%d：开车", idx + 1);
                } else if (order.getOrder_state_code() == OrderStatusCode.NoDriverResponse) {
                    message = String.format("订单%d：暂时没有司机为您服务", idx + 1);
                } else if (order.getOrder_state_code() == OrderStatusCode.CanceledByUser) {
                    message = String.format("订单%d：用户已取消订单", idx + 1);
                } else if (order.getOrder_state_code() == OrderStatusCode.Destination) {
                    message = String.format("订单%d：到达目的地", idx + 1);
                }

                // States without a message, such as CanceledByDriver, queue nothing.
                if (message.length() > 0) {
                    toastStatus.add(message);
                    tryShowToastStatus();
                }
            }

            // Checked for every tab, shown or not, since the user must act on a driver
            // cancellation.
            if (order.getOrder_state_code() == OrderStatusCode.CanceledByDriver) {

                DriverCancelOrderHandler handler=new DriverCancelOrderHandler();
                handler.process(fragment);
            }
        }

        /**
         * Starts a cancel with a new OrderCanceler for the tab's booking, which asks for
         * confirmation first.
         */
        @Override
        public void onCancelOrder(CurrentOrderFragment fragment) {
            if(Logger.isLoggerEnable()){
                logger.debug("onCancelOrder fragment:"+fragment.toString()+",item:"+fragment.getOrderBookingItem().toString()+",order:"+fragment.getOrderDetail());
                logger.debug("current fragment:"+currentFragment.toString()+",item:"+fragment.getOrderBookingItem().toString()+",order:"+fragment.getOrderDetail());
            }

            OrderCanceler canceler=new OrderCanceler();
            canceler.cancelOrder(fragment.getOrderBookingItem());
        }

        /**
         * Opens the order detail page with a from value so that page knows it came from current
         * orders.
         */
        @Override
        public void onOpenOrderDetail(String orderId) {
            Intent intent = new Intent(Orders.this, HistoryOrderDetail.class);
            intent.putExtra("order_id", orderId);
            intent.putExtra("from", "CurrentOrders");
            startActivity(intent);
        }
    }

    /**
     * Receives booking and order updates from the manager by id; each callback looks the booking
     * up in fragmentMap and ignores bookings with no tabs.
     */
    @SuppressWarnings({"boxing", "unchecked"})
    private class BookOrderManagerListenerImpl implements BookOrderManager.OrderManagerListener{
        // Refreshes the tabs of an updated booking. When the first tab is accepted but has no
        // order detail yet, it is split into order tabs first.
        @Override
        public void didUpdateOrderBooking(String bookingId) {
            logger.debug("orderManager didUpdateOrderBooking: " + bookingId);

            ArrayList<CurrentOrderFragment> fragments=fragmentMap.get(bookingId);

            if(fragments!=null) {
                OrderBookingItem bookingItem=EDJApp.getInstance().getBookOrderManager().getBookingItemFrom(bookingId);

                if(Logger.isLoggerEnable()) {
                    logger.debug("orderManager didUpdateOrderBooking, item:" + bookingItem.toString());
                }

                CurrentOrderFragment firstFragment=fragments.get(0);

                // The split applies to an accepted placeholder tab, so booking info must carry its
                // orders by now.
                if(firstFragment.getCurrentBookingState()== OrderBookingState.Accept&&firstFragment.getOrderDetail()==null){
                    createSubOrderTabForBookingItem(bookingItem);

                    // Fetched again because the split may have replaced this booking's list in
                    // fragmentMap.
                    fragments=fragmentMap.get(bookingId);
                }

                // Maps order id to detail; an exact id match is needed, and of two orders with the
                // same id the later one wins.
                Hashtable<String,OrderDetailInfo> orderMap=new Hashtable<String, OrderDetailInfo>();

                for(OrderDetailInfo order:bookingItem.getBookingInfo().getOrders()) {
                    orderMap.put(order.getOrder_id(),order);
                }

                // Tabs without an order detail are left alone since they cannot be matched by
                // order id.
                for(CurrentOrderFragment aFragment:fragments) {
                    if(aFragment.getOrderDetail()==null){
                        continue;
                    }

                    if(orderMap.containsKey(aFragment.getOrderDetail().getOrder_id())) {
                        aFragment.updateOrderDetail(orderMap.get(aFragment.getOrderDetail().getOrder_id()));
                    }
                }
            }
        }

        // Marks a booking accepted. While paused the booking id is also queued for onResume. With
        // an order id only the tab of that order is updated; without one the first tab is updated
        // and, when booking info exists, split into order tabs.
        @Override
        public void didDriverAcceptOrderBooking(String bookingId,String orderId) {
            ArrayList<CurrentOrderFragment> fragments=fragmentMap.get(bookingId);

            if(fragments!=null) {
                OrderBookingItem bookingItem=EDJApp.getInstance().getBookOrderManager().getBookingItemFrom(bookingId);

                if(Logger.isLoggerEnable()) {
                    logger.debug("orderManager didDriverAcceptOrderBooking, item:" + bookingItem.toString());
                }

                // The tab updates below still run when paused; the queued id is only replayed to
                // the manager on resume.
                if(!isActivityRuning){
                    acceptBookingIdsWhenActivityNotRuning.add(bookingId);
                }

                // Order ids match exactly here, unlike the case-insensitive match in
                // didUpdateOrder.
                if(orderId!=null&&orderId.length()>0){
                    for(CurrentOrderFragment fragment:fragments){
                        if(fragment.getOrderDetail()!=null&&fragment.getOrderDetail().getOrder_id().equals(orderId)){
                            fragment.updateBookingState(OrderBookingState.Accept);
                            break;
                        }
                    }
                }
                else {
                    CurrentOrderFragment firstFragment = fragments.get(0);
                    firstFragment.updateBookingState(OrderBookingState.Accept);

                    // Without booking info there are no orders to split, so the tab stays a
                    // placeholder.
                    if (bookingItem.getBookingInfo() != null) {
                        createSubOrderTabForBookingItem(bookingItem);
                    }
                }
            }
        }

        // Marks the booking's first tab as refused; that tab stands for the whole booking.
        @Override
        public void didDriverRefuseOrderBooking(String bookingId) {
            ArrayList<CurrentOrderFragment> fragments=fragmentMap.get(bookingId);

            if(fragments!=null) {
                OrderBookingItem bookingItem=EDJApp.getInstance().getBookOrderManager().getBookingItemFrom(bookingId);

                if(Logger.isLoggerEnable()) {
                    logger.debug("orderManager didDriverRefuseOrderBooking, item:" + bookingItem.toString());
                }

                CurrentOrderFragment firstFragment=fragments.get(0);
                firstFragment.updateBookingState(OrderBookingState.Refuse);
            }
        }

        // Gives the new detail to every tab of the booking whose order id matches ignoring case.
        @Override
        public void didUpdateOrder(String bookingId,OrderDetailInfo order) {
            logger.debug("didUpdateOrder,bookingId:" + bookingId + "," + order.toString());

            ArrayList<CurrentOrderFragment> fragments=fragmentMap.get(bookingId);

            if(fragments!=null) {
                for(CurrentOrderFragment aFragment:fragments){
                    if(aFragment.getOrderDetail()==null){
                        continue;
                    }

                    if(aFragment.getOrderDetail().getOrder_id().equalsIgnoreCase(order.getOrder_id())){
                        aFragment.updateOrderDetail(order);

                        if(Logger.isLoggerEnable()) {
                            logger.debug("update fragment :" + aFragment.toString() + "," + order.toString());
                        }
                    }
                }
            }
        }

        // Updates matching tabs like didUpdateOrder, then opens the completed order's detail page
        // when the activity is running, only one tab exists and the order is Completed or
        // Completed1.
        @Override
        public void didOrderStateChanged(String bookingId,OrderDetailInfo order) {
            ArrayList<CurrentOrderFragment> fragments=fragmentMap.get(bookingId);

            if(fragments!=null) {
                for(CurrentOrderFragment aFragment:fragments){
                    if(aFragment.getOrderDetail()==null){
                        continue;
                    }

                    if(aFragment.getOrderDetail().getOrder_id().equalsIgnoreCase(order.getOrder_id())){
                        aFragment.updateOrderDetail(order);
                    }
                }

                //跳到“已完成”的订单明细页
                if (isActivityRuning&&allOrderFragments.size() == 1 && (order.getOrder_state_code().equals(OrderStatusCode.Completed) || order.getOrder_state_code().equals(OrderStatusCode.Completed1))) {
                    // Opens the detail page on top of this screen without finishing it.
                    Intent intent = new Intent(Orders.this, HistoryOrderDetail.class);
                    intent.putExtra("order_id", order.getOrder_id());
                    intent.putExtra("from", "CurrentOrders");
                    startActivity(intent);
                }
            }
        }

        // Marks the booking's first tab as timed out; that tab stands for the whole booking.
        @Override
        public void didOrderBookingTimeout(String bookingId) {
            ArrayList<CurrentOrderFragment> fragments=fragmentMap.get(bookingId);
            if(fragments!=null) {
                CurrentOrderFragment firstFragment=fragments.get(0);
                firstFragment.updateBookingState(OrderBookingState.Timeout);
            }
        }

        // Handles one order of a booking that no driver answered: shows a notice for its tab and
        // removes the tab when acknowledged.
        @Override
        public void didOrderMemberBookingTimeout(String bookingId,String orderId) {
            ArrayList<CurrentOrderFragment> fragments=fragmentMap.get(bookingId);

            if(fragments==null) {
                return;
            }

            // Matches order ids exactly; fragments without an order detail are skipped.
            for(final CurrentOrderFragment fragment:fragments){
                if(fragment.getOrderDetail()!=null&&fragment.getOrderDetail().getOrder_id().equals(orderId)){
                    //handle member timeout for multi-bookings;
                    int idx = allOrderFragments.indexOf(fragment);
                    String title = String.format("订单%d",idx+1);
                    if(allOrderFragments.size()==1){
                        title="当前订单";
                    }

                    AlertDialog.Builder builder = new AlertDialog.Builder(Orders.this);
                    builder.setTitle(title).setMessage("很抱歉，暂时没有可服务的司机，请您稍后再试").setNegativeButton("知道了", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Removing the tab may show another one and rebuilds the segment.
                            removeFragment(fragment);
                        }
                    });

                    AlertDialog dialog = builder.create();

                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();

                    // Redraws badges at once while the dialog is up.
                    updateSegmentBadge();

                    // Only the first tab with this order id gets a dialog.
                    break;
                }
            }
        }
    }
}
