package cn.obbetor.android.client.module.shouqi.data;

import com.flyco.tablayout.listener.CustomTabEntity;

/** A tab of the home tab bar, from the tab config: its page url and whether it is marked new. */
public class TabEntry implements CustomTabEntity {
    public final String id;
    public final String title;
    public final String newFlag;
    public final String url;

    public TabEntry(String id, String title, String newFlag, String url) {
        this.id = id;
        this.title = title;
        this.newFlag = newFlag;
        this.url = url;
    }

    @Override
    public String getTabTitle() {
        return title;
    }

    @Override
    public int getTabSelectedIcon() {
        return 0;
    }

    @Override
    public int getTabUnselectedIcon() {
        return 0;
    }
}
