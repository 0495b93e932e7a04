package cn.obbetor.android.client.module.order.ui.driver;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Scroller;
import android.widget.TextView;

import cn.obbetor.android.base.eventbus.Event;
import cn.obbetor.android.base.eventbus.ThreadType;
import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.config.AppGlobals;
import cn.obbetor.android.client.config2.ConfigManager;
import cn.obbetor.android.client.core.config2.model.MenuDataEvent;
import cn.obbetor.android.client.core.event.RefreshEvent;
import cn.obbetor.android.client.module.account.event.LoginEvent2;
import cn.obbetor.android.client.module.account.event.LogoutEvent;
import cn.obbetor.android.client.module.order.data.MenuBottomItem;
import cn.obbetor.android.client.util.DensityUtil;
import cn.obbetor.android.client.util.ListenerUtil.ResultCallback2;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import java.util.ArrayList;
import java.util.List;

public class MenuBottomView extends LinearLayout {
    public static final int STATE_COLLAPSED = 0;
    public static final int STATE_EXPANDED = 1;
    protected View switcherView;
    protected ImageView switcherIcon;
    protected LinearLayout menuContainer;
    protected ImageView bannerImage;
    protected View bannerLayout;
    List<MenuBottomItem> menuItems;
    private Context context;
    private View menuLayout;
    private Scroller scroller;
    private LinearLayout scrollGroup;
    private LinearLayout firstRow;
    private View lastRow;
    private int state = STATE_COLLAPSED;
    private boolean arrowAnimating;
    private int arrowState = -1;
    private boolean pendingSettle;
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String id = (String) v.getTag(R.id.key_id);
            String actionUrl = (String) v.getTag(R.id.key_url);
            if (!TextUtils.isEmpty(actionUrl)) {
                AppGlobals.orderApi.openUrlFromGlobal(actionUrl);
            }
        }
    };
    private boolean touchMoved;
    private int viewHeight;
    private int lastTouchY;
    private int contentHeight = 0;
    private float touchSlop = 10;
    private long touchDownTime = 0;
    // Drags the menu group between its expanded and collapsed positions and settles it on release
    private View.OnTouchListener touchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            touchMoved = true;
            int y = (int) event.getRawY();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    lastTouchY = (int) event.getRawY();
                    viewHeight = MenuBottomView.this.getHeight();
                    touchDownTime = System.currentTimeMillis();
                    break;
                case MotionEvent.ACTION_MOVE:
                    int scrollDistance = lastTouchY - y;
                    lastTouchY = y;
                    int scrollY = scrollGroup.getScrollY();
                    int target = scrollY + scrollDistance;
                    if (target > 0) {
                        scrollGroup.scrollTo(0, 0);
                    } else if (target < contentHeight - viewHeight) {
                        scrollGroup.scrollTo(0, contentHeight - viewHeight);
                    } else {
                        scrollGroup.scrollBy(0, scrollDistance);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (state == STATE_EXPANDED) {
                        if (view.getId() != switcherView.getId() && scrollGroup.getScrollY() < touchSlop &&
                                System.currentTimeMillis() - touchDownTime < 100) {
                            expandMenu();
                            pendingSettle = true;
                            return true;
                        }
                        if ((scrollGroup.getScrollY() < touchSlop && System.currentTimeMillis() - touchDownTime < 500) ||
                                scrollGroup.getScrollY() < contentHeight * -2 / 3) {
                            collapseMenu();
                            pendingSettle = true;
                        } else {
                            expandMenu();
                            pendingSettle = false;
                        }
                    } else if (state == STATE_COLLAPSED) {
                        if (scrollGroup.getScrollY() < touchSlop && System.currentTimeMillis() - touchDownTime < 500) {
                            if (view.getId() == menuLayout.getId()) {
                                collapseMenu();
                                pendingSettle = true;
                                return false;
                            } else if (view.getId() != switcherView.getId()) {
                                collapseMenu();
                                pendingSettle = true;
                                return true;
                            }
                        }
                        if ((scrollGroup.getScrollY() < touchSlop &&
                                System.currentTimeMillis() - touchDownTime < 500) ||
                                scrollGroup.getScrollY() > contentHeight * 4 / 3 - viewHeight) {
                            expandMenu();
                            pendingSettle = true;
                        } else {
                            collapseMenu();
                            pendingSettle = false;
                        }
                    }
                    break;
            }
            return true;
        }
    };

    public MenuBottomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        scroller = new Scroller(this.context);
        initViews();
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollGroup.scrollTo(0, scroller.getCurrY());
            postInvalidate();
        } else if (pendingSettle) {
            pendingSettle = false;
            restoreScroll();
        }
        super.computeScroll();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        AppGlobals.adEventBus.register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        AppGlobals.adEventBus.unregister(this);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        viewHeight = getHeight();
        if (lastRow != null) {
            contentHeight = switcherView.getHeight() + lastRow.getHeight();
        } else {
            contentHeight = switcherView.getHeight();
        }
        restoreScroll();
    }

    private void restoreScroll() {
        if (state == STATE_EXPANDED) {
            scrollGroup.scrollTo(0, 0);
        } else if (state == STATE_COLLAPSED && viewHeight != 0) {
            scrollGroup.scrollTo(0, contentHeight - viewHeight);
        }
        if (arrowState != state) {
            arrowState = state;
            updateArrow(state);
        }
    }

    private void loadMenuItems() {
        ConfigManager.getInstance().load(MenuDataEvent.class, new ResultCallback2<MenuDataEvent, ConfigManager.LoadResult>() {
            @Override
            public void onResult(final MenuDataEvent event, ConfigManager.LoadResult loadResult) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        List<MenuBottomItem> items = event != null && event.items.size() > 0 ? event.items : new ArrayList<MenuBottomItem>();
                        menuItems = items;
                        if (items.size() == 0) {
                            setVisibility(View.GONE);
                            return;
                        }
                        setVisibility(View.VISIBLE);
                        boolean showSwitcher = items.size() > 3;
                        if (showSwitcher) {
                            switcherIcon.setVisibility(View.VISIBLE);
                            switcherView.setVisibility(View.VISIBLE);
                            switcherView.setEnabled(true);
                        } else {
                            switcherIcon.setVisibility(View.INVISIBLE);
                            switcherView.setVisibility(View.INVISIBLE);
                            switcherView.setEnabled(false);
                        }
                        menuContainer.removeAllViews();
                        menuContainer.setOnTouchListener(showSwitcher ? touchListener : null);

                        LinearLayout.LayoutParams params;
                        LinearLayout row = null;
                        LayoutInflater inflater = LayoutInflater.from(getContext());
                        int iconHeight = DensityUtil.dp2px(getContext(), 40);
                        int index = 0;
                        // Items are laid out in rows of three
                        for (MenuBottomItem item : items) {
                            if (index % 3 == 0) {
                                row = new LinearLayout(getContext());
                                params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                        LinearLayout.LayoutParams.WRAP_CONTENT);
                                row.setLayoutParams(params);
                                row.setWeightSum(items.size() < 3 ? items.size() : 3);
                                row.setOrientation(LinearLayout.HORIZONTAL);
                                row.setPadding(0, 0, 0, 0);
                                row.setOnTouchListener(showSwitcher ? touchListener : null);
                                menuContainer.addView(row);
                            }

                            View itemView = inflater.inflate(R.layout.item_menu_bottom, null);
                            params = (LinearLayout.LayoutParams) itemView.getLayoutParams();
                            params = params != null ? params :
                                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                            LinearLayout.LayoutParams.WRAP_CONTENT, 1);
                            params.width = 0;
                            params.weight = 1;
                            params.gravity = Gravity.CENTER;
                            itemView.setLayoutParams(params);
                            ImageView icon = itemView.findViewById(R.id.iv_icon);
                            TextView name = itemView.findViewById(R.id.tv_name);
                            name.setText(Html.fromHtml(item.title));
                            icon.setTag(R.id.key_id, String.valueOf(item.id));
                            icon.setTag(R.id.key_url, item.actionUrl);
                            icon.setOnClickListener(itemClickListener);
                            ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) Glide.with(EDJApp.getInstance())
                                    .load(item.iconUrl)
                                    .error(R.drawable.navigation_logo))
                                    .placeholder(R.drawable.navigation_logo))
                                    .override(iconHeight, iconHeight))
                                    .into(icon);
                            row.addView(itemView);

                            if (index == 0) {
                                firstRow = row;
                            }
                            index++;
                        }
                        lastRow = row;
                    }
                });
            }
        });
    }

    private void refreshMenu() {
        if (getVisibility() != View.VISIBLE) {
            setVisibility(View.VISIBLE);
        }
        updateArrow(state);
        loadMenuItems();
    }

    private void expandMenu() {
        int height = scrollGroup.getScrollY();
        int dy = 0 - height;
        scroller.startScroll(0, height, 0, dy, 250);
        state = STATE_EXPANDED;
        invalidate();
    }

    private void collapseMenu() {
        int height = scrollGroup.getScrollY();
        int dy = contentHeight - viewHeight - height;
        scroller.startScroll(0, height, 0, dy, 250);
        state = STATE_COLLAPSED;
        invalidate();
    }

    private void initViews() {
        LayoutInflater.from(context).inflate(R.layout.view_menu_bottom, this);
        scrollGroup = findViewById(R.id.layout_menu_bottom_group);
        menuLayout = findViewById(R.id.layout_menu_bottom);
        switcherView = findViewById(R.id.fl_switcher);
        switcherIcon = findViewById(R.id.iv_switcher);
        menuContainer = findViewById(R.id.ll_container);
        bannerImage = findViewById(R.id.iv_banner);
        bannerLayout = findViewById(R.id.layout_banner);
        switcherView.setOnTouchListener(touchListener);
        refreshMenu();
    }

    public void updateArrow(int state) {
        if (state == STATE_COLLAPSED) {
            rotateArrow(180, 360);
        } else {
            rotateArrow(0, 180);
        }
    }

    private void rotateArrow(float fromDegree, float toDegree) {
        if (arrowAnimating) {
            return;
        }
        arrowAnimating = true;
        Animation animation = new RotateAnimation(fromDegree, toDegree,
                Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
        animation.setDuration(200);
        animation.setFillAfter(true);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                arrowAnimating = false;
                if (touchMoved) {
                    touchMoved = false;
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        switcherIcon.startAnimation(animation);
    }

    @Event(runOn = ThreadType.MAIN)
    public void onResult(LogoutEvent event) {
        refreshMenu();
    }

    @Event(runOn = ThreadType.MAIN)
    public void onResult(LoginEvent2 event) {
        refreshMenu();
    }

    @Event(runOn = ThreadType.MAIN)
    public void onResult(RefreshEvent event) {
        refreshMenu();
    }
}
