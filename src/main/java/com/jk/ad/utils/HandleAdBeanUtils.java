/*
 * Keeps the materials whose file name is in the list of stored file names, taking each name from
 * the material URL without its query or fragment. Null entries are skipped and the list order is
 * kept.
 */
package com.jk.ad.utils;

import com.jk.ad.bean.MaterialAdBean;

import java.util.ArrayList;
import java.util.List;

public class HandleAdBeanUtils {

    /** The materials whose file is among the stored file names. */
    public static List<MaterialAdBean> intersect(List<MaterialAdBean> list, List<String> fileNames) {
        List<MaterialAdBean> result = new ArrayList<>();
        for (MaterialAdBean bean : list) {
            if (bean != null && fileNames.contains(FileUtils.getFileName(bean.getMaterialUrl()))) result.add(bean);
        }
        return result;
    }
}
