/*
 * Turns the configured lists of form items for the order-submit screen into rows of cached views,
 * and answers lookups over the configured entries held in AppState.daijiaItems. preloadViews sets
 * the shared contentWidth and passes each entry's submit and sureSubmit lists through
 * ensureRealView, which creates each supported view once and stores it in AppState.viewCache under
 * a fixed resource id. showViewItems then groups a list by level with groupViewsByLevel and hands
 * the groups to addContainerRows. addContainerRows asks getRealView for each item's view, reusing
 * the cached instance and moving it out of its old parent. Widths are computed from contentWidth,
 * so preloadViews with isCustom false should run before any view is created; until then
 * contentWidth is 0 and every width derived from it is 0.
 */
package cn.obbetor.android.client.util;

import cn.obbetor.android.client.util.ScreenUtil3;

import cn.obbetor.android.client.util.DensityUtil;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

import cn.obbetor.android.client.R;
import cn.obbetor.android.client.common.log.Logger;
import cn.obbetor.android.client.config2.AppState;
import cn.obbetor.android.client.data.config.model.ConfigItem;
import cn.obbetor.android.client.model.beans.homeViews.UiView;
import cn.obbetor.android.client.model.beans.homeViews.ViewContainer;
import cn.obbetor.android.client.model.beans.homeViews.ViewItem;
import cn.obbetor.android.client.module.order.data.SubmitOrderConfig;
import cn.obbetor.android.client.module.order.ui.specialorder.SpecialEstimateView;
import cn.obbetor.android.client.module.order.ui.submit.BtnSubmitView;
import cn.obbetor.android.client.module.order.ui.submit.CancelRoleView;
import cn.obbetor.android.client.module.order.ui.submit.DaijiaRequireView;
import cn.obbetor.android.client.module.order.ui.submit.EndAddressView;
import cn.obbetor.android.client.module.order.ui.submit.InputFriendPhoneView;
import cn.obbetor.android.client.module.order.ui.submit.PaymentView;
import cn.obbetor.android.client.module.order.ui.submit.PlaceHolderView;
import cn.obbetor.android.client.module.order.ui.submit.RemarkView;
import cn.obbetor.android.client.module.order.ui.submit.SelectContactView;
import cn.obbetor.android.client.module.order.ui.submit.SelectDriverNumView;
import cn.obbetor.android.client.module.order.ui.submit.SelectDriverView;
import cn.obbetor.android.client.module.order.ui.submit.SelectDriverView952;
import cn.obbetor.android.client.module.order.ui.submit.StartAddressView;
import cn.obbetor.android.client.module.order.ui.submit.SubmitOrderCouponView;
import cn.obbetor.android.client.module.order.ui.submit.SubmitOrderTopView;
import cn.obbetor.android.client.module.order.ui.submit.TipView;
import cn.obbetor.android.client.router.PageRoute;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Every member is static, and views are held in the shared AppState.viewCache, so there is a
 * single view instance per resource id and that view can sit in only one parent at a time.
 */
public class PlaceViewLayoutHelper {
    /**
     * Size of the pool of preallocated groups in groupViewsByLevel: a list may change level at
     * most nine times (ten runs), because a tenth change moves j to index 10 and get(j) throws
     * IndexOutOfBoundsException.
     */
    private static final int MAX_CONTAINERS = 10;                                 // 最多支持的行数
    /**
     * Type strings compared with ViewItem.type in the switches of ensureRealView and getRealView;
     * each one maps to one view class and one fixed cache id.
     */
    private static final String START_PLACE_KEY = "start_place";
    /**
     * The only public key, so outside code can pass it to findViewItemByType to fetch the
     * end-address item.
     */
    public static final String END_PLACE_KEY = "end_place";
    private static final String DRIVER_NUM_KEY = "driver_num";
    private static final String SELECT_COUPONS_KEY = "select_coupons";
    private static final String BTN_SUBMIT_KEY = "btn_submit";
    private static final String ESTIMATE_PRICE_KEY = "estimate_price";
    private static final String PAYMENT_KEY = "payment";
    private static final String SELECT_CONTACTS_KEY = "select_contacts";
    private static final String APPOINTMENT_TIME_KEY = "appointment_time";
    private static final String IMG_KEY = "img";
    private static final String REMARK_KEY = "remark";
    private static final String BTN_TEXT_KEY = "btn_text";
    /**
     * Only getRealView handles this type, creating an ImageView; ensureRealView does nothing for
     * it, so it is never preloaded.
     */
    private static final String OTHER_CALL_KEY = "other_call";
    private static final String TIP_VIEW_KEY = "tip_view";
    /**
     * Both switches create and cache a view for this type, but getRealView returns null for it, so
     * addContainerRows never places it in a row.
     */
    private static final String DRIVER_NUM_952_KEY = "driver_num_952";
    private static final String INPUT_FRIEND_PHONE_KEY = "input_friend_phone";
    private static final String SELECT_DRIVER_NUM_KEY = "select_driver_num";
    private static final String DAIJIA_REQUIRE_KEY = "daijia_require";

