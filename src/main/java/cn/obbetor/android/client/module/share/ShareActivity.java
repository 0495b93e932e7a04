/*
 * Shows a screen with two swipeable QR-code pages under a two-tab header, plus a title-bar share
 * button that opens a ShareManager menu offering moments and SMS sharing. onCreate builds the tabs
 * and decodes both QR bitmaps into pageViews. It then wires a page-change listener that moves the
 * tab indicator and checked state, and attaches QrPagerAdapter later. Tab taps and swipes stay in
 * step because both drive the same ViewPager index: 0 for the share_qrcode_app page and 1 for the
 * share_qrcode_wx page. While alive, the activity is the shared ShareManager's callback, and it
 * answers a successful share with a dialog.
 */
package cn.obbetor.android.client.module.share;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.obbetor.android.base.statistics.StatisticsHelper;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.config2.AppInfoPrefs;
import cn.obbetor.android.client.config2.ShareManager;
import cn.obbetor.android.client.common.log.Logger;
import cn.obbetor.android.client.ui.BaseActivity;
import cn.obbetor.android.client.ui.view.QrCodeView;
import cn.obbetor.android.client.view.ScrollerTabView;
import cn.obbetor.android.client.ui.view.TabItemView;
import cn.obbetor.android.client.ui.widgets.ConfirmDialog;
import cn.obbetor.android.client.util.DensityUtil;
import cn.obbetor.android.client.util.DialogUtils;

import java.util.ArrayList;

public class ShareActivity extends BaseActivity implements View.OnClickListener, ShareManager.ShareMenuCallback {
    private ScrollerTabView tabView;
    private TabItemView appTab;
    private TabItemView wechatTab;
    private ViewPager viewPager;
    private ShareManager shareMenu;
    /**
     * The order of this list defines the pager positions, and its size sets the page count.
     * QrPagerAdapter hands out these same view objects rather than creating new ones.
     */
    private ArrayList<View> pageViews = new ArrayList<>();
    /**
     * This is built at the end of onCreate and read only by the two share helpers. Those run only
     * after a user click, so the field is set by then.
     */
    private AppInfoPrefs shareContent;


    private Logger logger = Logger.create(ShareActivity.class
            .getSimpleName());

