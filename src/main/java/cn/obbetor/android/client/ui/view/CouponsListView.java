/*
 * Shows a paged, pull-to-refresh list of the user's coupons and, for one coupon type, a form to
 * bind a coupon by exchange code. A caller must first call init with the type; that builds the
 * layout and picks which list query loadCoupons sends. Pull-to-refresh, load-more, refresh() and
 * the deferred refresh flag all go through loadCoupons. Its Volley callbacks hand the result to
 * showCoupons, which appends to couponList, pushes the list into the RecyclerView-style
 * CouponAdapter and toggles the empty or list views. CouponListAdapter lets the DragListView draw
 * rows through that CouponAdapter, so both adapters read the same shared list.
 */
package cn.obbetor.android.client.ui.view;

import cn.obbetor.android.client.ui.view.EDJEmptyView;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.obbetor.android.base.ToastUtil;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.api.CouponRequests;
import cn.obbetor.android.client.api.request.BaseActivityInfo;
import cn.obbetor.android.client.api.request.GsonRequest;
import cn.obbetor.android.client.config.AppGlobals;
import cn.obbetor.android.client.config.UrlConfig;
import cn.obbetor.android.client.config2.ConfigManager;
import cn.obbetor.android.client.config2.CouponManager;
import cn.obbetor.android.client.config2.UserSession;
import cn.obbetor.android.client.core.config2.model.ServiceConfig;
import cn.obbetor.android.client.model.net.CouponListResponse;
import cn.obbetor.android.client.model.net.CouponResponse;
import cn.obbetor.android.client.module.account.event.LoginEvent;
import cn.obbetor.android.client.module.coupon.ui.CouponActivity;
import cn.obbetor.android.client.module.coupon.ui.CouponAdapter;
import cn.obbetor.android.client.module.share.EDJBaseWebViewActivity;
import cn.obbetor.android.client.ui.widgets.DragListView;
import cn.obbetor.android.client.util.AppUtil;
import cn.obbetor.android.client.util.DensityUtil;
import cn.obbetor.android.client.util.ThreadUtils;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;

public class CouponsListView extends BaseView {

