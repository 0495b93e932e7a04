/*
 * Static wrappers that turn each account, login, profile, habit, address, city and privacy call
 * into a parameter map and hand it to BaseRequest.send with the type its answer's data is parsed
 * into. createParams drops any pair whose value is null, so optional arguments never appear in the
 * request. Calls that depend on where the user is pass their map through withLocation first. The
 * two login calls go through sendForToken, which reduces the answer to its token string.
 */
package cn.obbetor.android.client.api;

import cn.obbetor.android.client.api.request.BaseRequest;
import cn.obbetor.android.client.api.request.RequestHandle;
import cn.obbetor.android.client.api.request.ResponseListener;
import cn.obbetor.android.client.beans.CommentState;
import cn.obbetor.android.client.beans.VerifyInfo;
import cn.obbetor.android.client.model.beans.NearbyPoi;
import cn.obbetor.android.client.model.beans.TransactionInfo;
import cn.obbetor.android.client.model.net.CityItem;
import cn.obbetor.android.client.module.account.model.AccountItem;
import cn.obbetor.android.client.module.account.model.HabitConfig;
import cn.obbetor.android.client.module.account.model.PrivacyPolicyStatus;
import cn.obbetor.android.client.module.account.model.RechargeActivity2;
import cn.obbetor.android.client.module.account.model.UserInfo;
import cn.obbetor.android.client.module.order.data.ContactInfo;
import cn.obbetor.android.client.order.address.model.AddressInfo2;
import cn.obbetor.android.client.order.cache.LocationManager2;
import cn.obbetor.android.client.util.TypeUtils;

import com.android.volley.VolleyError;

import org.json.JSONObject;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

/** Account, login, habit, address and city calls; each answers through its listener. */
public class ApiRequests extends BaseRequest implements ApiMethods {

    /**
     * Type used for list answers: listOf(CityItem.class) stands for List<CityItem>, so the data
     * array is parsed element by element.
     */
    private static Type listOf(Class<?> cls) {
        return TypeUtils.newParameterizedType(List.class, cls);
    }

    /** Adds the coordinates and city of the preferred address, when there is one. */
    private static Map<String, String> withLocation(Map<String, String> params) {
        // Mutates and returns the same map, which createParams built as a HashMap. Without a
        // preferred address the map is left as it is, and the call goes out with no lat, lng or
        // city_id. A null cityId drops only city_id. Coordinates go as String.valueOf, so 31.23
        // becomes "31.23".
        AddressInfo2 address = LocationManager2.getInstance().getPreferredAddress();
        if (address != null) {
            params.put("lat", String.valueOf(address.latitude));
            params.put("lng", String.valueOf(address.longitude));
            if (address.cityId != null) {
                params.put("city_id", address.cityId);
            }
        }
        return params;
    }

    /** Hands the "token" of the answer's data to the listener. */
    private static RequestHandle sendForToken(Map<String, String> params, final ResponseListener<String> listener) {
        // Parses the answer's data as a plain JSONObject rather than a bean, since only one field
        // is read from it.
        RequestHandle handle = new RequestHandle(params);
        handle.send(JSONObject.class, new ResponseListener<JSONObject>() {
            @Override
            public void onSuccess(RequestHandle requestHandle, JSONObject data) {
                if (listener != null) {
                    // optString gives "" when data has no token, while a null data gives null, so
                    // a listener can receive "" or null instead of a token.
                    listener.onSuccess(requestHandle, data == null ? null : data.optString("token"));
                }
            }

            @Override
            public void onError(RequestHandle requestHandle, VolleyError error) {
                // Errors are forwarded unchanged. With a null listener the request still goes out
                // and both outcomes are dropped.
                if (listener != null) {
                    listener.onError(requestHandle, error);
                }
            }
        });
        return handle;
    }

