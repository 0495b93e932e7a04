/*
 * List adapter for the user's invoice requests in a two-text row layout. Each side holds two lines
 * joined by a newline: title over request time on the left, and content over status on the right.
 */
package cn.obbetor.android.client.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import cn.obbetor.android.client.R;
import cn.obbetor.android.client.beans.InvoiceInfo2;

/** Invoices the user applied for: title and time on the left, amount and state on the right. */
public class InvoiceHistoryAdapter extends BaseAdapter {

    private final Context context;
    private final List<InvoiceInfo2> invoices;

    public InvoiceHistoryAdapter(Context context, List<InvoiceInfo2> invoices) {
        this.context = context;
        this.invoices = invoices;
    }

    @Override
    public int getCount() {
        return invoices == null ? 0 : invoices.size();
    }

    @Override
    public Object getItem(int position) {
        return invoices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.ui_item_two_text, parent, false);
        }
        // The fields are joined by string concatenation, so a null field shows as the text "null"
        // rather than an empty line.
        InvoiceInfo2 invoice = invoices.get(position);
        ((TextView) convertView.findViewById(R.id.ui_item_title)).setText(invoice.title + "\n" + invoice.requestTime);
        ((TextView) convertView.findViewById(R.id.ui_item_value)).setText(invoice.content + "\n" + invoice.status);
        return convertView;
    }
}
