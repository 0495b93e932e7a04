/*
 * Floating entry view whose image, when tapped, opens a web page at the URL most recently passed
 * to showGuide. showGuide shows a guide text with an enter animation only the first time ever,
 * records that in app preferences, and plays the exit animation five seconds later on the UI
 * thread. The host context must be a HomeActivity for the guide path.
 */
package cn.obbetor.android.client.module.order.ui.driver;

import cn.obbetor.android.client.config.AppGlobals;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.obbetor.android.client.R;
import cn.obbetor.android.client.module.share.EDJBaseWebViewActivity;

import java.util.Timer;
import java.util.TimerTask;

public class ECKView extends LinearLayout implements View.OnClickListener {
    private Context context;

    private View container;

    private TextView guideText;

    private String url;

    /**
     * Preference key that is written true once the guide has been shown, so every later showGuide
     * call skips the guide.
     */
    public static final String SHOW_ECK_GUIDE = "show_eck_guide";

    public ECKView(Context context) {
        this(context, null);
    }

    public ECKView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
        initViews();
    }

    public void initViews(){
        // Inflated without a parent and then added as the only child of this LinearLayout.
        View view = View.inflate(context, R.layout.home_eck_view, null);
        addView(view);
        guideText = (TextView) view.findViewById(R.id.tv_eck_guide);
        ImageView imageView = (ImageView) view.findViewById(R.id.iv_eck);
        // Looked up from this view rather than from the inflated child, which works because the
        // child was added on the line above.
        container = findViewById(R.id.fl_eck_container);
        imageView.setOnClickListener(this);
    }

    /**
     * 设置间距
     */
    public void setBottomMargin(int bottomMargin){
        // getLayoutParams must be RelativeLayout.LayoutParams, meaning this view sits in a
        // RelativeLayout, or the cast throws; it is also null before the view is added to a
        // parent.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)this.getLayoutParams();
        params.setMargins(params.leftMargin,params.topMargin,params.rightMargin,bottomMargin);
    }

    @Override
    public void onClick(View v) {
        // url stays null until showGuide receives a non-empty url, so the page opened is whatever
        // was set last.
        EDJBaseWebViewActivity.start(context,url,false,false);
    }

    public void showGuideText(){
        guideText.setVisibility(VISIBLE);
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.eck_enter);
        guideText.startAnimation(animation);
    }

    public void showGuide(boolean isShow, String url){

        // An empty or null url leaves the previously stored one in place.
        if(!TextUtils.isEmpty(url)){
            this.url = url;
        }

        if(isShow){
            // The flag defaults to false, so the first call with isShow true shows the guide and
            // the apply below keeps every later call from showing it again.
            if(!AppGlobals.appPrefs.getBoolean(SHOW_ECK_GUIDE,false)){
                showGuideText();
                AppGlobals.appPrefs.edit().putBoolean(SHOW_ECK_GUIDE,true).apply();

                // Cast fails with ClassCastException unless this view was created with a
                // HomeActivity as its context.
                final HomeActivity activity = (HomeActivity)context;
                Timer timer = new Timer();
                // 5秒后收起引导文字
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideGuideText();
                            }
                        });
                    }
                }, 5 * 1000);
            }
        }
    }

    public void hideGuideText(){
        // Only the exit animation is started here; the view's visibility is left as VISIBLE.
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.eck_exit);
        guideText.startAnimation(animation);
    }

    public void setContainerVisible(boolean visible){
        container.setVisibility(visible?VISIBLE:GONE);
    }
}