    /**
     * Maps a tap on either tab's view to a pager index. Only the pager changes here;
     * onPageSelected then updates the checked state of both tabs.
     */
    private View.OnClickListener tabClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.equals(appTab.getView())) {
                viewPager.setCurrentItem(0);
            } else if (v.equals(wechatTab.getView())) {
                viewPager.setCurrentItem(1);
            }
        }
    };

    /**
     * The title comes from a string resource and the text from shareContent, with null for the
     * last two arguments. The "C-friends" event is logged right after the call is handed off,
     * whatever its outcome.
     */
    private void shareToMoments() {
        shareMenu.shareToFriendGroup(getApplicationContext().getString(R.string.wechat_moment_title), shareContent.getMicBlogMessage(), null, null);
        StatisticsHelper.onEvent(this, "C-friends");
    }

    /**
     * ACTION_SENDTO with a bare "smsto:" URI opens a composer with no recipient and a prefilled
     * "sms_body". Any exception, such as no app handling the intent, is caught and message 109 is
     * sent to handler. Because the "C-sms" event sits after the try/catch, it is logged even when
     * opening failed.
     */
    private void shareBySms() {
        try {
            Uri u = Uri.parse("smsto:");
            Intent i = new Intent(Intent.ACTION_SENDTO, u);
            i.putExtra("sms_body", shareContent.getSmsBodyText());
            startActivity(i);
        } catch (Exception ex) {
            ex.printStackTrace();
            // 打开短信失败
            handler.sendEmptyMessage(109);
        }
        StatisticsHelper.onEvent(this, "C-sms");
    }

    @Override
    public void onClick(View v) {
        // Only the title-bar right button is handled here. The menu flag is set to false before
        // every showing, and the listener routes each menu choice to the matching helper.
        if (v.getId() == R.id.btnRight) {
            shareMenu.setMenuFlag(false);
            shareMenu.showShareMenu("分享到", new ShareManager.ShareMenuItemListener() {
                @Override
                public void onMomentsClick() {
                    shareToMoments();
                }

                @Override
                public void onSmsClick() {
                    shareBySms();
                }
            });
        }
    }

    /**
     * instantiateItem adds the prebuilt view at the position and returns that view itself as the
     * page key, which isViewFromObject matches by identity. destroyItem removes the same view, so
     * it can be added again when the page returns.
     */
    class QrPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(pageViews.get(position));
        }

        @Override
        public Object instantiateItem(View container, int position) {

            ((ViewPager) container).addView(pageViews.get(position));
            return pageViews.get(position);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentLayout(R.layout.activity_my_account);
        this.setTitleText(getString(R.string.edj_share_title));
        this.setLeftButtonBackground(R.drawable.btn_title_back);
        this.setLeftAndRightText("", getString(R.string.common_share));

        this.rightButton.setOnClickListener(this);

        // ShareManager is obtained as a shared instance. Registering this activity as its callback
        // is undone in onDestroy.
        shareMenu = ShareManager.getInstance();

        shareMenu.setShareCallback(this);
        tabView = (ScrollerTabView) findViewById(R.id.scroll_view);

        tabView.setIndicatorColors(getResources().getColor(R.color.color_09a6ed), getResources()
                .getColor(R.color.color_09a6ed));

        // Two tabs, matching the two entries later put in pageViews and the two TabItemView
        // objects below.
        tabView.setTabCount(2);

        tabView.setInset(DensityUtil.dp2px(
                getApplicationContext(), 30.0F));

        LinearLayout tabItemContainer = (LinearLayout) findViewById(R.id.ll_item_container);

        // The app tab starts checked and the indicator starts at position 0, matching the pager's
        // initial item 0.
        appTab = new TabItemView(this, TabItemView.TabPosition.LEFT, null, "下载APP客户端");
        appTab.setChecked(true);
        appTab.setOnClickListener(tabClickListener);
        wechatTab = new TabItemView(this, TabItemView.TabPosition.RIGHT, null, "关注微信公众号");
        wechatTab.setOnClickListener(tabClickListener);
        tabItemContainer.addView(appTab.getView(),
                TabItemView.createLayoutParams());
        tabItemContainer.addView(wechatTab.getView(),
                TabItemView.createLayoutParams());

        tabView.setPosition(0);
        viewPager = findViewById(R.id.container);

        Bitmap bmpApp = BitmapFactory
                .decodeResource(getResources(), R.drawable.share_qrcode_app);

        QrCodeView view1 = new QrCodeView(getApplicationContext(), bmpApp);

        Bitmap bmpWx = BitmapFactory
                .decodeResource(getResources(), R.drawable.share_qrcode_wx);

        QrCodeView view2 = new QrCodeView(getApplicationContext(), bmpWx);

        pageViews.add(view1);
        pageViews.add(view2);

        // onPageScrolled passes the fractional position so the indicator slides with the finger;
        // halfway from page 0 to 1 gives position 0 and offset 0.5. onPageSelected reacts only to
        // positions 0 and 1.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int position) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
                tabView.setScroll(position, positionOffset);
            }

            @Override
            public void onPageSelected(int position) {
                if (position == 0) {
                    appTab.setChecked(true);
                    wechatTab.setChecked(false);
                } else if (position == 1) {
                    wechatTab.setChecked(true);
                    appTab.setChecked(false);
                }
            }
        });

        shareContent = new AppInfoPrefs(getApplicationContext());

        // Attaching the adapter is deferred twice. The decor view's post queues a runnable on the
        // UI thread, and that runnable posts again through handler. So setAdapter and
        // setCurrentItem(0) run on the main thread after onCreate has returned, with pageViews
        // already filled.
        getWindow().getDecorView().post(new Runnable() {

            @Override
            public void run() {
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        viewPager.setAdapter(new QrPagerAdapter());
                        viewPager.setCurrentItem(0);
                    }
                });
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Clears the callback on the shared ShareManager before teardown, so later share results
        // are not delivered to this destroyed instance.
        shareMenu.setShareCallback(null);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    public void onSuccess(String platform) {
        DialogUtils.showSingleButtonResDialog(this, R.string.share_success_title, R.string.share_success_content, R.string.ok, new ConfirmDialog.DialogClickListener() {
            @Override
            public void onClick(Dialog dialog, ConfirmDialog.DialogButton button) {
                dialog.dismiss();
            }
        });
    }

    @Override
    public void onFailed(String platform) {

    }

    @Override
    public void onCancel() {
    }
}
