package cn.obbetor.android.client.module.order.data;

import com.flyco.tablayout.listener.CustomTabEntity;

/** A business tab of the home screen; eventType is the tab's page url (e.g. obbetor://101). */
public class FTabEntity implements CustomTabEntity {
    public final String title;
    public final String eventType;

    public FTabEntity(String title, String eventType) {
        this.title = title;
        this.eventType = eventType;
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
