/*
 * createAndShow builds the dialog on the top activity. It stores the title, subtitle, requestId
 * and earlier selections, then calls setupViews, which wires the adapter and buttons and starts
 * the fetch. The panel in viewContainer becomes visible and slides in only after the request
 * returns, whether it succeeds or fails. Earlier selections, in the map form getSelections
 * produces, are copied onto the fetched items by markSelected. The close button and Back both
 * slide the panel out and then dismiss, which calls choiceListener.onDismiss.
 */
package cn.obbetor.android.client.module.daijiarequire;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.obbetor.android.base.eventbus.Event;
import cn.obbetor.android.base.eventbus.ThreadType;
import cn.obbetor.android.base.viewmapping.ViewMapUtil;
import cn.obbetor.android.base.viewmapping.ViewMapping;
import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.api.AppRequests;
import cn.obbetor.android.client.api.request.RequestHandle;
import cn.obbetor.android.client.api.request.ResponseListener;
import cn.obbetor.android.client.config.AppGlobals;
import cn.obbetor.android.client.core.event.RefreshEstimateEvent;
import cn.obbetor.android.client.daijia.DriverAskResponse;
import cn.obbetor.android.client.daijia.DriverRequireItem;
import cn.obbetor.android.client.events.driver.choice.DriverSelectEvent;
import cn.obbetor.android.client.module.order.ui.specialorder.SpecialEstimateView;
import cn.obbetor.android.client.util.ListenerUtil;

import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A full-screen dialog that lists the options fetched for requestId. Confirm hands the selections
 * to SpecialEstimateView.extraParams. The dialog listens on adEventBus from construction until
 * its window is detached so it can receive DriverSelectEvent.
 */
