/*
 * Shows the name and ID-card number passed in after a successful non-home verification, with a
 * link that restarts verification.
 */
package cn.obbetor.android.client.module.order.ui.driver;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.obbetor.android.base.viewmapping.ViewMapping;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.ui.BaseActivity;

@ViewMapping(R.layout.activity_female_verified)
public class FemaleVerifiedActivity extends BaseActivity {
    @ViewMapping(R.id.tv_name)
    private TextView nameText;

    @ViewMapping(R.id.tv_card_number)
    private TextView cardNumberText;

    @ViewMapping(R.id.tv_re_verify)
    private TextView reVerifyText;

    public void initViews() {
        if (getIntent() != null) {
            // These keys must match the ones FemaleIdentityVerifyActivity puts; a missing key
            // gives null, which a TextView shows as empty text.
            String name = getIntent().getStringExtra("name");
            String idCardNumber = getIntent().getStringExtra("id_card_number");

            nameText.setText(name);
            cardNumberText.setText(idCardNumber);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyMapView();
        setLeftButtonBackground(R.drawable.btn_title_back);
        setTitleText(getString(R.string.verify_name));

        initViews();

        reVerifyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes this page and reopens the form in re-verify mode with fromHome false, so
                // a new success comes back here instead of going home.
                finish();
                FemaleIdentityVerifyActivity.start(false, true);
            }
        });
    }

}
