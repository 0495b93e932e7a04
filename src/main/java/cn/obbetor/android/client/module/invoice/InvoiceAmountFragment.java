/*
 * Builds a vertical layout in code with a padded summary TextView above an ApplyInvoiceView. The
 * caller stores the order count and amount through setInvoiceData and then calls refreshView,
 * which also runs once when the view is created. refreshView writes the summary text and passes
 * the amount, together with the invoice limit read from UserSession, to the apply view.
 */
package cn.obbetor.android.client.module.invoice;

import android.os.Bundle;
import android.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obbetor.android.client.R;
import cn.obbetor.android.client.config2.UserSession;

/** The invoice form of the apply-invoice screen, with how many orders and how much can be invoiced. */
public class InvoiceAmountFragment extends Fragment {

    private TextView summaryView;
    private ApplyInvoiceView applyView;
    private int orderCount;
    private int amount;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        summaryView = new TextView(getActivity());
        // Converts 12 dp to pixels; at a density of 2.0 the padding comes to 24 px on every side.
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        summaryView.setPadding(pad, pad, pad, pad);
        root.addView(summaryView);
        applyView = new ApplyInvoiceView(getActivity(), null);
        root.addView(applyView);
        refreshView();
        return root;
    }

    /**
     * Only stores the values; nothing changes on screen until refreshView runs.
     */
    public void setInvoiceData(int orderCount, int amount) {
        this.orderCount = orderCount;
        this.amount = amount;
    }

    public void refreshView() {
        // Returns early until onCreateView has built the views, so data set before then is shown
        // when the view is created.
        if (summaryView == null) return;
        summaryView.setText(getString(R.string.ui_invoice_summary, orderCount, amount));
        InvoiceInfo info = UserSession.getInvoice();
        // When UserSession holds no invoice info, the limit passed is 0.
        applyView.setInvoiceLimit(amount, info == null ? 0 : info.invoiceLimit);
    }
}
