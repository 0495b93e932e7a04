package cn.obbetor.android.client.biz.mapsearch.listener;

import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;

/** The route search's result listener, as the app's screens implement it. */
public interface RoutePlanResultListener extends OnGetRoutePlanResultListener {
}