    /**
     * sendLoginCode, requestPreLogin and requestVoiceVerify differ only in the method name; each
     * parses the answer's data as VerifyInfo.
     */
    public static RequestHandle sendLoginCode(String phone, ResponseListener<VerifyInfo> listener) {
        return send(createParams("method", SENDLOGIN, "phone", phone), VerifyInfo.class, listener);
    }

    public static RequestHandle requestPreLogin(String phone, ResponseListener<VerifyInfo> listener) {
        return send(createParams("method", PRELOGIN, "phone", phone), VerifyInfo.class, listener);
    }

    public static RequestHandle requestVoiceVerify(String phone, ResponseListener<VerifyInfo> listener) {
        return send(createParams("method", VERIFY_VOICE, "phone", phone), VerifyInfo.class, listener);
    }

    /** Answers the session token. */
    public static RequestHandle login(String phone, String code, String verifyType, String installId,
                                      ResponseListener<String> listener) {
        // The verification code travels under the key passwd. A null verifyType or installId is
        // left out of the request.
        return sendForToken(createParams("method", LOGIN, "phone", phone, "passwd", code,
                "verify_type", verifyType, "install_id", installId), listener);
    }

    /** Polled while the user confirms by SMS; answers the token once logged in. */
    public static RequestHandle getLoginStatus(String phone, ResponseListener<String> listener) {
        // Shares login's token handling but sends only the phone, so it can be repeated until a
        // token arrives.
        return sendForToken(createParams("method", LOGIN_STATUS, "phone", phone), listener);
    }

    public static RequestHandle logout(String userId, ResponseListener<Void> listener) {
        return send(createParams("method", LOGOUT, "user_id", userId), Void.class, listener);
    }

    public static RequestHandle getProfile(String token, ResponseListener<UserInfo> listener) {
        return send(createParams("method", MY_INFOVIEW, "token", token), UserInfo.class, listener);
    }

    public static RequestHandle saveProfile(UserInfo info, ResponseListener<UserInfo> listener) {
        // Null fields of info are omitted rather than sent empty. A null commonAddresses list
        // leaves common_address out altogether.
        return send(createParams("method", MY_INFOSAVE, "name", info.name, "sex", info.sex,
                "birthday", info.birthday, "verify_status", info.verifyStatus, "auth_type", info.authType,
                "source", info.source, "id_card_number", info.idCardNumber,
                "common_address", commonAddressJson(info.commonAddresses)), UserInfo.class, listener);
    }

    /** The profile's common-address slots, in order, as c.my.infoview gives them back. */
    private static String commonAddressJson(List<AddressInfo2> slots) {
        if (slots == null) return null;
        org.json.JSONArray array = new org.json.JSONArray();
        for (AddressInfo2 a : slots) {
            Map<String, Object> m = new java.util.HashMap<>();
            // A null or empty slot still adds an object, an empty one, so positions stay aligned:
            // [home, null, work] becomes three entries with {} in the middle.
            if (a != null && !a.isEmpty()) {
                m.put("name", a.name);
                m.put("address", a.address);
                // Coordinates go as strings, the same way withLocation sends them.
                m.put("lat", String.valueOf(a.latitude));
                m.put("lng", String.valueOf(a.longitude));
                m.put("city_id", a.cityId);
            }
            array.put(new JSONObject(m));
        }
        return array.toString();
    }

    public static RequestHandle getHabitConfig(String token, ResponseListener<HabitConfig> listener) {
        return send(createParams("method", CONFIG_GET_HABIT, "token", token), HabitConfig.class, listener);
    }

    /** habit is a JSON object of the habit keys to change. */
    public static RequestHandle saveHabit(String token, String habit, ResponseListener<Void> listener) {
        // habit goes as a single string parameter, so the caller serializes it beforehand.
        return send(createParams("method", CONFIG_SAVE_HABIT, "token", token, "habit", habit), Void.class, listener);
    }

