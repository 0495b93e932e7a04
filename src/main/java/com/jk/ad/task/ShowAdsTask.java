/*
 * Keeps per-position ad state in memory and turns server responses into paths of materials already
 * downloaded to that position's folder. For display, getShowAds either reuses the cached list or
 * asks the model; getShowAdsCompleted stamps and stores the response and calls onAttach, which
 * filters it to ads with local files, saves that list in showMap and reports the ad at the
 * position's rotation index. For checking, checkAds leads to checkAdsCompleted and onCheck, which
 * only count playable ads. The click methods read showMap and indexMap, so they act on the ad
 * onAttach last reported. Exposure URLs fire when a response arrives, not when an ad is shown.
 */
package com.jk.ad.task;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.jk.ad.base.BaseTask;
import com.jk.ad.base.Contact;
import com.jk.ad.bean.LocationInfoBean;
import com.jk.ad.bean.MaterialAdBean;
import com.jk.ad.bean.ShowAdsBean;
import com.jk.ad.bean.ShowAdsMuteBean;
import com.jk.ad.listener.ViewADListener;
import com.jk.ad.manage.AdManage;
import com.jk.ad.manage.CheckADListener;
import com.jk.ad.manage.GetADListener;
import com.jk.ad.utils.BrowerUtils;
import com.jk.ad.utils.FileUtils;
import com.jk.ad.utils.ListUtils;
import com.jk.ad.utils.LogUtils;
import com.jk.ad.utils.UrlTextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 这里管理广告展示的逻辑
 */
public class ShowAdsTask extends BaseTask implements Contact.OnShowAdsChangedListener {

    private static ShowAdsTask instance;

    private String simpleName = "[ShowAdsTask]";

    //所有广告位广告组
    private HashMap<String, List<ShowAdsBean>> map = new HashMap<>();

    //可用的广告组，只保留本地存在素材文件的广告
    private HashMap<String, List<ShowAdsBean>> showMap = new HashMap<>();

    //核查广告时获取到的各广告位广告集合
    private HashMap<String, ShowAdsMuteBean> ad_map_view = new HashMap<>();

    /**
     * Per position, the rotation index into that position's showMap list; getShowAdsCompleted
     * resets it to 0, getShowAds advances it, and the click methods read it.
     */
    private HashMap<String, Integer> indexMap = new HashMap<>();

    private ShowAdsTask() {
    }

    public static ShowAdsTask getInstance() {
        if (instance == null) {
            synchronized (ShowAdsTask.class) {
                if (instance == null) {
                    instance = new ShowAdsTask();
                }
            }
        }
        return instance;
    }

    /**
     * 核查广告
     */
    public void checkAds(String show_ad_code, String request_ad_code, LocationInfoBean bean, CheckADListener listener) {
        LogUtils.i("JK-SDK", simpleName + "获取网络数据");
        // The model reports back through checkAdsCompleted, with this task passed as the callback
        // and the listener carried along.
        getModel().checkShowAds(show_ad_code, request_ad_code, listener, this);
    }

    /**
     * 核查广告结束
     */
    @Override
    public void checkAdsCompleted(ShowAdsMuteBean mSplashAds, String ad_code, CheckADListener listener) {
        // A missing response or material list reports a count of zero and leaves any earlier check
        // result in ad_map_view.
        if (mSplashAds == null || mSplashAds.getMaterialInfo() == null) {
            getCount(0, listener);
        } else {
            List<ShowAdsBean> materialInfo = mSplashAds.getMaterialInfo();
            for (int i = 0; i < materialInfo.size(); i++) {
                ShowAdsBean adsBean = materialInfo.get(i);
                if (adsBean == null) {
                    continue;
                }
                // Each ad gets a fetch timestamp, and its non-empty detect URLs are converted and
                // fired as exposures as soon as the check response arrives.
                adsBean.setCreateTime(System.currentTimeMillis());
                List<String> detectUrls = adsBean.getDetectUrls();
                if (detectUrls == null) {
                    continue;
                }
                for (int j = 0; j < detectUrls.size(); j++) {
                    String temp = detectUrls.get(j);
                    if (!TextUtils.isEmpty(temp)) {
                        FireTask fireTask = FireTask.getInstance();
                        LogUtils.i("JK-SDK", "曝光监测：" + UrlTextUtils.convert(temp));
                        fireTask.fire(UrlTextUtils.convert(temp));
                    }
                }
            }
            // Cached per position for getCache and onCheck; a newer check replaces the previous
            // one.
            ad_map_view.put(ad_code, mSplashAds);
            onCheck(ad_code, listener);
        }
    }

