package cn.obbetor.android.client.data.config;

import java.util.List;

/** IM data kept for the app's lifetime: the common phrases last fetched. */
public class ImData {
    public static List<String> phrases;
}
