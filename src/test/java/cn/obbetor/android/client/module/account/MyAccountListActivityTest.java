/*
 * Follows the wallet from the home screen's side menu. The test seeds a user with a balance of
 * 86.5 and fourteen payment records. It walks the menu, the balance page and the paged records,
 * then starts a top-up whose Alipay payment is cancelled. Each screen is launched from the intent
 * the screen before it started, so all of them stay alive. The test can therefore return to the
 * balance page after the records page. The final checks show that the balance is unchanged and
 * that the server holds an unpaid ALI payment for scene 3.
 */
package cn.obbetor.android.client.module.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.obbetor.android.client.AppFlow;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.ServerTest;
import cn.obbetor.android.client.OrderFlow;
import cn.obbetor.android.client.module.order.ui.driver.HomeActivity;
import cn.obbetor.android.client.module.payment.EDJPaymentActivity;
import stubserver.State;

/** Wallet, from the home's side menu: the account menu shows the server's balance; its balance page, the paged records, and a top-up that stays unpaid. */
@RunWith(RobolectricTestRunner.class)
public class MyAccountListActivityTest extends ServerTest {
    @Test
    public void menuBalanceRecordsAndAnUnpaidTopUp() {
        State.User u = server.state.user("13800000171");
        // 86.5 must be drawn with two decimals: "86.50元" in the menu and "86.50" on the balance
        // page.
        u.balance = 86.5;
        for (int i = 1; i <= 14; i++) {
            // add(0, ...) puts each new record at the front, so after the loop the records run
            // from amount -14 (订单支付14) down to -1 (订单支付1), ahead of any records the user already
            // held.
            u.txns.add(0, server.state.txn(u, -i, "订单支付" + i));
        }

        HomeActivity home = OrderFlow.login(OrderFlow.home(), server, u.phone);
        OrderFlow.tapMenu(home, "我的账户");
        Activity menu = AppFlow.launch(AppFlow.started());
        assertTrue(menu instanceof MyAccountListActivity);
        ListView items = menu.findViewById(R.id.listview);
        AppFlow.await(() -> rowTexts(items).contains("86.50元"));
        assertTrue(rowTexts(items).contains("优惠券"));
        // Clicks position 0 with the view the adapter draws for it, which opens the balance page.
        items.performItemClick(items.getAdapter().getView(0, null, items), 0, 0);

        Activity balance = AppFlow.launch(AppFlow.started());
        assertTrue(balance instanceof RechargeActivity);
        TextView shown = balance.findViewById(R.id.id_tv_balance);
        assertEquals("86.50", shown.getText().toString());
        assertEquals("个人账户余额 (元)", ((TextView) balance.findViewById(R.id.id_tv_balance_name)).getText().toString());

        AppFlow.tap(balance.findViewById(R.id.btnRight));
        Activity records = AppFlow.launch(AppFlow.started());
        assertTrue(records instanceof TransactionDetailActivity);
        ListView list = records.findViewById(R.id.lv_transaction);
        AppFlow.await(() -> rowTexts(list).contains("订单支付14"));
        assertTrue(rowTexts(list).contains("￥86.50"));   // the balance row heads the records
        // The registration record is absent from the first page; it appears only once scrolling
        // loads more records, as checked below.
        assertFalse(rowTexts(list).contains("注册赠送"));
        AppFlow.settle(300);
        // Selects the last data row, which is the count minus one minus the footer rows, to scroll
        // to the end and load the next page.
        list.setSelection(list.getCount() - 1 - list.getFooterViewsCount());
        AppFlow.settle(300);
        AppFlow.await(() -> rowTexts(list).contains("注册赠送"));
        assertTrue(rowTexts(list).contains("订单支付1"));

        // Reads the recharge button on the balance activity, which stays alive under the records
        // page.
        AppFlow.await(() -> "立即充值100元".contentEquals(((TextView) balance.findViewById(R.id.tv_goto_recharge)).getText()));
        AppFlow.settle(600);
        AppFlow.tap(balance.findViewById(R.id.tv_goto_recharge));
        Activity cashier = AppFlow.launch(AppFlow.started());
        assertTrue(cashier instanceof EDJPaymentActivity);
        AppFlow.await(() -> AppFlow.find(cashier.getWindow().getDecorView(), "支付宝支付") != null);
        View alipay = AppFlow.find(cashier.getWindow().getDecorView(), "支付宝支付");
        // Reaches the selector through the parent of the view labelled 支付宝支付, so the tap picks
        // that payment row.
        AppFlow.tap(((View) alipay.getParent()).findViewById(R.id.id_ll_select_container));
        AppFlow.settle(600);
        // Clears earlier toasts, so the await below sees only the toast raised by the payment tap.
        ShadowToast.reset();
        AppFlow.tap(cashier.findViewById(R.id.id_tv_sure));
        AppFlow.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("用户中途取消", ShadowToast.getTextOfLatestToast());
        // A cancelled payment leaves the cashier open and, as checked next, the balance untouched.
        assertFalse(cashier.isFinishing());
        assertEquals(86.5, u.balance, 0.001);
        // Status "0" marks the Alipay top-up the server recorded as still unpaid.
        assertTrue(server.state.pays.values().stream().anyMatch(p -> u.phone.equals(p.get("phone")) && "ALI".equals(p.get("channel"))
                && "3".equals(p.get("scene")) && "0".equals(p.get("status"))));
    }


    /** The texts of the list's rows, as its adapter draws them. */
    private static List<String> rowTexts(ListView list) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            texts.addAll(AppFlow.texts(list.getAdapter().getView(i, null, list)));
        }
        return texts;
    }
}
