package cn.obbetor.android.client.router;

import android.content.Context;
import android.content.Intent;

import cn.obbetor.android.client.core.AppRouter;

public interface UrlRouter extends AppRouter {

    /**
     * 打开EdaijiaUrl,如果是普通Url，则打开EDJBaseWebView
     *
     * @param context
     * @param url
     */
    void openLink(Context context, String url);

    /**
     * 打开EdaijiaUrl,如果是普通Url，则打开RightsWebView
     *
     * @param context
     * @param url
     */
    void openUrl(Context context, String url);

    /**
     * @param context
     * @param urlString
     * @return true 已在应用内处理， false 未处理或已交给外部app处理
     */
    boolean handleUrl(Context context, String urlString);

    /**
     * @param context
     * @param pageId
     * @return true 打开页面， false 页面不存在或没有
     */
    boolean openPage(Context context, int pageId);

    /**
     * 使用全局Context打开页面
     *
     * @param pageId
     * @return true 打开页面， false 页面不存在或没有
     */
    boolean openPageById(int pageId);

    /**
     * @param url
     * @return true 已在应用内处理， false 未处理或已交给外部app处理
     */
    boolean openUrlFromGlobal(String url);

    /**
     * 使用全局Context处理链接
     *
     * @param urlString
     * @param hideButtonWhileCall
     * @return true 已在应用内处理， false 未处理或已交给外部app处理
     */
    boolean openUrlWithFlag(String urlString, boolean hideButtonWhileCall);


    /**
     * 获取目标页面的Intent，未登录时跳转登录页
     *
     * @param context
     * @param pageId
     * @return 可能为null
     */
    Intent buildIntent(Context context, int pageId);

    boolean openPageWithData(Context context,int pageId,String data);

    /**
     * 创建Intent
     *
     * @param context
     * @param pageId
     * @param autoLogin 0:不需要自动登陆 1:需要自动登陆
     * @return
     */
    Intent createIntent(Context context, int pageId, int autoLogin);
}
