/*
 * Screen that shows a web page in a WebViewFragment under a custom action-bar title with refresh
 * and back or close controls. start() passes the page address as the "url" extra; onCreate reads
 * it and hands it to a new fragment, or reattaches the existing fragment after recreation. Back
 * handling goes to the fragment first: the hardware back key walks web history, and onBackPressed
 * lets the fragment consume the press before the activity's default.
 */
package com.velleria.zebra.trade.ui.webview;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.velleria.zebra.trade.R;
import com.velleria.zebra.trade.base.BaseActivity;
import com.velleria.zebra.trade.common.widget.IconfontTextView;

public class MainWebViewActivity extends BaseActivity {


    private WebViewFragment webFragment;
    private String url;
    private View titleContent;
    private IconfontTextView titleRightImg;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_main_webview);
        ActionBar bar = getSupportActionBar();
        bar.setDisplayShowHomeEnabled(false);
        bar.setDisplayShowCustomEnabled(true);
        bar.setDisplayShowTitleEnabled(false);
        bar.setCustomView(R.layout.activity_default_title);
        // The custom view's parent is the Toolbar; zeroing its padding and content insets lets the
        // title layout span the full width.
        Toolbar parent = (Toolbar) bar.getCustomView().getParent();
        parent.setPadding(0, 0, 0, 0);
        parent.setContentInsetsAbsolute(0, 0);
        url = getIntent().getStringExtra("url");

        titleContent = getWindow().findViewById(R.id.title_content);
        // webFragment is assigned later in onCreate, but the click handler reads the field only
        // when the button is tapped.
        setTitleRight(R.string.refresh, R.color.white, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webFragment.reload();
            }
        });
        // Routing the title button through onBackPressed gives it the same fragment-first handling
        // as the system back.
        setTitleLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        initCloseButton();
        // On a fresh start the lookup is skipped; after recreation the fragment manager has
        // restored the old fragment into the container, so it is reused instead of a second one
        // being added.
        webFragment = savedInstanceState == null ? null
                : (WebViewFragment) getSupportFragmentManager().findFragmentById(R.id.webveiw_container);
        if (webFragment == null) {
            webFragment = WebViewFragment.newInstance(url);
            // setActivity is called on both paths, so a restored fragment also gets the new
            // activity.
            webFragment.setActivity(this);
            getSupportFragmentManager().beginTransaction().add(R.id.webveiw_container, webFragment).commit();
        } else {
            webFragment.setActivity(this);
        }
    }


    protected void setTitleRight(int resId, int colorId, View.OnClickListener listener) {
        titleRightImg = (IconfontTextView) findViewById(R.id.title_right_img);
        titleRightImg.setText(getResources().getString(resId));
        titleRightImg.setTextColor(getResources().getColor(colorId));
        titleRightImg.setOnClickListener(listener);
        titleRightImg.setVisibility(View.VISIBLE);
    }

    protected void setTitleLeftListener(View.OnClickListener listener) {
        // A null listener makes the left button simply finish the activity.
        if (listener == null) {
            findViewById(R.id.title_left).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        } else {
            findViewById(R.id.title_left).setOnClickListener(listener);
        }
    }

    protected void initCloseButton() {
        TextView close = (TextView) findViewById(R.id.close);
        if (close != null) {
            // When the layout has a close view, that view replaces the left button and finishes
            // the activity directly, skipping web history.
            findViewById(R.id.title_left).setVisibility(View.GONE);
            close.setVisibility(View.VISIBLE);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the key, so the default handling, and with it onBackPressed,
        // runs only when the page has no history to go back to.
        if (keyCode == KeyEvent.KEYCODE_BACK && webFragment.canGoBack()) {
            webFragment.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        if(!webFragment.handleBackPressed()){
            super.onBackPressed();
        }
    }

    public static void start(Context context, String content, int flag) {
        // A null context does nothing.
        if (context != null) {
            Intent intent = new Intent();
            intent.putExtra("url", content);
            intent.setClass(context, MainWebViewActivity.class);
            // setFlags replaces any flags on the Intent with exactly the given value.
            intent.setFlags(flag);
            context.startActivity(intent);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public static void clearCache() {
        WebViewFragment.clearCache();
    }
}
