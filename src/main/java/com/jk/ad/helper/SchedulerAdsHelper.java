package com.jk.ad.helper;

import android.text.TextUtils;

import com.jk.ad.bean.SchedulerAdsBean;
import com.jk.ad.utils.FileUtils;

import java.util.ArrayList;
import java.util.List;

/** Picks URLs and file names out of the scheduled-ads answer. */
public class SchedulerAdsHelper {

    /** The material URLs scheduled for one position. */
    public static List<String> geturls(List<SchedulerAdsBean> list, String positionCode) {
        List<String> urls = new ArrayList<>();
        for (SchedulerAdsBean bean : list) {
            if (bean != null && TextUtils.equals(positionCode, bean.getPositionCode()) && !TextUtils.isEmpty(bean.getMaterialUrl())) {
                urls.add(bean.getMaterialUrl());
            }
        }
        return urls;
    }

    /** The file names of all scheduled materials. */
    public static List<String> getNames(List<SchedulerAdsBean> list) {
        List<String> names = new ArrayList<>();
        for (SchedulerAdsBean bean : list) {
            if (bean != null && !TextUtils.isEmpty(bean.getMaterialUrl())) {
                names.add(FileUtils.getFileName(bean.getMaterialUrl()));
            }
        }
        return names;
    }

    /** The URLs whose file name is among the given names. */
    public static List<String> getDownUrls(List<String> urls, List<String> names) {
        List<String> result = new ArrayList<>();
        for (String url : urls) {
            if (names.contains(FileUtils.getFileName(url))) result.add(url);
        }
        return result;
    }
}
