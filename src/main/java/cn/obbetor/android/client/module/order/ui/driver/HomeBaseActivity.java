/*
 * Base for screens with a left-side drawer menu: onCreate sets the shared drawer layout, registers
 * the activity with EDJApp and an IM event listener with TUIKit, and creates the loading dialog.
 * Subclasses then hand their own view to addContentView, which finds the drawer views, sizes the
 * menu, hooks the drawer listener and places the content in the main layout. The drawer and
 * loading helpers check for null, so they do nothing if called before that setup.
 */
package cn.obbetor.android.client.module.order.ui.driver;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentActivity;

import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.config.AppGlobals;
import cn.obbetor.android.client.tim.ImManager;
import cn.obbetor.android.client.util.LoadingDialog;
import cn.obbetor.android.client.util.ScreenUtil3;

import com.tencent.qcloud.tim.uikit.TUIKit;

/**
 * 带侧滑菜单的页面基类
 */
public class HomeBaseActivity extends FragmentActivity implements AppGlobals {
    protected MenuView menuView;
    protected RelativeLayout contentLayout;
    protected DrawerLayout drawerLayout;
    private LoadingDialog loadingHelper;

    private void setupDrawerListener() {
        // Forwards drawer open and close to the menu view; slide and state changes are ignored.
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerOpened(@NonNull View drawerView) {
                menuView.onMenuOpened();
            }

            @Override
            public void onDrawerClosed(@NonNull View drawerView) {
                menuView.onMenuClosed();
            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }

            @Override
            public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {

            }
        });
    }

    private void setupMenuWidth() {
        ViewGroup.MarginLayoutParams params = (DrawerLayout.LayoutParams) menuView.getLayoutParams();
        // The menu takes 131/173 of the screen width, about 76%; with integer math a 1080-pixel
        // screen gives 1080 * 131 / 173 = 817.
        params.width = (ScreenUtil3.getScreenWidth() * 131 / 173);
        menuView.setLayoutParams(params);
        // Alpha 204 of 255 dims the content behind the open menu with 80% black.
        drawerLayout.setScrimColor(Color.argb(204, 0, 0, 0));
        // Locking it closed blocks the swipe gesture, so the menu opens only through openDrawer.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    protected void openDrawer() {
        if (drawerLayout != null) drawerLayout.openDrawer(Gravity.LEFT);
    }

    protected void initViews() {
        contentLayout = (RelativeLayout) findViewById(R.id.layout_main);
        menuView = (MenuView) findViewById(R.id.layout_menu);
        drawerLayout = findViewById(R.id.drawrLayout);

        setupMenuWidth();

        setupDrawerListener();
    }

    protected void dismissLoading() {
        if (loadingHelper != null) loadingHelper.dismiss2();
    }

    protected boolean isDrawerOpen() {
        return drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.LEFT);
    }

    protected void closeDrawer() {
        if (drawerLayout != null) drawerLayout.closeDrawer(Gravity.LEFT);
        if (menuView != null) menuView.show();
    }

    public void showLoading() {
        if (loadingHelper != null) loadingHelper.showDefault();
    }

    protected View addContentView(View contentView) {
        // Finding the drawer views needs the layout set in onCreate, so this must be called after
        // super.onCreate; the content then fills the main layout.
        initViews();
        if (contentView != null) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            contentLayout.addView(contentView, layoutParams);
        }
        return contentView;
    }

    public void showLoading(String msg) {
        if (loadingHelper != null) loadingHelper.showWithMessage(msg);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features have to be requested before any content is set, hence before
        // setContentView below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_homebase);
        EDJApp.getInstance().addActivity(this);
        loadingHelper = new LoadingDialog(this);
        // Registers the event listener held by ImManager with TUIKit each time such an activity is
        // created.
        TUIKit.addIMEventListener(ImManager.getInstance().getEventListener());

    }

    @Override
    protected void onDestroy() {
        // Mirrors the addActivity call made in onCreate.
        EDJApp.getInstance().removeActivity(this);
        super.onDestroy();
    }
}