    /**
     * 从缓存中获取广告
     */
    public ShowAdsMuteBean getCache(String ad_code) {
        LogUtils.i("JK-SDK", simpleName + "获取本地数据");
        // Returns null when no check has completed for this position.
        return ad_map_view.get(ad_code);
    }

    /**
     * count is the number of ads with at least one local material file; with a null listener it is
     * only logged.
     */
    public void getCount(int count, CheckADListener listener) {
        LogUtils.i("JK-SDK", simpleName + "可播放广告数量：" + count);
        if (listener == null || listener == null) {
            return;
        }
        listener.ADCount(count);
    }

    /**
     * 展示广告错误
     */
    public void getError(String e, GetADListener listener) {
        LogUtils.i("JK-SDK", simpleName + e);
        if (listener == null || listener == null) {
            return;
        }
        listener.ADError(e);
    }

    /**
     * 展示广告
     */
    public void getShowAds(String show_ad_code, String request_ad_code, LocationInfoBean bean, GetADListener listener) {
        // Rotation step: the stored index is advanced and wrapped against the filtered showMap
        // list, not the full response, so with three playable ads successive calls give 0, 1, 2,
        // then 0 again. A position seen for the first time starts at 0.
        List<ShowAdsBean> list = map.get(show_ad_code);
        List<ShowAdsBean> adsBeans = showMap.get(show_ad_code);
        Integer currentIndex = indexMap.get(show_ad_code);
        if (currentIndex == null) {
            currentIndex = 0;
        } else {
            currentIndex++;
            if (list != null && currentIndex >= adsBeans.size()) {
                currentIndex = 0;
            }
        }
        indexMap.put(show_ad_code, currentIndex);

        //没有广告时获取网络数据
        if (list == null || currentIndex >= adsBeans.size() || adsBeans.get(currentIndex) == null) {
            // Goes to the network when nothing was fetched yet, the index falls outside the
            // playable list or the slot is empty; getShowAdsCompleted then resets the index to 0.
            getModel().getShowAds(show_ad_code, request_ad_code, listener, this);
            return;
        }

        //有广告时核对广告
        if (currentIndex == null || currentIndex == 0) {
            // Index 0 always refetches, so each pass through the rotation begins with fresh data
            // and fresh exposure pings.
            getModel().getShowAds(show_ad_code, request_ad_code, listener, this);
            return;
        }
        // Any other slot is reused only within 60000 ms of its fetch: fetched at time T, a call at
        // T+45 s is served from cache while one at T+61 s refetches.
        long createTime = adsBeans.get(currentIndex).getCreateTime();
        long current = System.currentTimeMillis();
        if ((current - createTime) > 60000L) {
            getModel().getShowAds(show_ad_code, request_ad_code, listener, this);
            return;
        }

        // Cache path: onAttach re-filters the stored response against the current folder contents
        // and shows the ad at the new index.
        onAttach(show_ad_code, listener);

    }

