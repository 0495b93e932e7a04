/*
 * Share screen that shows one of two QR codes, chosen with two segment buttons, plus a hidden
 * panel for sharing by SMS or to WeChat Moments. initialize starts ShareSDK and onDestroy stops
 * it. The platform reports back through onComplete, onError and onCancel, which wrap the outcome
 * in a Message with a code in arg1 and send it through UIHandler to handleMessage on this class.
 * The share panel and the mask behind it are shown and hidden together by a runnable posted to
 * mHandler 100 ms later, and onResume always starts with both hidden.
 */
package cn.obbetor.android.client.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.obbetor.android.client.R;
import cn.obbetor.android.client.data.AppPreferences;
import cn.obbetor.android.client.common.log.Logger;
import cn.obbetor.android.client.util.DensityUtil;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import com.mob.tools.utils.UIHandler;
import cn.sharesdk.wechat.friends.Wechat;

import com.tendcloud.tenddata.TCAgent;

import java.util.HashMap;

public class Share extends BaseActivity implements PlatformActionListener, Handler.Callback, View.OnClickListener {

    /**
     * Sent to mHandler when starting the SMS intent throws.
     */
    private final int MSG_NOT_SEND_SMS = 109;

    private Button btnDownload, btnPublicAccount;
    private View btnFriends, btnSms;
    private View viewMask;
    private RelativeLayout layout_download, layout_public_account;
    private ImageView imageView_download, imageView_public_account;

    private LinearLayout llTopContainer;
    private ImageView imgShareIcon;
    private ImageView imgQRCode;

    private AppPreferences preference;
    /**
     * WechatMoments platform from ShareSDK. It is set once in initialize and used by friendsClick.
     */
    private Platform sharePlatform = null;
    private View viewTopButtonBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setView(R.layout.activity_share);
        setTopTopic(getString(R.string.share_title));

