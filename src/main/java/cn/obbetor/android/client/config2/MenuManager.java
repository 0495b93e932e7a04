/*
 * Builds the side-menu item list and maps menu keys to drawable icons. The singleton captures the
 * application's Resources on first use. buildMenuItems reads the user session on every call, so
 * the account hint follows the current login state.
 */
package cn.obbetor.android.client.config2;

import android.content.res.Resources;

import cn.obbetor.android.base.app.Application;
import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.model.beans.MenuItem;

import java.util.LinkedList;

public class MenuManager {
    public static String  ORDER            = "order";
    public static String  ACCOUNT          = "account";
    public static String  MESSAGE          = "message";
    public static String  ADVISE           = "advise";
    public static String  SETTINGS         = "settings";
    public static String  H5               = "h5";
    /**
     * The array copies the key values when the class is initialised, so reassigning a key field
     * later leaves MENU_KEYS unchanged.
     */
    public static String[] MENU_KEYS = { ORDER, ACCOUNT, MESSAGE,
            ADVISE, SETTINGS, H5 };

    Application app;
    Resources resources;

    static MenuManager instance;

    public static MenuManager getInstance() {
        if (instance == null) {
            instance = new MenuManager();
        }
        return instance;
    }

    private MenuManager() {
        app = EDJApp.getInstance();
        resources = app.getResources();
    }

    /**
     * Returns four items, numbered 0 to 3 in the third argument: order, account, feedback and
     * settings. MESSAGE and H5 are never added here. The account entry carries the account_tip
     * string when there is no user info or it lacks account info, and an empty string otherwise.
     */
    public LinkedList<MenuItem> buildMenuItems() {
        LinkedList<MenuItem> menuItems = new LinkedList<MenuItem>();

        menuItems.add(new MenuItem(ORDER, resources
                .getString(R.string.menu_history_order), 0, "", "", ""));

        if (UserSession.getUserInfo() != null && UserSession.getUserInfo().hasAccountInfo()) {
            menuItems.add(new MenuItem(ACCOUNT, resources
                    .getString(R.string.menu_accout), 1, "", "", ""));
        } else {
            menuItems.add(new MenuItem(ACCOUNT, resources
                    .getString(R.string.menu_accout), 1, resources
                    .getString(R.string.account_tip), "", ""));
        }

        menuItems.add(new MenuItem(ADVISE, resources
                .getString(R.string.menu_feedback), 2, "", "", ""));
        menuItems.add(new MenuItem(SETTINGS, resources
                .getString(R.string.menu_more), 3, "", "", ""));

        return menuItems;
    }

    /**
     * A null key returns false, since each constant's equals receives null.
     */
    public boolean isMenuKey(String key) {
        for (String mk : MENU_KEYS) {
            if (mk.equals(key))
                return true;
        }
        return false;
    }

    /**
     * menuKey must not be null, because equals is called on it. H5 and any unlisted key return -1.
     */
    public int getMenuIcon(String menuKey) {
        if (menuKey.equals(ORDER)) {
            return R.drawable.menu_icon_order;
        }
        if (menuKey.equals(ACCOUNT)) {
            return R.drawable.menu_icon_account;
        }
        if (menuKey.equals(MESSAGE)) {
            return R.drawable.menu_icon_news;
        }
        if (menuKey.equals(ADVISE)) {
            return R.drawable.menu_icon_feedback;
        }
        if (menuKey.equals(SETTINGS)) {
            return R.drawable.menu_icon_setup;
        }

        return -1;
    }

}
