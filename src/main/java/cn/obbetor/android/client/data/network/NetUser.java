/*
 * Wraps account-related server calls: reading and saving profile data, requesting a verification
 * code or SMS login details, logging in, checking login status and logging out. Each method fills
 * a Hashtable whose "method" key names the server operation and submits it through
 * AsynTaskManager. In onTaskFinish it turns the JSON reply into arguments for its ActionN
 * callback. The state defaults to -1 and the message defaults to the check_network string. When a
 * reply parses, both come from its "code" and "message", and extra fields are read only when code
 * is 0. logout reads the phone and token from UserStatusManager, so a stored user must exist
 * before it is called.
 */
package cn.obbetor.android.client.data.network;

import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.module.account.model.UserInfo;
import cn.obbetor.android.client.data.UserStatusManager;
import cn.obbetor.android.client.util.PhoneFunc;
import cn.obbetor.android.client.util.actions.Action2;
import cn.obbetor.android.client.util.actions.Action3;
import cn.obbetor.android.client.util.actions.Action5;

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络数据库
 * 用户相关 */
public class NetUser {

    /**
     * 获得用户相关信息
     * @param callback 回调
     */
    public static void getUserInfo(String token, final Action3<Integer, UserInfo, String> callback) {
        Hashtable<String, String> params = new Hashtable<String, String>();
        params.put("method", "c.my.infoview");
        // Hashtable rejects null values, so token must be non-null or put throws before any
        // request is sent. The same holds for every parameter value put in the methods below.
        params.put("token", token);

        AsynTaskManager.execute(params, AsynTaskManager.GET, new AsynTaskListener() {
            @Override
            public void onTaskFinish(Object result) {
                int state = -1;
                String msg = EDJApp.getInstance().getString(R.string.check_network);
                // userInfo stays null unless code is 0 and the reply has a "data" object, so a
                // callback can receive state 0 with a null UserInfo.
                UserInfo userInfo = null;
                if (result != null) {
                    try {
                        JSONObject jsobj = new JSONObject(result.toString());
                        state = jsobj.optInt("code");
                        msg = jsobj.optString("message");
                        if(state == 0) {
                            JSONObject obj = jsobj.optJSONObject("data");
                            if(obj != null) {
                                userInfo = new UserInfo();
                                userInfo.setBalance(obj.optString("balance"));
                                userInfo.setEcoins(obj.optString("ecoins"));
                                // viptype is compared as the string "1", while vip is read as an
                                // int. For example, viptype "1" with vip 0 gives master card true
                                // and VIP false.
                                userInfo.setIsMasterCard("1".equals(obj.optString("viptype")));
                                userInfo.setIsVip(obj.optInt("vip") == 1);
                                userInfo.setPhone(obj.optString("phone"));
                                userInfo.setName(obj.optString("name"));
                                // optInt gives 0 when gender is absent.
                                userInfo.setSex(obj.optInt("gender"));
                                userInfo.setBackupPhone(obj.optString("backup_phone"));
                                userInfo.setCommonAddress(obj.optString("address"));
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // No null check here, unlike the other calls, so callers must pass a callback. msg
                // is read from the response when one is parsed, else it is the network-check text.
                callback.run(state, userInfo, msg);
            }
        });
    }

    /**
     * 保存用户相关信息
     * @param callback 回调
     */
    public static void saveUserInfo(String token, UserInfo userInfo, final Action2<Integer, String> callback) {
        Hashtable<String, String> params = new Hashtable<String, String>();
        params.put("method", "c.my.infosave");
        params.put("token", token);
        // Only name, gender, backup phone and common address are sent. Balance, coins, VIP flags
        // and phone are not part of the save. Gender goes as its decimal string, so 2 becomes "2".
        params.put("name", userInfo.getName());
        params.put("gender", String.valueOf(userInfo.getSex()));
        params.put("backup_phone", userInfo.getBackupPhone());
        params.put("address", userInfo.getCommonAddress());

        AsynTaskManager.execute(params, AsynTaskManager.POST, new AsynTaskListener() {
            @Override
            public void onTaskFinish(Object result) {
                int state = -1;
                String msg = EDJApp.getInstance().getString(R.string.check_network);
                if (result != null) {
                    try {
                        JSONObject json = new JSONObject(result.toString());
                        // Only code and message are read, because the save reply carries no
                        // payload that this code uses.
                        state = json.optInt("code");
                        msg = json.optString("message");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                if(callback != null) {
                    callback.run(state, msg);
                }
            }
        });
    }

    /**
     * 获得验证码
     * @param callback 回调
     */
    public static void getVerifycode(String phone, final Action2<Integer, String> callback) {
        Hashtable<String, String> params = new Hashtable<String, String>();
        params.put("method", "c.prelogin");
        params.put("phone", phone);
        params.put("os", "android");
        // os is fixed to "android" and type to "1", the same as in sendlogin.
        params.put("type", "1");

        AsynTaskManager.execute(params, AsynTaskManager.POST, new AsynTaskListener() {
            @Override
            public void onTaskFinish(Object result) {
                int state = -1;
                String msg = EDJApp.getInstance().getString(R.string.check_network);
                if (result != null) {
                    try {
                        JSONObject json = new JSONObject(result.toString());
                        state = json.optInt("code");
                        msg = json.optString("message");

                        if(state == 0) {
                            json.optJSONObject("data");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if(callback != null) {
                    callback.run(state, msg);
                }
            }
        });
    }

    /**
     * 获得验证码
     * @param callback 回调
     */
    public static void sendlogin(String phone, final Action5<Integer, String, String, String, String> callback) {
        Hashtable<String, String> params = new Hashtable<String, String>();
        params.put("method", "c.sendlogin");
        params.put("phone", phone);
        params.put("os", "android");
        params.put("type", "1");

        AsynTaskManager.execute(params, AsynTaskManager.POST, new AsynTaskListener() {
            @Override
            public void onTaskFinish(Object result) {
                int state = -1;
                // The three SMS fields start empty and stay empty unless code is 0 and data
                // exists. optString also returns "" for missing keys, so the callback never
                // receives null for them.
                String smsChannel = "";
                String smsContent = "";
                String smsLimit = "";
                String msg = EDJApp.getInstance().getString(R.string.check_network);
                if (result != null) {
                    try {
                        JSONObject json = new JSONObject(result.toString());
                        state = json.optInt("code");
                        msg = json.optString("message");

                        if(state == 0) {
                            JSONObject data = json.optJSONObject("data");

                            if(data != null) {
                                smsChannel = data.optString("channel");
                                smsContent = data.optString("sms");
                                smsLimit = data.optString("limit");
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if(callback != null) {
                    // The arguments go in this order: state, channel, SMS text, limit, then
                    // message.
                    callback.run(state, smsChannel, smsContent, smsLimit, msg);
                }
            }
        });
    }

    /**
     * 登录
     * @param callback 回调
     */
    public static void login(String phone, String verifycode, final Action3<Integer, String, String> callback) {
        Hashtable<String, String> params = new Hashtable<String, String>();
        params.put("method", "c.login");
        params.put("phone", phone);
        // The verification code is sent under the key "passwd".
        params.put("passwd", verifycode);
        params.put("os", "android");
        params.put("macaddress", PhoneFunc.getMacAddress());

        AsynTaskManager.execute(params, AsynTaskManager.POST, new AsynTaskListener() {
            @Override
            public void onTaskFinish(Object result) {
                int state = -1;
                // token stays the empty string on every path except code 0, so success is judged
                // by state, not by token.
                String token = "";
                String msg = EDJApp.getInstance().getString(R.string.check_network);
                if (result != null) {
                    try {
                        JSONObject json = new JSONObject(result.toString());
                        state = json.optInt("code");
                        msg = json.optString("message");
                        if(state == 0) {
                            token = json.optString("token");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if(callback != null) {
                    callback.run(state, token, msg);
                }
            }
        });
    }

    /**
     * loginstatus
     * @param callback 回调
     */
    public static void loginStatus(String phone, final Action3<Integer, String, String> callback) {
        Hashtable<String, String> params = new Hashtable<String, String>();
        // Same reply handling as login, but the request carries only phone and os, with no code or
        // device address.
        params.put("method", "c.loginstatus");
        params.put("phone", phone);
        params.put("os", "android");

        AsynTaskManager.execute(params, AsynTaskManager.POST, new AsynTaskListener() {
            @Override
            public void onTaskFinish(Object result) {
                int state = -1;
                String token = "";
                String msg = EDJApp.getInstance().getString(R.string.check_network);
                if (result != null) {
                    try {
                        JSONObject json = new JSONObject(result.toString());
                        state = json.optInt("code");
                        msg = json.optString("message");
                        if(state == 0) {
                            token = json.optString("token");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if(callback != null) {
                    callback.run(state, token, msg);
                }
            }
        });
    }

    /**
     * 注销
     * @param callback 回调
     */
    public static void logout(String token, String phone, final Action2<Integer, String> callback) {
        Hashtable<String, String> params = new Hashtable<String, String>();
        params.put("method", "c.logout");
        // Phone comes from the stored UserInfo and token from UserStatusManager. getUserInfo()
        // must return non-null, and both values must be non-null for Hashtable.put.
        params.put("phone", UserStatusManager.getUserInfo().getPhone());
        params.put("token", UserStatusManager.getToken());

        AsynTaskManager.execute(params, AsynTaskManager.POST, new AsynTaskListener() {
            @Override
            public void onTaskFinish(Object result) {
                int state = -1;
                String msg = EDJApp.getInstance().getString(R.string.check_network);
                if (result != null) {
                    try {
                        JSONObject json = new JSONObject(result.toString());
                        state = json.optInt("code");
                        // Only code and message are read. The reply carries no payload that this
                        // code uses.
                        msg = json.optString("message");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if(callback != null) {
                    callback.run(state, msg);
                }
            }
        });
    }
}