    @Override
    public void getShowAdsCompleted(ShowAdsMuteBean mSplashAds, String ad_code, GetADListener listener) {
        // A null response or material list reaches the listener as an error and keeps the previous
        // map and index.
        if (mSplashAds == null || mSplashAds.getMaterialInfo() == null) {
            getError("展示广告为空", listener);
        } else {
            List<ShowAdsBean> materialInfo = mSplashAds.getMaterialInfo();
            for (int i = 0; i < materialInfo.size(); i++) {
                ShowAdsBean adsBean = materialInfo.get(i);
                if (adsBean == null) {
                    continue;
                }
                // This timestamp is what getShowAds compares with its 60-second limit; exposure
                // URLs for every ad in the response fire now, before any ad is displayed.
                adsBean.setCreateTime(System.currentTimeMillis());
                List<String> detectUrls = adsBean.getDetectUrls();
                if (detectUrls == null) {
                    continue;
                }
                for (int j = 0; j < detectUrls.size(); j++) {
                    String temp = detectUrls.get(j);
                    if (!TextUtils.isEmpty(temp)) {
                        FireTask fireTask = FireTask.getInstance();
                        LogUtils.i("JK-SDK", "曝光监测：" + UrlTextUtils.convert(temp));
                        fireTask.fire(UrlTextUtils.convert(temp));
                    }
                }
            }
            // The full response replaces the cached list and the index is reset, so the first
            // playable ad is shown after each fetch.
            map.put(ad_code, materialInfo);
            indexMap.put(ad_code, 0);
            onAttach(ad_code, listener);
        }
    }

    /**
     * 展示广告失败
     */
    @Override
    public void getShowAdsError(String what, String ad_code, GetADListener listener) {
        LogUtils.i("JK-SDK", simpleName + ad_code + "展示广告获取失败：" + what);
        getError(what, listener);
    }

    /**
     * count is the number of playable ads, not of paths; the paths reach the listener only when
     * non-null, and a ViewADListener also receives the chosen ad's display time.
     */
    public void getSuccess(int count, ArrayList<String> path, int dturation, GetADListener listener) {
        if (path != null) {
            LogUtils.i("JK-SDK", simpleName + "本地可以展示的文件路径：" + path.toString());
        }
        if (path != null && listener != null) {
            listener.ADSuccess(count, path);
        }
        if (listener != null && listener instanceof ViewADListener) {
            ((ViewADListener) listener).ADTimeSuccess(dturation);
        }
    }

    /**
     * 获取广告完成了，通知观察者
     */
    public void onAttach(String ad_code, GetADListener listener) {
        //获取到有效的广告
        List<ShowAdsBean> mSplashAds = map.get(ad_code);
        Integer showIndex = indexMap.get(ad_code);
        if (mSplashAds == null || showIndex == null) {
            getError("广告位下无广告", listener);
            return;
        }
        //筛选可用的广告
        List<ShowAdsBean> adsBeans = new ArrayList<>();
        // adsBeans and mPath grow in step, one entry each per kept ad, so one index selects an ad
        // and its local files; an ad is kept only if a file name cut from one of its material URLs
        // exists in the position's folder. Three ads where the second has no downloaded file leave
        // two entries, and index 1 picks the third ad.
        List<List<String>> mPath = new ArrayList<>();
        for (int i = 0; i < mSplashAds.size(); i++) {
            ShowAdsBean adsBean = mSplashAds.get(i);
            if (adsBean == null) {
                continue;
            }
            List<MaterialAdBean> mSplashBeans = adsBean.getMaterials();
            if (mSplashBeans != null) {
                LogUtils.i("JK-SDK", simpleName + "需要展示的Url集合：" + new Gson().toJson(mSplashBeans));
            }
            if (mSplashBeans == null) {
                mSplashBeans = new ArrayList<>();
            }
            List<String> fileList = new ArrayList<>();
            for (int j = 0; j < mSplashBeans.size(); j++) {
                MaterialAdBean bean = mSplashBeans.get(j);
                if (bean == null) {
                    continue;
                }
                fileList.add(FileUtils.getFileName(bean.getMaterialUrl()));
            }
            LogUtils.i("JK-SDK", simpleName + "需要展示的文件名：" + fileList.toString());
            List<String> fileNameList = FileUtils.getFileNameList(AdManage.getInstance().getPath(ad_code));
            if (fileNameList != null && fileNameList.size() != 0) {
                LogUtils.i("JK-SDK", simpleName + "本地存在的文件名：" + fileNameList.toString());
            }
            List<String> intersect = ListUtils.intersect(fileList, fileNameList);
            if (intersect != null) {
                LogUtils.i("JK-SDK", simpleName + "本地可以展示的文件名：" + intersect.toString());
            }
            if (intersect == null || intersect.size() == 0) {
                continue;
            }
            adsBeans.add(adsBean);
            mPath.add(intersect);
        }
        // showMap is replaced on every call, so the click methods and the next getShowAds wrap use
        // this filtered list.
        showMap.put(ad_code, adsBeans);
        // An index outside the filtered list reports an error to the listener.
        if (showIndex < 0 || showIndex >= adsBeans.size()) {
            getError("广告位下无广告", listener);
            return;
        }
        ShowAdsBean showAdsBean = adsBeans.get(showIndex);
        List<String> showList = mPath.get(showIndex);
        ArrayList<String> path = new ArrayList<>();
        if (showList == null || showList.size() == 0) {
            showList = new ArrayList<>();
        }
        for (int i = 0; i < showList.size(); i++) {
            String file = showList.get(i);
            if (TextUtils.isEmpty(file)) {
                continue;
            }
            // Each path is the position folder, the platform separator and a matching file name;
            // empty names are skipped.
            path.add(AdManage.getInstance().getPath(ad_code) + File.separator + file);
        }
        int materialDisplayTime = showAdsBean.getMaterialDisplayTime();
        getSuccess(adsBeans.size(), path, materialDisplayTime, listener);
    }

