/*
 * Runs the base-class startup, which may launch the home screen, then finishes immediately.
 */
package cn.obbetor.android.client.module.push.activity;

import android.os.Bundle;

public class MessageNotificationHandleActivity extends PushBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		finish();
	}
}