    /**
     * Usable width in pixels for all sizing below: screen width minus 16dp. It is set only by
     * preloadViews when isCustom is false and otherwise keeps the value from the last such call.
     * Item widths are contentWidth * widthScaling / 100, so widthScaling acts as a percentage.
     */
    private static int contentWidth;

    /**
     * 将list view根据level分成多组.
     */
    private static List<ViewContainer> groupViewsByLevel(List<ViewItem> list) {
        // Null or empty input yields null rather than an empty list; showViewItems checks for
        // both.
        if (list == null || list.size() == 0) {
            return null;
        }
        List<ViewContainer> viewContainerList = new ArrayList<ViewContainer>();
        // Grouping follows runs of equal level in list order. For example, levels 1,1,2,1 give
        // three groups [a,b], [c], [d], because a level that comes back later starts a new group
        // instead of joining the earlier one.
        int level = list.get(0).level;
        List<ViewContainer> viewContainerTempList = new ArrayList<ViewContainer>();
        // Preallocate the candidate groups, each with its own empty list; only the groups that j
        // reaches are ever returned.
        for (int i = 0; i < MAX_CONTAINERS; i++) {
            ViewContainer viewContainer = new ViewContainer();
            viewContainer.viewList = new ArrayList<ViewItem>();
            viewContainerTempList.add(viewContainer);
        }
        // j is the index of the group being filled; it advances only when an item's level differs
        // from the previous item's.
        for (int i = 0, j = 0; i < list.size(); i++) {
            if (level == list.get(i).level) {
                viewContainerTempList.get(j).viewList.add(list.get(i));
            } else {
                // Close the current group before moving on to the next preallocated one.
                viewContainerList.add(viewContainerTempList.get(j));
                j++;
                level = list.get(i).level;
                viewContainerTempList.get(j).viewList.add(list.get(i));
            }
            // The last item closes whatever group is open, so a one-item list returns one group
            // holding that item.
            if (i == list.size() - 1) {
                viewContainerList.add(viewContainerTempList.get(j));
            }
        }
        // The result holds the reached groups in order; untouched preallocated groups are dropped.
        return viewContainerList;
    }

