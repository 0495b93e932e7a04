/*
 * Calls OrderSubmitManager.handleSubmitResult directly with a refusal code, without a server, and
 * checks the dialog it shows, the callback result recorded as success and code, and whether the
 * retry runnable runs. Code 3 with a short balance offers recharge; code 508 with poor credit
 * offers cancel or go on, and going on changes the model before retrying. Each test builds a plain
 * Activity first, and the recharge intent is read from that activity.
 */
package cn.obbetor.android.client.order.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import cn.obbetor.android.client.AppFlow;
import cn.obbetor.android.client.api.OrderApi;
import cn.obbetor.android.client.module.account.RechargeActivity;
import cn.obbetor.android.client.module.order.data.SubmitOneKeyReqModel;

/** The server's refusals of a submitted order: what the user is offered and what the submitting screen is told. */
@RunWith(RobolectricTestRunner.class)
public class SubmitRefusalTest {
    private final List<String> results = new ArrayList<>();
    /**
     * Records each callback as "success:code", so a refusal with code 3 gives "false:3".
     */
    private final OrderSubmitManager.SubmitCallback callback =
            (success, payInfo, submitId, code, message, ext) -> results.add(success + ":" + code);

    /**
     * Only the model, code, message and retry vary; the rest is fixed: empty JSON, an empty list
     * and submit id "S1".
     */
    private void refuse(SubmitOneKeyReqModel model, int code, String message, Runnable retry) {
        OrderSubmitManager.getInstance().handleSubmitResult(model, new JSONObject(), code, Collections.emptyList(),
                null, "S1", null, message, callback, retry);
    }

    @Test
    public void shortBalanceOffersRechargeAndReportsFailure() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        int[] retries = new int[1];
        refuse(new SubmitOneKeyReqModel(), 3, "余额不足，请充值", () -> retries[0]++);
        assertTrue(AppFlow.texts(AppFlow.dialog().getWindow().getDecorView()).contains("余额不足，请充值"));
        // While the dialog is open the callback has not been called; it comes only with the user's
        // choice.
        assertTrue(results.isEmpty());

        assertTrue(AppFlow.click(AppFlow.dialog().getWindow().getDecorView(), "去充值"));
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(RechargeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(List.of("false:3"), results);
        // Choosing recharge reports failure but never resubmits.
        assertEquals(0, retries[0]);
    }

    @Test
    public void poorCreditResubmitsOnlyWhenTheUserGoesOn() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        SubmitOneKeyReqModel model = new SubmitOneKeyReqModel();
        model.source = "5";
        model.customerLevelBlack = OrderApi.confirmAction;
        int[] retries = new int[1];
        refuse(model, 508, "您的信用记录不良", () -> retries[0]++);
        // Cancelling reports failure, runs no retry and leaves the model as it was.
        assertTrue(AppFlow.click(AppFlow.dialog().getWindow().getDecorView(), "取消"));
        assertEquals(List.of("false:508"), results);
        assertEquals(0, retries[0]);
        assertEquals(OrderApi.confirmAction, model.customerLevelBlack);
        assertEquals("5", model.source);

        // The same model is refused a second time; this time the user goes on.
        refuse(model, 508, "您的信用记录不良", () -> retries[0]++);
        assertTrue(AppFlow.click(AppFlow.dialog().getWindow().getDecorView(), "继续"));
        assertEquals(1, retries[0]);
        // Going on switches customerLevelBlack from confirmAction to doAction and source from "5"
        // to "0" before the single retry.
        assertEquals(OrderApi.doAction, model.customerLevelBlack);
        assertEquals("0", model.source);
        // Still one result, from the first cancel: going on resubmits instead of reporting to the
        // callback.
        assertEquals(1, results.size());
    }
}
