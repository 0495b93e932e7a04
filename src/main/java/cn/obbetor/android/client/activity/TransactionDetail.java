/*
 * Read-only page that fills seven text views from a TransactionInfo passed in the launching Intent
 * under TRANSACTION.
 */
package cn.obbetor.android.client.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.obbetor.android.client.R;
import cn.obbetor.android.client.model.beans.TransactionInfo;
import cn.obbetor.android.client.util.Utils;

public class TransactionDetail extends BaseActivity {

    /**
     * Intent extra key. The caller must put a Parcelable TransactionInfo under it.
     */
    public static final String TRANSACTION = "transaction";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setView(R.layout.activity_transaction_detail);
        setTopTopic(getString(R.string.trans_xq));
        setBtnText("", "");

        initialize();
    }

    private void initialize() {
        TextView textView_transid = (TextView) findViewById(R.id.trans_id);
        TextView textView_transtype = (TextView) findViewById(R.id.trans_type);
        TextView textView_transpay = (TextView) findViewById(R.id.pay);
        TextView textView_transpaymode = (TextView) findViewById(R.id.pay_mode);
        TextView textVIew_transdate = (TextView) findViewById(R.id.trans_datetime);
        TextView textView_transbalnce = (TextView) findViewById(R.id.balance);
        TextView textView_transremark = (TextView) findViewById(R.id.remark);

        TransactionInfo transInfo = getIntent().getParcelableExtra(TRANSACTION);
        // Without the extra, each view keeps whatever text the layout gives it.
        if (transInfo != null) {
            textView_transid.setText(transInfo.getTransOrderId());
            textView_transtype.setText(transInfo.getTransType());
            // Utils.linkString shows the amount followed by the yuan string from resources.
            textView_transpay.setText(Utils.linkString(transInfo.getAmount(),getString(R.string.yuan)));
            textView_transpaymode.setText(transInfo.getSource());
            textVIew_transdate.setText(transInfo.getCreateTime());
            textView_transbalnce.setText(Utils.linkString(transInfo.getBalance()+getString(R.string.yuan)));
            textView_transremark.setText(transInfo.getRemark());

        }
    }

    /**
     * Public with a single View parameter, the form Android requires for a handler named in a
     * layout's onClick attribute. It only closes the page.
     */
    public void onClickBack(View view){
        finish();
    }

}