        initialize();
    }

    @Override
    protected void onResume() {
        // Hides the panel every time the screen comes back to the front, for example after
        // returning from the SMS app.
        setShareButtonContainerVisible(false);
        super.onResume();
    }

    private void initialize() {
        preference = new AppPreferences(getApplicationContext());

        // 初始化ShareSDK
        ShareSDK.initSDK(getApplicationContext(), "SHARESDK_APP_KEY");

        // 实例化朋友圈Platform
        sharePlatform = ShareSDK.getPlatform(getApplicationContext(), "WechatMoments");

        // Registers this activity so ShareSDK's results reach onComplete, onError and onCancel
        // below.
        sharePlatform.setPlatformActionListener(this);

        // initialize view
        initView();

        // The app download QR code is shown first.
        loadAppQRCode();
    }

    private void initView() {
        viewTopButtonBack = findViewById(R.id.view_topbutton_back);
        viewMask = findViewById(R.id.view_mask);
        btnDownload = (Button) findViewById(R.id.btn_download);
        btnPublicAccount = (Button) findViewById(R.id.btn_public_account);

        btnSms = findViewById(R.id.btn_sms);
        btnFriends = findViewById(R.id.btn_friends);
        layout_download = (RelativeLayout) findViewById(R.id.layout_download);
        layout_public_account = (RelativeLayout) findViewById(R.id.layout_public_account);
        imageView_download = (ImageView) findViewById(R.id.imageview_download);
        imageView_public_account = (ImageView) findViewById(R.id.imageview_public_account);

        imgQRCode = (ImageView) findViewById(R.id.img_qrcode);
        llTopContainer = (LinearLayout) findViewById(R.id.ll_top_container);

        btnDownload.setOnClickListener(this);
        btnPublicAccount.setOnClickListener(this);
        btnSms.setOnClickListener(this);
        btnFriends.setOnClickListener(this);

        viewMask.setOnClickListener(this);

        layout_download.setOnClickListener(this);
        layout_public_account.setOnClickListener(this);

        // Resizes btnRight to 20 by 30 dp, gives it the right_button drawable and makes it toggle
        // the share panel. dp2px converts the dp values to pixels for the current screen density.
        ViewGroup.LayoutParams layoutParams = btnRight.getLayoutParams();
        layoutParams.width = DensityUtil.dp2px(this, 20);
        layoutParams.height = DensityUtil.dp2px(this, 30);
        btnRight.setLayoutParams(layoutParams);
        btnRight.setBackgroundResource(R.drawable.right_button);
        btnRight.setOnClickListener(this);
        btnRight.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Each tab responds to a tap on its layout row or on its button, so both ids share a
            // case.
            case R.id.layout_download:
            case R.id.btn_download:
                downloadClick();
                break;
            case R.id.layout_public_account:
            case R.id.btn_public_account:
                publicAccountClick();
                break;
            // A tap on the mask behind the panel closes the panel.
            case R.id.view_mask:
                toggleShareButtonContainerVisible();
                break;
            case R.id.btn_sms:
                smsClick();
                // The panel closes after an SMS or WeChat share is started.
                toggleShareButtonContainerVisible();
                break;
            case R.id.btn_friends:
                friendsClick();
                toggleShareButtonContainerVisible();
                break;
            case R.id.btnRight:
                toggleShareButtonContainerVisible();
                break;
        }

        if (v == imgShareIcon) {
            toggleShareButtonContainerVisible();
        }
    }

    private void downloadClick() {
        setTopButtonState(true);
        loadAppQRCode();
        TCAgent.onEvent(this, "C-APPdownload");
    }

    private void publicAccountClick() {
        setTopButtonState(false);
        loadPublicAccountQRCode();
        TCAgent.onEvent(this, "C-public");
    }

    private void smsClick() {
        try {
            // The empty smsto: address leaves the choice of recipients to the messaging app, and
            // the body is prefilled from preferences.
            Uri smsToUri = Uri.parse("smsto:");
            Intent it = new Intent(Intent.ACTION_SENDTO, smsToUri);
            it.putExtra("sms_body", preference.getSMSBodyText());
            startActivity(it);
        } catch (Exception e) {
            e.printStackTrace();
            mHandler.sendEmptyMessage(MSG_NOT_SEND_SMS);
        }

        // The analytics event is recorded whether or not the intent started.
        TCAgent.onEvent(this, "C-sms");
    }

    private void friendsClick() {
        Wechat.ShareParams sp = new Wechat.ShareParams();

        sp.title = getApplicationContext().getString(R.string.wechat_demo_title);
        sp.shareType = 1;
        sp.text = preference.getMicBlogMessage();

        // The title comes from resources and the text from preferences. The outcome arrives later
        // in the platform callbacks, not here.
        sharePlatform.share(sp);

        TCAgent.onEvent(this, "C-friends");
    }

    /**
     * true highlights the download tab and false the public-account tab. Both branches set the
     * same five views, so every view always matches one state.
     */
    private void setTopButtonState(boolean isAppQRCode) {
        if (isAppQRCode) {
            btnDownload.setTextColor(getColor(R.color.white));
            btnPublicAccount.setTextColor(getColor(R.color.segment_button_color));
            imageView_download.setImageResource(R.drawable.share_download_hl);
            imageView_public_account.setImageResource(R.drawable.share_weixin);
            viewTopButtonBack.setBackgroundResource(R.drawable.share_topbutton_back_app);
        } else {
            btnDownload.setTextColor(getColor(R.color.segment_button_color));
            btnPublicAccount.setTextColor(getColor(R.color.white));
            imageView_download.setImageResource(R.drawable.share_download);
            imageView_public_account.setImageResource(R.drawable.share_weixin_hl);
            viewTopButtonBack.setBackgroundResource(R.drawable.share_topbutton_back_public_account);
        }
    }

    private void loadAppQRCode() {
        imgQRCode.setImageResource(R.drawable.share_qrcode_app);
    }

    private void loadPublicAccountQRCode() {
        imgQRCode.setImageResource(R.drawable.share_qrcode_wx);
    }

    private void toggleShareButtonContainerVisible() {
        // The new state is the opposite of what is visible now. The change itself is applied 100
        // ms later in setShareButtonContainerVisible.
        boolean visible = (llTopContainer.getVisibility() == View.VISIBLE);

        setShareButtonContainerVisible(!visible);
    }

    private void setShareButtonContainerVisible(final boolean visible) {
        // The change is posted to mHandler with a 100 ms delay instead of being applied at once.
        // The mask and the container always get the same visibility.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                int visibility = visible ? View.VISIBLE : View.GONE;

                viewMask.setVisibility(visibility);
                llTopContainer.setVisibility(visibility);
            }
        }, 100);
    }
    
    

    @Override
    public void onCancel(Platform plat, int action) {
        Logger.d("share", "share onComplete");
        Message msg = new Message();
        // Code 3 marks a cancel. handleMessage has no case for it, so a cancelled share shows
        // nothing.
        msg.arg1 = 3;
        msg.arg2 = action;
        msg.obj = plat;
        // UIHandler delivers the message to handleMessage on this class, where the dialog or toast
        // is shown.
        UIHandler.sendMessage(msg, this);
    }

    @Override
    public void onComplete(Platform plat, int action, HashMap<String, Object> res) {
        Logger.d("share", "share onComplete");
        Message msg = new Message();
        // Code 1 marks success. obj holds the platform, but handleMessage does not read it.
        msg.arg1 = 1;
        msg.arg2 = action;
        msg.obj = plat;
        UIHandler.sendMessage(msg, this);
    }

    @Override
    public void onError(Platform plat, int action, Throwable t) {
        Logger.d("share", "share onError");
        t.printStackTrace();
        Message msg = new Message();
        msg.arg1 = 2;
        msg.arg2 = action;
        // On error, obj holds the Throwable instead of the platform, so handleMessage can check
        // its class.
        msg.obj = t;
        UIHandler.sendMessage(msg, this);
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.arg1) {
            case 1: {
                // 分享成功
                showShareSuccess();
            }
            break;
            case 2: {
                // 分享失败
                String text;
                // Errors are told apart by simple class name. A missing WeChat client and a client
                // that cannot post to Moments both show the same unavailable text. Any other error
                // shows the generic failure text.
                if ("WechatClientNotExistException".equals(msg.obj.getClass().getSimpleName())) {
                    text = getApplicationContext().getString(R.string.wechat_client_inavailable);
                } else if ("WechatTimelineNotSupportedException".equals(msg.obj.getClass().getSimpleName())) {
                    text = getApplicationContext().getString(R.string.wechat_client_inavailable);
                } else {
                    text = getApplicationContext().getString(R.string.share_failed);
                }

                Toast.makeText(getApplicationContext(), text, Toast.LENGTH_LONG).show();
            }
            break;
        }
        return false;
    }

    private void showShareSuccess() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.share_success_title);
        builder.setMessage(R.string.share_success_content);
        // The OK button only closes the dialog.
        builder.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();

    }

    @Override
    protected void onDestroy() {
        // Stops the SDK that initialize started.
        ShareSDK.stopSDK(this);
        super.onDestroy();
    }
}