    /**
     * Runs the same filtering as onAttach over the cached check result but only counts ads with
     * local files; showMap and indexMap are untouched, so checking never changes what a click acts
     * on.
     */
    public void onCheck(String ad_code, CheckADListener listener) {
        //获取到有效的广告
        ShowAdsMuteBean mSplashAds = ad_map_view.get(ad_code);
        if (mSplashAds == null || mSplashAds.getMaterialInfo() == null) {
            getCount(0, listener);
            return;
        }
        //筛选可用的广告
        List<ShowAdsBean> mSplashAd = mSplashAds.getMaterialInfo();
        List<List<String>> mPath = new ArrayList<>();
        for (int i = 0; i < mSplashAd.size(); i++) {
            ShowAdsBean adsBean = mSplashAd.get(i);
            if (adsBean == null) {
                continue;
            }
            List<MaterialAdBean> mSplashBeans = adsBean.getMaterials();
            if (mSplashBeans != null) {
                LogUtils.i("JK-SDK", simpleName + "需要展示的Url集合：" + new Gson().toJson(mSplashBeans));
            }
            if (mSplashBeans == null) {
                mSplashBeans = new ArrayList<>();
            }
            List<String> fileList = new ArrayList<>();
            for (int j = 0; j < mSplashBeans.size(); j++) {
                MaterialAdBean bean = mSplashBeans.get(j);
                if (bean == null) {
                    continue;
                }
                fileList.add(FileUtils.getFileName(bean.getMaterialUrl()));
            }
            LogUtils.i("JK-SDK", simpleName + "需要展示的文件名：" + fileList.toString());
            List<String> fileNameList = FileUtils.getFileNameList(AdManage.getInstance().getPath(ad_code));
            if (fileNameList != null && fileNameList.size() != 0) {
                LogUtils.i("JK-SDK", simpleName + "本地存在的文件名：" + fileNameList.toString());
            }
            List<String> intersect = ListUtils.intersect(fileList, fileNameList);
            if (intersect == null || intersect.size() == 0) {
                continue;
            }
            mPath.add(intersect);
        }
        getCount(mPath.size(), listener);
    }