    /**
     * Searches exactly two levels: the direct children of layout that are ViewGroups, and their
     * direct children. Views nested deeper, or placed directly in layout, are not seen. Returns
     * true only when both the start and end place ids are found, whether in the same row or in
     * different rows.
     */
    public static boolean hasStartAndEndPlaces(LinearLayout layout) {
        boolean result = false;
        // Collects the matched ids. Duplicates collapse, so two start views and no end view still
        // give false.
        HashSet<Integer> vhs = new HashSet<Integer>();
        int rowIndex = 0;
        while (rowIndex < layout.getChildCount()) {
            View view = layout.getChildAt(rowIndex);
            if (view instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) view;
                int columnIndex = 0;
                if (viewGroup.getChildCount() > 0) {
                    while (columnIndex < viewGroup.getChildCount()) {
                        View child = viewGroup.getChildAt(columnIndex);
                        if (child != null) {
                            if (child.getId() == R.id.start_place
                                || child.getId() == R.id.end_place) {
                                vhs.add(child.getId());
                            }
                        }
                        ++columnIndex;
                    }
                }
            }
            ++rowIndex;
        }
        if (vhs.contains(R.id.start_place) && vhs.contains(R.id.end_place)) {
            result = true;
        }
        return result;
    }

    /**
     * 获取选定类型的实体项
     */
    public static ViewItem findViewItemByType(String viewType) {
        // Looks only at the submit list of the common-order entry and returns the first item whose
        // type equals viewType. Returns null when that list is missing, empty or has no match.
        // Each item's type must be non-null, since equals is called on it.
        List<ViewItem> submits = getHomeSubmitItems();
        if (submits != null && submits.size() > 0) {
            for (ViewItem item : submits) {
                if (item.type.equals(viewType)) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * 为每组view添加子view
     */
    private static void addContainerRows(Context context, LinearLayout layout, List<ViewContainer> list, boolean needTake) {
        // Each group becomes one horizontal row that spans the parent's width, so items that share
        // a level sit side by side.
        for (int i = 0; i < list.size(); i++) {
            ViewContainer viewContainer = list.get(i);
            LinearLayout child = new LinearLayout(context);
            child.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            child.setOrientation(LinearLayout.HORIZONTAL);
            for (int j = 0; j < viewContainer.viewList.size(); j++) {
                // needTake is passed through as fromList, so re-laying out also refreshes widths,
                // hints and text from this item.
                View realView = PlaceViewLayoutHelper.getRealView(context, viewContainer.viewList.get(j), needTake);
                Logger.create("getRealView").debug("--realView--" + realView);
                // Types that have no view here (driver_num_952 and any unknown type) come back
                // null and are skipped, leaving the row shorter.
                if (realView != null) {
                    // A cached view may still be attached to an older row. removeAllViews empties
                    // that whole parent, not only this view, so its other children are detached
                    // too. If the parent is the row being built, as when one type appears twice in
                    // a group, the row's earlier views are dropped before this one is re-added.
                    if (needTake) {
                        ViewParent tempParent = realView.getParent();
                        if (tempParent instanceof ViewGroup) {
                            ((ViewGroup) tempParent).removeAllViews();
                        }
                    }
                    // A view is added only when it is detached. With needTake false, a view still
                    // held by another parent is left out of this row, because a view can have only
                    // one parent.
                    if (realView.getParent() == null) {
                        child.addView(realView);
                    }
                }
            }
            // Inserting at index i puts the rows at the top of layout in group order, ahead of any
            // children layout already has.
            layout.addView(child, i);
        }
    }

    public static List<ViewItem> getHomeSubmitItems() {
        // Scans every configured entry and keeps the submit list of the last entry whose url
        // parses to the common-order page id and whose uiView is set. Returns null when
        // daijiaItems is null or empty or when no entry qualifies; the kept list can itself be
        // null.
        List<ConfigItem> items = AppState.daijiaItems;
        List<ViewItem> viewList = null;
        if (items != null && items.size() > 0) {
            for (ConfigItem item : items) {
                // Compares the page id parsed from the url, not the whole url, so two different
                // urls for the same page both match.
                if (PageRoute.parseIdFromUrl(item.url) == PageRoute.HomeCommonOrder.getCode()) {
                    if (item.uiView != null) {
                        viewList = item.uiView.submit;
                    }
                }
            }
        }
        return viewList;
    }

    /**
     * Uses the same two-level scan as hasStartAndEndPlaces, but returns true at the first child
     * with the incr_view id, and false if none is found.
     */
    public static boolean hasIncrView(LinearLayout scrollLinearLayout) {
        boolean result = false;
        int rowIndex = 0;
        while (rowIndex < scrollLinearLayout.getChildCount()) {
            View view = scrollLinearLayout.getChildAt(rowIndex);
            if (view instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) view;
                int columnIndex = 0;
                if (viewGroup.getChildCount() > 0) {
                    while (columnIndex < viewGroup.getChildCount()) {
                        View child = viewGroup.getChildAt(columnIndex);
                        if (child != null) {
                            if (child.getId() == R.id.incr_view) {
                                return true;
                            }
                        }
                        ++columnIndex;
                    }
                }
            }
            ++rowIndex;
        }
        return false;
    }

    /**
     * 预先创建并缓存各配置项中用到的view
     */
    public static void preloadViews(Context context, List<ConfigItem> configItems, boolean isCustom) {
        // contentWidth is recomputed only on the non-custom path. For example, a 1080 px wide
        // screen at density 3 gives 1080 - 48 = 1032. With isCustom true, contentWidth keeps the
        // value from the last non-custom call, or 0 if there was none.
        if (!isCustom) {
            contentWidth = ScreenUtil3.getScreenWidth() - DensityUtil.dp2px(context, 16.0F);
        }
        // configItems must be non-null; entries without a uiView are skipped.
        for (ConfigItem item : configItems) {
            if (item.uiView == null) {
                continue;
            }
            // Both the submit and sureSubmit lists are preloaded, so a view used only on the
            // confirm step already exists in the cache before it is first shown.
            List<ViewItem> viewList = item.uiView.submit;
            if (viewList != null && viewList.size() > 0) {
                for (ViewItem viewItem : viewList) {
                    ensureRealView(context, viewItem);
                }
            }

            List<ViewItem> homeSureSubmitItems = item.uiView.sureSubmit;

            if (homeSureSubmitItems != null && homeSureSubmitItems.size() > 0) {
                for (ViewItem viewItem : homeSureSubmitItems) {
                    ensureRealView(context, viewItem);
                }
            }
        }
    }

    /**
     * Creates an item's view only if it is absent. It looks up the fixed id for data.type in
     * AppState.viewCache and, only on a miss, builds the view, gives it that id and caches it. An
     * existing view is never resized or changed here, so the first item of a type decides the
     * initial size. data.type must be non-null, since a switch on a null String throws
     * NullPointerException; unknown types do nothing.
     */
    private static void ensureRealView(Context context, ViewItem data) {
        Logger.create("putRealView").debug("putRealView--" + data.type);
        switch (data.type) {
            case START_PLACE_KEY:
                // Unlike getRealView, no layout params are set here, so a start view first created
                // by preload never receives the weighted params that getRealView gives a start
                // view it creates.
                StartAddressView startAddressView = (StartAddressView) AppState.viewCache
                        .get(R.id.start_place);
                if (startAddressView == null) {
                    startAddressView = new StartAddressView(context);
                    startAddressView.setId(R.id.start_place);
                    AppState.viewCache.put(R.id.start_place, startAddressView);
                }
                break;
            case END_PLACE_KEY:
                EndAddressView endAddressView = (EndAddressView) AppState.viewCache
                        .get(R.id.end_place);
                if (endAddressView == null) {
                    endAddressView = new EndAddressView(context);
                    endAddressView.setId(R.id.end_place);
                    AppState.viewCache.put(R.id.end_place, endAddressView);
                }
                break;
            case DRIVER_NUM_KEY:
                SelectDriverView selectDriverView = (SelectDriverView) AppState.viewCache
                        .get(R.id.tv_driver_number);
                if (selectDriverView == null) {
                    selectDriverView = new SelectDriverView(context);
                    selectDriverView.setId(R.id.tv_driver_number);
                    // Worked width: with contentWidth 1032 and widthScaling 33, 1032 * 33 / 100 =
                    // 340 px after integer truncation. Multiplying before dividing keeps this
                    // precision, whereas 33 / 100 alone would be 0.
                    selectDriverView.setLayoutParams(new LayoutParams(contentWidth * data.widthScaling / 100, DensityUtil.dp2px(context, 50.0F)));
                    AppState.viewCache.put(R.id.tv_driver_number, selectDriverView);
                }
                break;
            case SELECT_COUPONS_KEY:
                SubmitOrderCouponView submitOrderCouponView = (SubmitOrderCouponView) AppState.viewCache
                        .get(R.id.coupon_view);
                if (submitOrderCouponView == null) {
                    submitOrderCouponView = new SubmitOrderCouponView(context, null);
                    submitOrderCouponView.setId(R.id.coupon_view);
                    submitOrderCouponView.setLayoutParams(new LayoutParams(contentWidth * data.widthScaling / 100, DensityUtil.dp2px(context, 50.0F)));
                    AppState.viewCache.put(R.id.coupon_view, submitOrderCouponView);
                }
                break;
            case BTN_SUBMIT_KEY:
                BtnSubmitView btnSubmitView = (BtnSubmitView) AppState.viewCache
                        .get(R.id.btn_submit);
                if (btnSubmitView == null) {
                    btnSubmitView = new BtnSubmitView(context);
                    btnSubmitView.setId(R.id.btn_submit);
                    AppState.viewCache.put(R.id.btn_submit, btnSubmitView);
                }
                break;
            case ESTIMATE_PRICE_KEY:
                // The estimate view gets no layout params here or in getRealView, so when it is
                // added to a row, LinearLayout gives it default wrap-content params.
                if ((SpecialEstimateView) AppState.viewCache.get(R.id.estimate_price_view) == null) {
                    SpecialEstimateView view = new SpecialEstimateView(context, null);
                    view.setId(R.id.estimate_price_view);

                    AppState.viewCache.put(R.id.estimate_price_view, view);
                }
                break;
            case PAYMENT_KEY:
                PaymentView paymentView = (PaymentView) AppState.viewCache.get(R.id.payment);
                if (paymentView == null) {
                    paymentView = new PaymentView(context);
                    paymentView.setId(R.id.payment);
                    paymentView.setLayoutParams(new LayoutParams(contentWidth * data.widthScaling / 100, DensityUtil.dp2px(context, 50.0F)));
                    AppState.viewCache.put(R.id.payment, paymentView);
                }
                break;
            case INPUT_FRIEND_PHONE_KEY:
                InputFriendPhoneView phoneView = (InputFriendPhoneView) AppState.viewCache
                        .get(R.id.input_friend_phone);
                if (phoneView == null) {
                    phoneView = new InputFriendPhoneView(context);
                    phoneView.setId(R.id.input_friend_phone);
                    phoneView.setLayoutParams(new LayoutParams(contentWidth * data.widthScaling / 100, DensityUtil.dp2px(context, 50.0F)));
                    AppState.viewCache.put(R.id.input_friend_phone, phoneView);
                }
                break;
            case SELECT_DRIVER_NUM_KEY:
                SelectDriverNumView driverNumView = (SelectDriverNumView) AppState.viewCache.get(R.id.select_driver_num);
                if (driverNumView == null) {
                    driverNumView = new SelectDriverNumView(context);
                    driverNumView.setId(R.id.select_driver_num);
                    driverNumView.setLayoutParams(new LayoutParams(contentWidth * data.widthScaling / 100, DensityUtil.dp2px(context, 50.0F)));
                    AppState.viewCache.put(R.id.select_driver_num, driverNumView);
                }
                break;
            case DAIJIA_REQUIRE_KEY:
                DaijiaRequireView daijiaRequireView = (DaijiaRequireView) AppState.viewCache.get(R.id.daijia_require);
                if (daijiaRequireView == null) {
                    daijiaRequireView = new DaijiaRequireView(context);
                    daijiaRequireView.setId(R.id.daijia_require);
                    // This view is 60dp tall instead of 50dp, the same as in getRealView.
                    daijiaRequireView.setLayoutParams(new LayoutParams(contentWidth * data.widthScaling / 100, DensityUtil.dp2px(context, 60.0F)));
                    AppState.viewCache.put(R.id.daijia_require, daijiaRequireView);
                }
                break;
            case SELECT_CONTACTS_KEY:
                SelectContactView selectContactView = (SelectContactView) AppState.viewCache.get(R.id.select_contacts);
                if (selectContactView == null) {
                    selectContactView = new SelectContactView(context);
                    selectContactView.setId(R.id.select_contacts);
                    selectContactView.setLayoutParams(new LayoutParams(contentWidth * data.widthScaling / 100, DensityUtil.dp2px(context, 50.0F)));
                    AppState.viewCache.put(R.id.select_contacts, selectContactView);
                }
                break;
            // No view is preloaded for this type; getRealView creates its ImageView on first use.
            case OTHER_CALL_KEY:
                break;
            case TIP_VIEW_KEY:
                TipView tipView = (TipView) AppState.viewCache.get(R.id.tip_view);
                if (tipView == null) {
                    tipView = new TipView(context);
                    tipView.setId(R.id.tip_view);
                    // Height wraps the content here, unlike the fixed 50dp height of the other
                    // form rows.
                    LayoutParams params = new LayoutParams(contentWidth * data.widthScaling / 100, LayoutParams.WRAP_CONTENT);
                    tipView.setLayoutParams(params);
                    AppState.viewCache.put(R.id.tip_view, tipView);
                }
                break;
            case APPOINTMENT_TIME_KEY:
                SubmitOrderTopView topView = (SubmitOrderTopView) AppState.viewCache.get(R.id.submit_order_top_view);
                if (topView == null) {
                    topView = new SubmitOrderTopView(context, null);
                    topView.setId(R.id.submit_order_top_view);
                    topView.setLayoutParams(new LayoutParams(contentWidth * data.widthScaling / 100, DensityUtil.dp2px(context, 50.0F)));
                    AppState.viewCache.put(R.id.submit_order_top_view, topView);
                }
                break;
            case IMG_KEY:
                PlaceHolderView verifyView = (PlaceHolderView) AppState.viewCache
                        .get(R.id.root_verify_view);
                if (verifyView == null) {
                    verifyView = new PlaceHolderView(context, null);
                    verifyView.setId(R.id.root_verify_view);
                    AppState.viewCache.put(R.id.root_verify_view, verifyView);
                }
                break;
            case REMARK_KEY:
                RemarkView remarkView = (RemarkView) AppState.viewCache.get(R.id.root_remark_view);
                if (remarkView == null) {
                    remarkView = new RemarkView(context, null);
                    remarkView.setId(R.id.root_remark_view);
                    AppState.viewCache.put(R.id.root_remark_view, remarkView);
                }
                break;
            case BTN_TEXT_KEY:
                CancelRoleView viewCancelRole = (CancelRoleView) AppState.viewCache.get(R.id.view_cancel_role);
                if (viewCancelRole == null) {
                    viewCancelRole = new CancelRoleView(context);
                    viewCancelRole.setId(R.id.view_cancel_role);
                    LayoutParams params = new LayoutParams(contentWidth * data.widthScaling / 100, DensityUtil.dp2px(context, 50.0F));
                    viewCancelRole.setLayoutParams(params);
                    AppState.viewCache.put(R.id.view_cancel_role, viewCancelRole);
                }
                break;
            case DRIVER_NUM_952_KEY:
                SelectDriverView952 selectDriverView952 = (SelectDriverView952) AppState.viewCache
                        .get(R.id.driver_num_952);
                if (selectDriverView952 == null) {
                    selectDriverView952 = new SelectDriverView952(context);
                    selectDriverView952.setId(R.id.driver_num_952);
                    AppState.viewCache.put(R.id.driver_num_952, selectDriverView952);
                    // This inner break only leaves the switch early; the result is the same as
                    // reaching the outer break.
                    break;
                }
                break;
        }
    }

    /**
     * Returns the cached view for data.type, creating and caching it on a miss the same way
     * ensureRealView does. When fromList is true, some types also reapply this item's width or
     * hint to an existing view, so a cached view picks up the current configuration. The submit
     * button's text is set on every call. Returns null for driver_num_952 and for any type not
     * listed.
     */
    private static View getRealView(Context context, ViewItem data, boolean fromList) {
        Logger.create("getRealView").debug("--data.type--" + data.type + "--nodetype-" + data.nodeType);
        View view = null;
        switch (data.type) {
            case START_PLACE_KEY:
                StartAddressView startAddressView = (StartAddressView) AppState.viewCache
                        .get(R.id.start_place);
                if (startAddressView == null) {
                    startAddressView = new StartAddressView(context);
                    startAddressView.setId(R.id.start_place);
                    // Weight 1 lets the start view take the leftover space in its row. This runs
                    // only when the view is first created here, not when preload created it.
                    startAddressView.setLayoutParams(new LayoutParams(contentWidth * data.widthScaling / 100, DensityUtil.dp2px(context, 50.0F), 1.0F));
                    AppState.viewCache.put(R.id.start_place, startAddressView);
                }
                view = startAddressView;
                break;
            case END_PLACE_KEY:
                EndAddressView endAddressView = (EndAddressView) AppState.viewCache
                        .get(R.id.end_place);
                if (endAddressView == null) {
                    endAddressView = new EndAddressView(context);
                    endAddressView.setId(R.id.end_place);
                    AppState.viewCache.put(R.id.end_place, endAddressView);
                }
                view = endAddressView;
                // The hint is refreshed only on the list path; other callers keep whatever hint
                // was set earlier.
                if (fromList) {
                    endAddressView.setHint(data.hint);
                }
                break;
            case DRIVER_NUM_KEY:
                SelectDriverView selectDriverView = (SelectDriverView) AppState.viewCache
                        .get(R.id.tv_driver_number);
                if (selectDriverView == null) {
                    selectDriverView = new SelectDriverView(context);
                    selectDriverView.setId(R.id.tv_driver_number);
                    selectDriverView.setLayoutParams(new LayoutParams(contentWidth * data.widthScaling / 100, DensityUtil.dp2px(context, 50.0F)));
                    AppState.viewCache.put(R.id.tv_driver_number, selectDriverView);
                }
                view = selectDriverView;
                // The size is reapplied on every list layout because the cached view may have been
                // sized by an earlier item with a different widthScaling.
                if (fromList) {
                    selectDriverView.setLayoutParams(new LayoutParams(contentWidth * data.widthScaling / 100, DensityUtil.dp2px(context, 50.0F)));
                }
                break;
            case SELECT_COUPONS_KEY:
                SubmitOrderCouponView submitOrderCouponView = (SubmitOrderCouponView) AppState.viewCache
                        .get(R.id.coupon_view);
                if (submitOrderCouponView == null) {
                    submitOrderCouponView = new SubmitOrderCouponView(context, null);
                    submitOrderCouponView.setId(R.id.coupon_view);
                    submitOrderCouponView.setLayoutParams(new LayoutParams(contentWidth * data.widthScaling / 100, DensityUtil.dp2px(context, 50.0F)));
                    AppState.viewCache.put(R.id.coupon_view, submitOrderCouponView);
                }
                view = submitOrderCouponView;
                if (fromList) {
                    submitOrderCouponView.setLayoutParams(new LayoutParams(contentWidth * data.widthScaling / 100, DensityUtil.dp2px(context, 50.0F)));
                }
                break;
            case BTN_SUBMIT_KEY:
                BtnSubmitView btnSubmitView = (BtnSubmitView) AppState.viewCache
                        .get(R.id.btn_submit);
                if (btnSubmitView == null) {
                    btnSubmitView = new BtnSubmitView(context);
                    btnSubmitView.setId(R.id.btn_submit);
                    AppState.viewCache.put(R.id.btn_submit, btnSubmitView);
                }
                view = btnSubmitView;
                // The text is applied on every call, not only on creation, so the button always
                // shows this item's text.
                btnSubmitView.setSubmitText(data.text);
                break;
            case ESTIMATE_PRICE_KEY:
                // The assignment sits inside the condition: on a hit, view already holds the
                // cached instance; on a miss, it is replaced by the new view before caching.
                if ((view = (SpecialEstimateView) AppState.viewCache.get(R.id.estimate_price_view)) == null) {
                    SpecialEstimateView specialEstimateView = new SpecialEstimateView(context, null);
                    view = specialEstimateView;
                    specialEstimateView.setId(R.id.estimate_price_view);

                    AppState.viewCache.put(R.id.estimate_price_view, view);
                }
                break;
            case PAYMENT_KEY:
                PaymentView paymentView = (PaymentView) AppState.viewCache.get(R.id.payment);
                if (paymentView == null) {
                    paymentView = new PaymentView(context);
                    paymentView.setId(R.id.payment);
                    paymentView.setLayoutParams(new LayoutParams(contentWidth * data.widthScaling / 100, DensityUtil.dp2px(context, 50.0F)));
                    AppState.viewCache.put(R.id.payment, paymentView);
                }
                view = paymentView;
                if (fromList) {
                    paymentView.setLayoutParams(new LayoutParams(contentWidth * data.widthScaling / 100, DensityUtil.dp2px(context, 50.0F)));
                }
                break;
            case INPUT_FRIEND_PHONE_KEY:
                InputFriendPhoneView phoneView = (InputFriendPhoneView) AppState.viewCache
                        .get(R.id.input_friend_phone);
                if (phoneView == null) {
                    phoneView = new InputFriendPhoneView(context);
                    phoneView.setId(R.id.input_friend_phone);
                    phoneView.setLayoutParams(new LayoutParams(contentWidth * data.widthScaling / 100, DensityUtil.dp2px(context, 50.0F)));
                    AppState.viewCache.put(R.id.input_friend_phone, phoneView);
                }
                view = phoneView;
                break;
            case SELECT_DRIVER_NUM_KEY:
                SelectDriverNumView driverNumView = (SelectDriverNumView) AppState.viewCache
                        .get(R.id.select_driver_num);
                if (driverNumView == null) {
                    driverNumView = new SelectDriverNumView(context);
                    driverNumView.setId(R.id.select_driver_num);
                    driverNumView.setLayoutParams(new LayoutParams(contentWidth * data.widthScaling / 100, DensityUtil.dp2px(context, 50.0F)));
                    AppState.viewCache.put(R.id.select_driver_num, driverNumView);
                }
                view = driverNumView;
                break;
            case DAIJIA_REQUIRE_KEY:
                DaijiaRequireView daijiaRequireView = (DaijiaRequireView) AppState.viewCache
                        .get(R.id.daijia_require);
                if (daijiaRequireView == null) {
                    daijiaRequireView = new DaijiaRequireView(context);
                    daijiaRequireView.setId(R.id.daijia_require);
                    daijiaRequireView.setLayoutParams(new LayoutParams(contentWidth * data.widthScaling / 100, DensityUtil.dp2px(context, 60.0F)));
                    AppState.viewCache.put(R.id.daijia_require, daijiaRequireView);
                }
                view = daijiaRequireView;
                break;

            case SELECT_CONTACTS_KEY:
                SelectContactView selectContactView = (SelectContactView) AppState.viewCache
                        .get(R.id.select_contacts);
                if (selectContactView == null) {
                    selectContactView = new SelectContactView(context);
                    selectContactView.setId(R.id.select_contacts);
                    selectContactView.setLayoutParams(new LayoutParams(contentWidth * data.widthScaling / 100, DensityUtil.dp2px(context, 50.0F)));
                    AppState.viewCache.put(R.id.select_contacts, selectContactView);
                }
                view = selectContactView;
                if (fromList) {
                    selectContactView.setLayoutParams(new LayoutParams(contentWidth * data.widthScaling / 100, DensityUtil.dp2px(context, 50.0F)));
                }
                break;

            case OTHER_CALL_KEY:
                // Only this method creates the other_call view: a wrap-content ImageView showing a
                // fixed drawable, with no listener set here.
                ImageView mImageView = (ImageView) AppState.viewCache.get(R.id.other_call);
                if (mImageView == null) {
                    mImageView = new ImageView(context);
                    mImageView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
                            LayoutParams.WRAP_CONTENT));
                    mImageView.setId(R.id.other_call);
                    mImageView.setImageResource(R.drawable.daijiao);
                    AppState.viewCache.put(R.id.other_call, mImageView);
                }
                view = mImageView;
                break;
            case TIP_VIEW_KEY:
                TipView tipView = (TipView) AppState.viewCache.get(R.id.tip_view);
                if (tipView == null) {
                    tipView = new TipView(context);
                    tipView.setId(R.id.tip_view);
                    LayoutParams params = new LayoutParams(contentWidth * data.widthScaling / 100, LayoutParams.WRAP_CONTENT);
                    tipView.setLayoutParams(params);
                    AppState.viewCache.put(R.id.tip_view, tipView);
                }
                view = tipView;
                if (fromList) {
                    tipView.setLayoutParams(new LayoutParams(contentWidth * data.widthScaling / 100, LayoutParams.WRAP_CONTENT));
                }
                break;
            case APPOINTMENT_TIME_KEY:
                // Same pattern as the estimate view: no layout params are set on creation, so a
                // row's default params apply when the view is added.
                if ((view = (SubmitOrderTopView) AppState.viewCache.get(R.id.submit_order_top_view)) == null) {
                    SubmitOrderTopView topView = new SubmitOrderTopView(context, null);
                    view = topView;
                    topView.setId(R.id.submit_order_top_view);

                    AppState.viewCache.put(R.id.submit_order_top_view, view);
                }
                break;
            case IMG_KEY:
                if ((view = (PlaceHolderView) AppState.viewCache.get(R.id.root_verify_view)) == null) {
                    PlaceHolderView verifyView = new PlaceHolderView(context, null);
                    view = verifyView;
                    verifyView.setId(R.id.root_verify_view);
                    AppState.viewCache.put(R.id.root_verify_view, view);
                }
                break;
            case REMARK_KEY:
                if ((view = (RemarkView) AppState.viewCache.get(R.id.root_remark_view)) == null) {
                    RemarkView remarkView = new RemarkView(context, null);
                    view = remarkView;
                    remarkView.setId(R.id.root_remark_view);
                    AppState.viewCache.put(R.id.root_remark_view, view);
                }
                break;
            case BTN_TEXT_KEY:
                CancelRoleView viewCancelRole = (CancelRoleView) AppState.viewCache.get(R.id.view_cancel_role);
                if (viewCancelRole == null) {
                    viewCancelRole = new CancelRoleView(context);
                    viewCancelRole.setId(R.id.view_cancel_role);
                    LayoutParams params = new LayoutParams(contentWidth * data.widthScaling / 100, DensityUtil.dp2px(context, 50.0F));
                    viewCancelRole.setLayoutParams(params);
                    AppState.viewCache.put(R.id.view_cancel_role, viewCancelRole);
                }
                view = viewCancelRole;
                break;
            case DRIVER_NUM_952_KEY:
                // 只创建并缓存，不返回给调用方
                SelectDriverView952 selectDriverView952 = (SelectDriverView952) AppState.viewCache
                        .get(R.id.driver_num_952);
                if (selectDriverView952 == null) {
                    selectDriverView952 = new SelectDriverView952(context);
                    selectDriverView952.setId(R.id.driver_num_952);
                    AppState.viewCache.put(R.id.driver_num_952, selectDriverView952);
                }
                break;
        }
        // The result is null when the type has no case or is driver_num_952; addContainerRows
        // skips such items.
        return view;
    }

    /**
     * 根据actionUrl获取对应的UiView
     */
    public static UiView findUiViewByAction(SubmitOrderConfig.SubmitOrderConfigItem submitOrderConfigItem) {
        // Matches the whole url against actionUrl and returns the uiView of the first matching
        // entry, which may itself be null. Unlike findHomeEntryByUrl, the first match wins. Each
        // entry's url must be non-null, since equals is called on it.
        List<ConfigItem> items = AppState.daijiaItems;
        if (items != null && items.size() > 0) {
            for (ConfigItem item : items) {
                if (item.url.equals(submitOrderConfigItem.actionUrl)) {
                    return item.uiView;
                }
            }
        }
        return null;
    }

    public static List<ViewItem> getHomeSureSubmitItems() {
        // Same selection as getHomeSubmitItems but returns sureSubmit: the last common-order entry
        // that has a uiView decides the list.
        List<ConfigItem> items = AppState.daijiaItems;
        List<ViewItem> viewList = null;
        if (items != null && items.size() > 0) {
            for (ConfigItem item : items) {
                if (PageRoute.parseIdFromUrl(item.url) == PageRoute.HomeCommonOrder.getCode()) {
                    if (item.uiView != null) {
                        viewList = item.uiView.sureSubmit;
                    }
                }
            }
        }
        return viewList;
    }

    /**
     * 根据url获取对应的配置项（取最后一个匹配项）
     */
    public static ConfigItem findHomeEntryByUrl(String url) {
        // url must be non-null because equals is called on it; entries with a null url simply do
        // not match.
        List<ConfigItem> items = AppState.daijiaItems;
        ConfigItem retVal = null;
        if (items != null && items.size() > 0) {
            for (ConfigItem item : items) {
                if (url.equals(item.url)) {
                    retVal = item;
                }
            }
        }
        return retVal;
    }

    /**
     * Swaps which container is shown: linearLayout is hidden and emptied, while viewItemList is
     * emptied, shown and filled with one row per level group. Clearing viewItemList first means
     * the rows inserted at indexes 0, 1 and so on become its only children. needTake is true, so
     * cached views are pulled out of any parent they still have, and their widths, hints and texts
     * are refreshed from viewItems.
     */
    public static void showViewItems(Context context, LinearLayout linearLayout, LinearLayout viewItemList, List<ViewItem> viewItems) {
        linearLayout.setVisibility(View.GONE);
        linearLayout.removeAllViews();
        viewItemList.removeAllViews();
        viewItemList.setVisibility(View.VISIBLE);
        // Null or empty viewItems leaves viewItemList visible but empty.
        if (viewItems != null && viewItems.size() > 0) {
            List<ViewContainer> viewContainers = PlaceViewLayoutHelper.groupViewsByLevel(viewItems);
            if (viewContainers != null && viewContainers.size() > 0) {
                PlaceViewLayoutHelper.addContainerRows(context, viewItemList, viewContainers, true);
            }
        }
    }
}