    public static RequestHandle getAccountMenu(String token, ResponseListener<List<AccountItem>> listener) {
        return send(createParams("method", MY_ACCOUNT_MENU_LIST, "token", token), listOf(AccountItem.class), listener);
    }

    /** A page of balance records after lastCursor. */
    public static RequestHandle getTransactionList(String startCursor, String lastCursor, int pageSize,
                                                   ResponseListener<List<TransactionInfo>> listener) {
        // Null cursors are omitted. pageSize goes as its decimal string, so 20 becomes "20".
        return send(createParams("method", "c.my.feelist", "start_cursor", startCursor, "last_cursor", lastCursor,
                "page_size", pageSize), listOf(TransactionInfo.class), listener);
    }

    public static RequestHandle getRechargeActivity(String token, ResponseListener<RechargeActivity2> listener) {
        // The recharge offer is asked for at the preferred address, so withLocation adds lat, lng
        // and city_id when an address is set.
        return send(withLocation(createParams("method", RECHARGE_ACTIVITY, "token", token)), RechargeActivity2.class, listener);
    }

    public static RequestHandle getCommentState(ResponseListener<CommentState> listener) {
        return send(createParams("method", "c.comment.state"), CommentState.class, listener);
    }

    /** Places around the preferred address; forIm asks for the places a chat can share. */
    public static RequestHandle getNearbyPois(boolean forIm, ResponseListener<List<NearbyPoi>> listener) {
        // forIm true sends scene "im" and false sends scene "order"; both add the preferred
        // address's position.
        return send(withLocation(createParams("method", GPS_NEARBYPOIS, "scene", forIm ? "im" : "order")),
                listOf(NearbyPoi.class), listener);
    }

    public static RequestHandle getCommonAddresses(ResponseListener<List<AddressInfo2>> listener, int addrType) {
        // Unlike getAddressPrompts, this list is asked for without the user's position.
        return send(createParams("method", "c.address.common", "addr_type", addrType), listOf(AddressInfo2.class), listener);
    }

    /** Suggested destinations for the preferred address. */
    public static RequestHandle getAddressPrompts(ResponseListener<List<AddressInfo2>> listener, int addrType) {
        // Without a preferred address the prompts are asked for with addr_type alone.
        return send(withLocation(createParams("method", "c.address.prompt", "addr_type", addrType)), listOf(AddressInfo2.class), listener);
    }

    /** isClick: "1" the user took a suggested address, "0" closed the suggestions. */
    public static RequestHandle getAddressStrategy(String isClick, ResponseListener<String> listener) {
        // The answer's data is parsed straight into a String.
        return send(createParams("method", "c.address.strategy", "is_click", isClick), String.class, listener);
    }

    public static RequestHandle getUsedContacts(ResponseListener<List<ContactInfo>> listener) {
        return send(createParams("method", "c.contact.list"), listOf(ContactInfo.class), listener);
    }

    /** type: "opened" (cities in service) or "all". */
    public static RequestHandle getCityList(String bookingType, String type, String source,
                                            ResponseListener<List<CityItem>> listener) {
        // Each argument left null is omitted from the request.
        return send(createParams("method", CITY_LIST, "booking_type", bookingType, "type", type, "source", source),
                listOf(CityItem.class), listener);
    }

    public static RequestHandle uploadPrivacyPolicy(String version, String installId, ResponseListener<Object> listener) {
        return send(createParams("method", PRIVACY_POLICY_UPLOAD, "version", version, "install_id", installId),
                Object.class, listener);
    }

    public static RequestHandle checkPrivacyPolicy(String version, String installId, ResponseListener<PrivacyPolicyStatus> listener) {
        // Sends the same two fields as uploadPrivacyPolicy but parses the data as
        // PrivacyPolicyStatus.
        return send(createParams("method", PRIVACY_POLICY_CHECK, "version", version, "install_id", installId),
                PrivacyPolicyStatus.class, listener);
    }
}
