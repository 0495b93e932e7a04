/*
 * Loads the service agreement text from a bundled asset into the page's text view in onCreate.
 * onResume sets the title and shows only the left button.
 */
package cn.obbetor.android.client.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import cn.obbetor.android.client.R;
import cn.obbetor.android.client.api.asset.AssetJsonReader;

/**
 * 服务条款
 */
public class ServiceAgreement extends BaseActivity {
	private final String fileName = "service_agreement.txt";
	private TextView contentView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.insure);
		contentView = (TextView) this.findViewById(R.id.insure_tv);
		String content = new AssetJsonReader(this).read(fileName);
		// An empty or null read leaves the text view with its layout content.
		if (!TextUtils.isEmpty(content)) {
			contentView.setText(content);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Title and buttons go to this activity's own title bar.
		setTopTopic(getString(R.string.service_agreement));
		btnRight.setVisibility(android.view.View.GONE);
		btnLeft.setVisibility(android.view.View.VISIBLE);
	}
}
