/*
 * Displays insurance premium details: text read from "insure.txt" through AssetJsonReader goes
 * into a text view, and the title bar is set on each resume.
 */
package cn.obbetor.android.client.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import cn.obbetor.android.client.R;
import cn.obbetor.android.client.api.asset.AssetJsonReader;

/**
 * 查看保费明细
 **/
public class InsureActivity extends BaseActivity {
    private final String fileName = "insure.txt";
    private TextView insureText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.insure);
        insureText = (TextView) this.findViewById(R.id.insure_tv);
        String text = new AssetJsonReader(this).read(fileName);
        // A null or empty read leaves the layout's default text.
        if (!TextUtils.isEmpty(text)) {
            insureText.setText(text);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Title and buttons go to this activity's own title bar.
        setTopTopic(getString(R.string.risks_details));
        btnRight.setVisibility(android.view.View.GONE);
        btnLeft.setVisibility(android.view.View.VISIBLE);
    }

}
