package cn.obbetor.android.client.core;

/** Marks the app-wide services that AppGlobals hands out behind proxies (router, nearby info). */
public interface AppRouter {
}
