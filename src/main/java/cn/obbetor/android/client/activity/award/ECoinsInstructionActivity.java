/*
 * Shows a static coin instruction page: it sets the layout, the title and the back button, and
 * blanks both title bar button texts.
 */
package cn.obbetor.android.client.activity.award;

import android.os.Bundle;

import cn.obbetor.android.client.R;
import cn.obbetor.android.client.activity.BaseActivity;

public class ECoinsInstructionActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_ecoins_instruction);
		setTopTopic(getString(R.string.econins_instruction));
		setLeftBtnBak(R.drawable.btn_title_back);
		setBtnText("", "");
	}

}
