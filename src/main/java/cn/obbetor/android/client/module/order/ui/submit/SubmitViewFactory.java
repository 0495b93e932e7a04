/*
 * Builds fixed UiView layouts keyed by a page id. forType parses the id into a PageRoute, and only
 * HomeCommonOrder produces a view; an empty id and every other route give null. The home layout
 * puts the start and end place items in submit. It puts the estimate price, contacts, payment and
 * submit button items in sureSubmit. Each item carries a type string, a level, a width scaling
 * and, for some, a sort value.
 */
package cn.obbetor.android.client.module.order.ui.submit;

import android.text.TextUtils;

import cn.obbetor.android.client.router.PageRoute;
import cn.obbetor.android.client.model.beans.homeViews.UiView;
import cn.obbetor.android.client.model.beans.homeViews.ViewItem;

import java.util.ArrayList;

public class SubmitViewFactory {

    public static UiView forType(String pageId) {
        // An empty or null id returns null before any parsing.
        if (TextUtils.isEmpty(pageId)) {
            return null;
        }
        UiView result = null;
        // The id is taken out of the string by PageRoute.parseIdFromUrl and then mapped to a
        // route.
        PageRoute pageRoute = PageRoute.fromCode(PageRoute.parseIdFromUrl(pageId));

        switch (pageRoute) {
            case HomeCommonOrder:
                result = buildHomeCommonView();
                break;
            default:
                break;
        }
        return result;
    }

    private static UiView buildHomeCommonView() {
        UiView result = new UiView();
        result.submit = new ArrayList<ViewItem>();
        result.sureSubmit = new ArrayList<ViewItem>();

        // Insertion order sets list order: start then end in submit, and price, contacts, payment
        // and button in sureSubmit.
        result.submit.add(createStartPlaceItem());
        result.submit.add(createEndPlaceItem());
        result.sureSubmit.add(createEstimatePriceItem());
        result.sureSubmit.add(createSelectContactsItem());
        result.sureSubmit.add(createPaymentItem());
        result.sureSubmit.add(createSubmitButtonItem());
        return result;
    }

    private static ViewItem createSelectContactsItem() {
        ViewItem result = new ViewItem();
        result.type = "select_contacts";
        // Contacts and payment share level 2 with width 50 each and sort 1 and 2. Their two widths
        // add up to the 100 that the other items take alone.
        result.level = 2;
        result.sort = 1;
        result.widthScaling = 50;
        return result;
    }

    private static ViewItem createEndPlaceItem() {
        ViewItem result = new ViewItem();
        result.type = "end_place";
        result.level = 2;
        result.widthScaling = 100;
        return result;
    }

    private static ViewItem createEstimatePriceItem() {
        ViewItem result = new ViewItem();
        result.type = "estimate_price";
        result.level = 1;
        result.widthScaling = 100;
        return result;
    }

    private UiView buildAppointmentView() {
        UiView result = new UiView();
        result.submit = new ArrayList<ViewItem>();
        result.sureSubmit = new ArrayList<ViewItem>();

        result.submit.add(createAppointmentTimeItem());
        ViewItem item = createStartPlaceItem();
        item.level = 2;
        result.submit.add(item);
        ViewItem item2 = createEndPlaceItem();
        item2.level = 3;
        result.submit.add(item2);
        return result;
    }

    private static ViewItem createPaymentItem() {
        ViewItem result = new ViewItem();
        result.type = "payment";
        result.level = 2;
        result.sort = 2;
        result.widthScaling = 50;
        return result;
    }

    private static ViewItem createStartPlaceItem() {
        ViewItem result = new ViewItem();
        result.type = "start_place";
        result.level = 1;
        result.widthScaling = 100;
        return result;
    }

    private static ViewItem createSubmitButtonItem() {
        ViewItem result = new ViewItem();
        result.type = "btn_submit";
        // Level 3 puts the button on the level after the price (1) and the contacts and payment
        // pair (2).
        result.level = 3;
        result.widthScaling = 100;
        return result;
    }

    private static ViewItem createAppointmentTimeItem() {
        ViewItem result = new ViewItem();
        result.type = "appointment_time";
        result.level = 1;
        result.widthScaling = 100;
        return result;
    }

}