    /**
     * 执行广告点击
     */
    public void onClick(String ad_code) {
        List<ShowAdsBean> showAd = showMap.get(ad_code);
        Integer currentIndex = indexMap.get(ad_code);
        // Acts on the ad at the current index of the last filtered list; a missing or out-of-range
        // index returns without tracking anything.
        if (currentIndex == null || showAd == null || currentIndex < 0 || currentIndex >= showAd.size()) {
            return;
        }
        ShowAdsBean adsBean = showAd.get(currentIndex);
        if (adsBean == null) {
            return;
        }
        // 发射点击事件
        List<String> clickUrls = adsBean.getClickUrls();
        if (clickUrls != null) {
            for (int i = 0; i < clickUrls.size(); i++) {
                String url = clickUrls.get(i);
                // Each click URL is logged before the empty check, and only non-empty ones are
                // converted and fired.
                FireTask fireTask = FireTask.getInstance();
                LogUtils.i("JK-SDK", simpleName + "点击监测：" + url);
                if (TextUtils.isEmpty(url)) {
                    continue;
                }
                fireTask.fire(UrlTextUtils.convert(url));
            }
        }
        List<MaterialAdBean> materials = adsBean.getMaterials();
        if (materials == null || materials.size() == 0) {
            return;
        }
        //随机选取一个进行跳转
        int size = materials.size();
        // Math.random is in [0, 1), so the product floors to 0 through size-1: with three
        // materials a draw of 0.7 gives 2.1 and index 2. A null material or empty redirect opens
        // nothing.
        int index = (int) (Math.random() * size);
        LogUtils.i("JK-SDK", simpleName + "Index:" + index);
        MaterialAdBean adBean = materials.get(index);
        if (adBean == null) {
            return;
        }
        String redirectUrl = adBean.getRedirectUrl();
        if (TextUtils.isEmpty(redirectUrl)) {
            return;
        }
        // Opens the converted redirect link through BrowerUtils with the AdManage context.
        BrowerUtils.startLinkUrl(AdManage.getInstance().getContext(), UrlTextUtils.convert(redirectUrl));
    }


    /**
     * 点击事件的处理逻辑
     * 发送点击监测，并以数组形式返回当前广告所有素材的跳转链接，由app端处理跳转。
     */
    public List<String> onClickWithReturn(String ad_code) {
        // Invalid state or a null ad returns an empty list; a null redirect adds an empty string
        // so that material keeps its entry, while null materials add nothing.
        List<String> rectUrl = new ArrayList<>();
        List<ShowAdsBean> showAd = showMap.get(ad_code);
        Integer currentIndex = indexMap.get(ad_code);
        if (currentIndex == null || showAd == null || currentIndex < 0 || currentIndex >= showAd.size()) {
            return new ArrayList<>();
        }
        ShowAdsBean adsBean = showAd.get(currentIndex);
        if (adsBean == null) {
            return rectUrl;
        }
        // 发射点击事件
        List<String> clickUrls = adsBean.getClickUrls();
        if (clickUrls != null) {
            for (int i = 0; i < clickUrls.size(); i++) {
                String url = clickUrls.get(i);
                FireTask fireTask = FireTask.getInstance();
                LogUtils.i("JK-SDK", simpleName + "点击监测：" + url);
                if (TextUtils.isEmpty(url)) {
                    continue;
                }
                fireTask.fire(UrlTextUtils.convert(url));
            }
        }
        List<MaterialAdBean> materials = adsBean.getMaterials();
        if (materials == null) {
            return rectUrl;
        }
        for (int i = 0; i < materials.size(); i++) {
            MaterialAdBean adBean = materials.get(i);
            if (adBean == null) {
                continue;
            }
            String redirectUrl = adBean.getRedirectUrl();
            if (redirectUrl != null) {
                rectUrl.add(UrlTextUtils.convert(redirectUrl));
            } else {
                rectUrl.add("");
            }
        }
        return rectUrl;
    }

}
