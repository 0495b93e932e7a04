package cn.obbetor.android.client.activity;

import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.data.ErrorMessages;
import cn.obbetor.android.client.maps.LocationService;

/** What the older screens share for the app's run: the server texts and the map location session. */
public class AppSession {

    private static ErrorMessages errorMessages = new ErrorMessages();
    private static LocationService locationService;

    public static ErrorMessages getErrorMessages() {
        return errorMessages;
    }

    public static void setErrorMessages(ErrorMessages messages) {
        if (messages != null) {
            errorMessages = messages;
        }
    }

    public static synchronized LocationService getLocationService() {
        if (locationService == null) {
            locationService = new LocationService(EDJApp.getInstance());
        }
        return locationService;
    }
}