@ViewMapping(R.layout.activity_daijia_require)
public class RequireDialog<T> extends Dialog implements
        DialogInterface.OnDismissListener, AdapterView.OnItemClickListener {

    private static int sFirstCode;

    private static int sSecondCode;

    @ViewMapping(R.id.lv_choice)
    private ListView listView;

    @ViewMapping(R.id.view_container)
    private View viewContainer;

    @ViewMapping(R.id.close)
    private ImageView closeButton;

    @ViewMapping(R.id.tv_sure)
    private TextView confirmButton;

    @ViewMapping(R.id.tv_title)
    private TextView titleView;

    @ViewMapping(R.id.tv_subtitle)
    private TextView subtitleView;

    @ViewMapping(R.id.top_view)
    private View topView;

    private RequireAdapter adapter;

    private static String sTag;

    private String requestId = "";

    private String title = "";

    private String subtitle = "";
    /**
     * Earlier choices in getSelections form, keyed by item key. Entries whose value is "N" are
     * ignored by markSelected.
     */
    private HashMap<String, String> selectedDrivers = null;

    private Context context;

    public interface ChoiceListener<T1> {

        void onItemSelected(RequireDialog dialog, int code, T1 result);

        void onDismiss();

    }

    private ChoiceListener choiceListener;

    /**
     * Views are bound by ViewMapUtil.map before anything else touches them. Registering on the bus
     * here lets DriverSelectEvent reach onDriverSelected while DriverListActivity is open over the
     * dialog.
     */
    private RequireDialog(Context context) {
        super(context, R.style.style_edj_dialog);

        View view = ViewMapUtil.map(this);
        setContentView(view);

        // Unregistered when the window is detached, on dismissal or when the host goes away.
        AppGlobals.adEventBus.register(this);

        this.context = context;

        // The window fills the screen. Only viewContainer is animated inside it.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        setOnDismissListener(this);

    }

    @Override
    public void onBackPressed() {
        // Back plays the slide-out instead of dismissing at once.
        dismissWithAnimation();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (choiceListener != null) {
            choiceListener.onDismiss();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        AppGlobals.adEventBus.unregister(this);
    }

    @Override
    public void show() {
        super.show();
    }

    public static void setTag(String tag) {
        sTag = tag;
    }

    /**
     * Setters run before setupViews because the fetch reads requestId, and its callback reads
     * title, subtitle and selectedDrivers. An empty title or subtitle leaves the field as "", and
     * the fetch then shows the default text.
     */
    public static <ItemType> RequireDialog createAndShow(String title, String subtitle, String requestId, HashMap<String, String> selectedDrivers,
            ListenerUtil.ItemCallback<RequireDialog, Integer, ItemType> itemCallback,
            ListenerUtil.ResultCallback<Boolean> resultCallback) {

        RequireDialog dialog = new RequireDialog(EDJApp.getInstance().getTopActivity());
        if (selectedDrivers != null) {
            dialog.setSelectedDrivers(selectedDrivers);
        }
        if (!TextUtils.isEmpty(title)) {
            dialog.setTitle(title);
        }
        if (!TextUtils.isEmpty(subtitle)) {
            dialog.setSubtitle(subtitle);
        }
        dialog.setRequestId(requestId);
        dialog.setupViews();

        dialog.show();
        return dialog;
    }

    private void fetchDrivers() {
        AppRequests.requestDriverAsk(requestId, new ResponseListener<DriverAskResponse>() {

            @Override
            public void onSuccess(RequestHandle handle, DriverAskResponse response) {
                // Both the success path and the error path reveal the panel after 30 ms, so a
                // failed request still shows it, only without items.
                getWindow().getDecorView().postDelayed(new Runnable() {
                    public void run() {
                        viewContainer.setVisibility(View.VISIBLE);
                        showWithAnimation();
                    }
                }, 30L);

                if (response != null) {
                    if (!TextUtils.isEmpty(title)) {
                        titleView.setText(title);
                    } else {
                        titleView.setText("代驾要求");
                    }
                    if (!TextUtils.isEmpty(subtitle)) {
                        subtitleView.setText(subtitle);
                    } else {
                        subtitleView.setText("平台将根据您的代驾要求指派司机接单");
                    }
                    // A null or empty item list leaves the adapter as it was.
                    if (response.items != null && response.items.size() > 0) {
                        if (selectedDrivers != null && selectedDrivers.size() > 0) {
                            // markSelected changes the response's items in place and returns the
                            // same list.
                            List<DriverRequireItem> items = markSelected(response.items);
                            adapter.setItems(items);
                        } else {
                            adapter.setItems(response.items);
                        }
                        adapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onError(RequestHandle handle, VolleyError volleyError) {
                getWindow().getDecorView().postDelayed(new Runnable() {
                    public void run() {
                        viewContainer.setVisibility(View.VISIBLE);
                        showWithAnimation();
                    }
                }, 30L);
            }
        });
    }

    private void setupViews() {
        adapter = new RequireAdapter(context);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismissWithAnimation();
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Any earlier extraParams are cleared and dropped first. New selections are stored
                // only when the map is non-empty, which fails only when no option rows are loaded
                // and the driver is not set.
                if (SpecialEstimateView.extraParams != null) {
                    SpecialEstimateView.extraParams.clear();
                    SpecialEstimateView.extraParams = null;
                }
                HashMap<String, String> selections = adapter.getSelections();
                if (!selections.isEmpty() && selections.size() > 0) {
                    SpecialEstimateView.extraParams = selections;
                }
                // The event carries no payload. The selections travel through
                // SpecialEstimateView.extraParams, which the estimate it asks for sends.
                AppGlobals.adEventBus.post(new RefreshEstimateEvent(null));
                dismissWithAnimation();
            }
        });
        // Started last, after the adapter exists, because the callback fills it.
        fetchDrivers();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    private void showWithAnimation() {
        Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.push_bottom_in);
        anim.setDuration(250);
        viewContainer.startAnimation(anim);
    }

    /**
     * dismiss runs only when the 250 ms slide-out ends, and onDismiss then tells the listener.
     */
    private void dismissWithAnimation() {
        Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.push_bottom_out);
        anim.setDuration(250);
        anim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                dismiss();
            }
        });
        viewContainer.startAnimation(anim);
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * For each item, the first entry with a matching key and a value other than "N" marks it
     * selected, and for the driver item it copies the id. Example: {A:"Y", B:"N",
     * specifiedDriverId:"d7"} selects A and the driver item with driverId "d7". B and any
     * unmatched items keep the selected value they were fetched with.
     */
    private List<DriverRequireItem> markSelected(List<DriverRequireItem> items) {

        for (int i = 0; i < items.size(); i++) {
            for (Map.Entry<String, String> entry : selectedDrivers.entrySet()) {
                if (items.get(i).key.equals(entry.getKey()) && !"N".equals(entry.getValue())) {
                    items.get(i).selected = 1;
                    if (items.get(i).key.equals(RequireAdapter.SPECIFIED_DRIVER_KEY)) {
                        if (selectedDrivers.containsKey(RequireAdapter.SPECIFIED_DRIVER_KEY)) {
                            items.get(i).driverId = selectedDrivers.get(RequireAdapter.SPECIFIED_DRIVER_KEY);
                        }
                    }
                    break;
                }
            }
        }
        return items;
    }

    /**
     * Runs on the main thread, so the adapter changes and its redraw happen on the UI thread.
     */
    @Event(runOn = ThreadType.MAIN)
    public void onDriverSelected(DriverSelectEvent event) {
        String id = event.getData();
        adapter.selectSpecifiedDriver(id);
    }

    public void setChoiceListener(ChoiceListener choiceListener) {
        this.choiceListener = choiceListener;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public void setSelectedDrivers(HashMap<String, String> selectedDrivers) {
        this.selectedDrivers = selectedDrivers;
    }
}