    private Context context;
    private DragListView listView;
    private TextView validView, buyCouponView;
    private EDJEmptyView emptyView;
    private CanClearEditText exchangeEdit;
    private RelativeLayout noDataContainer;
    private LinearLayout bottomLayout;
    /**
     * Boxed type set by init; the value 1 shows the instruction row and bottom bar and selects the
     * by-type query, any other value selects the by-status query. It is unboxed in comparisons, so
     * init must run before initViews or loadCoupons.
     */
    private Integer couponType;
    /**
     * All coupons loaded so far across pages, created in init; its size decides the next page
     * index for load-more.
     */
    private List<CouponResponse> couponList;
    /**
     * Creates and binds the row views; listAdapter only wraps it so the ListView-based
     * DragListView can show those rows.
     */
    private CouponAdapter adapter;
    private CouponListAdapter listAdapter;
    private final int pageSize = 10;
    /**
     * Kept so each new list load can cancel the one still in flight, leaving only the latest
     * response to reach showCoupons.
     */
    private GsonRequest<CouponListResponse> couponRequest;
    private GsonRequest<BaseActivityInfo> exchangeRequest;
    /**
     * Filled by the exchange button's click handler just before exchangeCoupon runs, which reads
     * it instead of taking it as a parameter.
     */
    private String exchangeCode;
    public CouponsListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancelling the pending list request means Volley delivers neither of its callbacks, so
        // showCoupons does not run against a detached view.
        if (couponRequest != null) {
            couponRequest.cancel();
        }
    }

    /**
     * Binds the coupon in exchangeCode to the logged-in user's phone; an empty token only shows a
     * login prompt and sends nothing. Any earlier bind request is cancelled first so a single bind
     * is pending at a time.
     */
    private void exchangeCoupon(String token) {
        // Loading is shown before the token check, so the empty-token branch below has to hide it
        // again.
        showLoading(context.getString(R.string.coupon_binging));
        if (TextUtils.isEmpty(token)) {
            ToastUtil.showMessage("请登录");
            hideLoading();
        } else {
            if (exchangeRequest != null) {
                exchangeRequest.cancel();
            }
            exchangeRequest = CouponRequests.bindCoupon(exchangeCode, UserSession.getUserInfo().phone, new Response.Listener<BaseActivityInfo>() {
                @Override
                public void onResponse(BaseActivityInfo response) {
                    hideLoading();
                    exchangeEdit.setText("");
                    // Reloads from page 0 so the newly bound coupon shows up; the error path below
                    // does not reload.
                    refresh();
                    if (exchangeRequest != null) {
                        exchangeRequest.cancel();
                        exchangeRequest = null;
                    }
                    // Notifies subscribers of the ad event bus with a LoginEvent after a
                    // successful bind.
                    AppGlobals.adEventBus.post(new LoginEvent());
                    Toast.makeText(CouponsListView.this.context, "兑换成功", Toast.LENGTH_SHORT).show();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // The input is cleared on failure too, so the user must type the code again to
                    // retry.
                    ToastUtil.showMessage(error.getLocalizedMessage());
                    hideLoading();
                    exchangeEdit.setText("");
                    if (exchangeRequest != null) {
                        exchangeRequest.cancel();
                        exchangeRequest = null;
                    }
                }
            });

        }

    }

    /**
     * Inflates the coupon layout into this view, wires refresh, load-more and the click handlers,
     * then shows or hides the instruction row and bottom bar by couponType.
     */
    private void initViews() {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.activity_coupons, this);
        noDataContainer = (RelativeLayout) findViewById(R.id.container_no_data);
        bottomLayout = (LinearLayout) findViewById(R.id.rl_bottom);
        validView = (TextView) findViewById(R.id.tv_valid);
        buyCouponView = (TextView) findViewById(R.id.tv_buy_coupon);
        emptyView = (EDJEmptyView) findViewById(R.id.layout_no_coupon);
        listView = (DragListView) findViewById(R.id.lv_coupon_list);
        View instructionView = findViewById(R.id.rl_instruction);
        TextView exchangeCouponBtn = (TextView) findViewById(R.id.tv_exchange_coupon);
        exchangeEdit = (CanClearEditText) findViewById(R.id.et_exchange_coupon);
        exchangeEdit.showLines();
        exchangeEdit.setTextSize(14.0F);
        exchangeEdit.getEditText().setTextColor(getResources().getColor(R.color.text_color_999));
        TextView intruction = (TextView) findViewById(R.id.tv_instruction);

        // Starts with no data; showCoupons supplies couponList through setData on every update.
        adapter = new CouponAdapter(context, null);
        listAdapter = new CouponListAdapter();
        listView.setAdapter(listAdapter);
        listView.setOnRefreshListener(new DragListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadCoupons(true);
            }
        });
        listView.setOnLoadMoreListener(new DragListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadCoupons(false);
            }
        });
        exchangeCouponBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Repeated quick taps are ignored, so a double tap cannot send two bind requests.
                if (AppUtil.isFastClick()) {
                    return;
                }
                // Trimmed, so input that is only spaces counts as empty and gets the prompt toast
                // instead of a request.
                exchangeCode = exchangeEdit.getText().trim();
                if (TextUtils.isEmpty(exchangeCode)) {
                    Toast.makeText(context, R.string.input_exchange_coupons, Toast.LENGTH_SHORT).show();
                } else {
                    exchangeCoupon(UserSession.getToken());
                }
            }
        });
        validView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtil.isFastClick()) {
                    return;
                }
                Intent intent = new Intent(context, CouponActivity.class);
                context.startActivity(intent);
            }
        });

        buyCouponView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtil.isFastClick()) {
                    return;
                }
                // Uses the cached service config only; if it is absent or has no purchase URL, an
                // error toast is shown instead of opening a page.
                ServiceConfig config = (ServiceConfig) ConfigManager.getInstance().getCached(ServiceConfig.class);
                if (config==null || TextUtils.isEmpty(config.buyCouponUrl)) {
                    ToastUtil.showMessage("系统错误");
                }else {
                    AppGlobals.orderApi.openUrl(context,config.buyCouponUrl);
                }
            }
        });

        intruction.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                EDJBaseWebViewActivity.start(context, UrlConfig.getCouponIntroUrl(), true,
                        false);
            }
        });
        if (couponType == 1) {
            instructionView.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.VISIBLE);
        } else {
            instructionView.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);
        }


    }

    public CouponAdapter getAdapter() {
        return adapter;
    }

    /**
     * Set by the host to defer a reload; consumed once by onPagerScrollStateChanged.
     */
    private boolean needRefresh;

    public void setNeedRefresh(boolean needRefresh) {
        this.needRefresh = needRefresh;
    }

    public void onPagerScrollStateChanged() {
        if (needRefresh) {
            // Cleared before refreshing, so further scroll-state changes do not reload again until
            // the flag is set anew.
            needRefresh = false;
            refresh();
        }
    }

    public void refresh() {
        loadCoupons(true);
    }

    /**
     * Must be called once before any other use: stores the type, creates the empty list, builds
     * the views and keeps the list hidden until the first load fills it.
     */
    public void init(Integer couponType) {
        this.couponType = couponType;
        couponList = new ArrayList<>();
        initViews();
        listView.setVisibility(View.GONE);
    }

    /**
     * Loads one page; isRefresh true asks for page 0 and later replaces the list, false asks for
     * the page after those already held.
     */
    private void loadCoupons(final boolean isRefresh) {
        showLoading(getContext().getString(R.string.default_waiting));
        int page = 0;
        if (!isRefresh) {
            // Page index is the number of started pages, e.g. 20 held coupons give 20/10 + 0 = 2,
            // and 25 give 2 + 1 = 3; a refresh stays at 0.
            page = (couponList.size() / pageSize) + (couponList.size() % pageSize > 0 ? 1 : 0);
        }
        if (couponType == 1) {
            if (couponRequest != null) {
                couponRequest.cancel();
            }
             // Both callbacks hide loading and go to showCoupons; an error is passed on as a null
             // response so the empty state can be shown.
             couponRequest = CouponRequests.queryCouponListByType("-1", page, pageSize, 0, "","all",new Response.Listener<CouponListResponse>() {
                @Override
                public void onResponse(CouponListResponse response) {
                    hideLoading();
                    showCoupons(response, isRefresh);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    hideLoading();
                    showCoupons(null, isRefresh);
                }
            });
            // Marks the shared coupon manager as refreshed as soon as the by-type request is sent,
            // before any response arrives.
            CouponManager.getInstance().setRefreshed(true);

        } else {
            if (couponRequest != null) {
                couponRequest.cancel();
            }
            couponRequest = CouponRequests.queryCouponListByStatus("-1", page, pageSize, 0, "","all",new Response.Listener<CouponListResponse>() {
                @Override
                public void onResponse(CouponListResponse response) {
                    hideLoading();
                    showCoupons(response, isRefresh);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    hideLoading();
                    showCoupons(null, isRefresh);
                }
            });
        }
    }

    /**
     * Applies a page result on the UI thread, since Volley callbacks may be delivered elsewhere. A
     * null response stands for a failed load.
     */
    private void showCoupons(final CouponListResponse response, final boolean isRefresh) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Ends the pull-to-refresh indicator in every branch, including failure.
                listView.onRefreshComplete();
                if (isRefresh) {
                    // A refresh drops the old list before anything else, so even a failed refresh
                    // leaves the adapter empty.
                    couponList.clear();
                    adapter.setData(couponList);
                }
                // Failure or a missing list: a refresh shows the empty view pushed down 25 dp,
                // while a failed load-more leaves the current rows as they are.
                if (response == null || response.couponList == null) {
                    if (isRefresh) {
                        noDataContainer.setVisibility(View.VISIBLE);
                        emptyView.showEmpty();
                        emptyView.setContentTopMargin(DensityUtil.dp2px(getContext(),25.0F));
                        listView.setVisibility(View.GONE);
                    }
                } else {
                    // An empty page on refresh means no coupons at all; on load-more it only means
                    // no more, so the current rows stay visible.
                    if (response.couponList.size() == 0) {
                        if (isRefresh) {
                            noDataContainer.setVisibility(View.VISIBLE);
                            listView.setVisibility(View.GONE);
                        } else {
                            noDataContainer.setVisibility(View.GONE);
                            listView.setVisibility(View.VISIBLE);
                            listView.onLoadMoreComplete();
                            adapter.setData(couponList);
                            listAdapter.notifyDataSetChanged();
                        }
                    } else {
                        // Appended after earlier pages, which keeps couponList.size() in step with
                        // the page arithmetic in loadCoupons.
                        couponList.addAll(response.couponList);
                        // a full page means more data may follow
                        if (response.couponList.size() % pageSize == 0) {
                            listView.onLoadMoreComplete();
                            listView.setLoadMoreEnabled(true);
                            listView.showFooter();
                        } else {
                            // A short page, e.g. 7 of 10, ends the load-more spinner without
                            // enabling load-more again.
                            listView.onLoadMoreComplete();
                        }
                        noDataContainer.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                        // setData must come before notifyDataSetChanged, because getCount reads
                        // its count from the wrapped adapter.
                        adapter.setData(couponList);
                        listAdapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }


    /** Shows the rows of the coupon adapter in the pull-to-refresh list. */
    private class CouponListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // The count comes from the wrapped adapter, which sees couponList only after setData;
            // getItem reads couponList directly, so the two stay in step only while setData
            // follows every change.
            return adapter.getItemCount();
        }

        @Override
        public Object getItem(int position) {
            return couponList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the ViewHolder stored as the recycled row's tag; a fresh holder is made with
            // view type 0 and tagged on its own item view so later calls can reuse it.
            RecyclerView.ViewHolder holder = convertView != null ? (RecyclerView.ViewHolder) convertView.getTag() : null;
            if (holder == null) {
                holder = adapter.onCreateViewHolder(parent, 0);
                holder.itemView.setTag(holder);
            }
            adapter.onBindViewHolder(holder, position);
            return holder.itemView;
        }
    }
}
