/*
 * Resolves a stable device identifier by falling back through memory, storage, OpenUDID and a
 * random UUID, and builds a device id from it plus phone digits. getUdid drives the chain. It
 * first reads a stored value from the preference lookup, then from a file in an edj folder on
 * external storage. If that is empty, it asks OpenUDID when OpenUDID is initialized. If the id is
 * still empty, it reads a random UUID from its own file, or creates one and saves it there. Files
 * are created only when absent and are never overwritten. The result is cached in memory only when
 * OpenUDID is initialized.
 */
package cn.obbetor.android.client.util;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.common.log.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.UUID;

import org.OpenUDID.OpenUDID_manager;

public class UdidManager {

    /**
     * Created eagerly, so baseFolder is fixed when the class loads.
     */
    private static UdidManager INSTANCE = new UdidManager();

    public static UdidManager getInstance() {
        return INSTANCE;
    }
    // for udid
    private static final String RANDOM_KEY = "edj_random";

    private static final String UDID_KEY = "edj_udid";


    private final String baseFolder = Environment
            .getExternalStorageDirectory().getPath() + "/edj";

    /**
     * An empty string means not yet resolved; callers test for emptiness, not for null.
     */
    private String cachedUdid = "";

    private String cachedOpenUdid = "";

    private boolean isOpenUdidEnabled() {
        return OpenUDID_manager.isInitialized();
    }

    @SuppressWarnings("unused")
    private String readPreference(Context ctx, String key) {
        return null;
    }

    @SuppressWarnings("unused")
    private boolean savePreference(Context ctx, String key, String value) {
        return false;
    }

    private void saveUdid(String udid) {
        writeFile(udid, UDID_KEY);
        savePreference(EDJApp.getInstance(), UDID_KEY, udid);

    }

    /**
     * Does nothing for an empty value. createNewFile returns false for an existing file, so a
     * stored id is never replaced. If the file was created but the write failed, it is deleted so
     * a later call can try again.
     */
    private synchronized void writeFile(String udid, String fileName) {
        if (!TextUtils.isEmpty(udid)) {
            File file = new File(baseFolder, fileName);
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            FileOutputStream stream = null;
            boolean created = false;
            boolean written = false;
            try {
                if (file.createNewFile()) {
                    created = true;
                    logUdid("saveUdidToFile",
                            String.format("saveUdidToFile id (%s)", udid));
                    stream = new FileOutputStream(file);
                    stream.write(udid.getBytes("UTF-8"));
                    stream.flush();
                    written = true;
                    stream.close();
                    stream = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (created && !written) {
                    file.delete();
                }
            }
        }
    }

    /**
     * The file is read only when the preference lookup gives an empty value.
     */
    private String readUdid() {
        String udid = readPreference(EDJApp.getInstance(), UDID_KEY);
        if (TextUtils.isEmpty(udid)) {
            udid = readFileUdid(UDID_KEY);
        }

        return udid;

    }

    /**
     * Reads at most 512 bytes in one read and decodes them with the default charset. trim drops
     * the unused zero bytes of the buffer along with any whitespace. Returns null when the file is
     * missing or reading throws.
     */
    private String readFileUdid(String fileName) {

        logUdid("getEdjUdidFromFile", "baseFolder= " + baseFolder);

        String id = null;

        if (!TextUtils.isEmpty(baseFolder)
                && !TextUtils.isEmpty(fileName)) {
            try {
                File file = new File(baseFolder, fileName);
                if (file.exists()) {
                    FileInputStream stream = new FileInputStream(file);
                    byte[] bytes = new byte[512];
                    stream.read(bytes);
                    stream.close();
                    id = new String(bytes);
                    id = id.trim();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!TextUtils.isEmpty(id)) {
                logUdid(
                        "getUdidFromFile",
                        String.format("get id (%s) from disk success", id));
            }
        }
        return id;
    }

    public String getOpenUdid() {
        if (TextUtils.isEmpty(cachedOpenUdid)) {
            cachedOpenUdid = OpenUDID_manager.getOpenUDID();
        }

        // A null from OpenUDID becomes an empty string, so callers never receive null.
        if (TextUtils.isEmpty(cachedOpenUdid)) {
            cachedOpenUdid = "";
        }

        logUdid("getOpenUDID",  "   >>>.openUdid " + cachedOpenUdid);

        return cachedOpenUdid;
    }

    private String cachedRandomId = "";

    private void saveRandomId(String randomId) {
        writeFile(randomId, RANDOM_KEY);
        savePreference(EDJApp.getInstance(), RANDOM_KEY, randomId);
    }

    private String readRandomId() {
        String id = readPreference(EDJApp.getInstance(), RANDOM_KEY);
        if (TextUtils.isEmpty(id)) {
            id = readFileUdid(RANDOM_KEY);
        }
        return id;
    }

    /**
     * Example: on a first launch with no stored id and OpenUDID initialized, the OpenUDID value is
     * returned, cached, and written to the edj_udid file. Without OpenUDID, the random id from
     * edj_random is returned, or a new UUID that is saved there. That id is neither cached as the
     * udid nor written to edj_udid, so each call repeats the storage lookup.
     */
    public synchronized String getUdid(){

        String udid = cachedUdid;
        logUdid("getEdjUDID" , "1.内存 " + udid);

        if(!TextUtils.isEmpty(udid)){
            return udid;
        }

        //从文件中获取
        udid= readUdid();
        logUdid("getEdjUDID" , "2.文件 " + udid);
        // True only when nothing was stored, so an id read from storage is not written back.
        boolean shouldSaveToFilte = TextUtils.isEmpty(udid);

        boolean openUdidEnabled = isOpenUdidEnabled();

        if(TextUtils.isEmpty(udid) && openUdidEnabled){
            //1.从OpenUDid获取
            udid = getOpenUdid();
            logUdid("getEdjUDID" , "3.openUdid " + udid);
        }

        if(TextUtils.isEmpty(udid)){
            //如果从openUdid中获取不到Udid

            if(TextUtils.isEmpty(cachedRandomId)){
                cachedRandomId = readRandomId();
                logUdid("getEdjUDID" , "4.random from file " + cachedRandomId);

                if(TextUtils.isEmpty(cachedRandomId)){
                    cachedRandomId = UUID.randomUUID().toString();

                    if(!TextUtils.isEmpty(cachedRandomId)){
                        saveRandomId(cachedRandomId);
                    }
                }
            }
            udid = cachedRandomId;

            logUdid("getEdjUDID" , "4.random " + udid);
        }


        if(!TextUtils.isEmpty(udid)){
            if(openUdidEnabled){
                cachedUdid = udid;
                if(shouldSaveToFilte){
                    saveUdid(udid);
                }
            }
            return udid;
        }

        // Returned only when every source yields an empty id.
        return "00000000" ;
    }

    private static void logUdid(String method,String log) {
        Logger.i("---udid---", "EdjUDIDManager.%s():%s", method, log);
    }

    /**
     * Builds the millisecond time without its first five digits, then a dash, then a random UUID;
     * for 1234567890123 the prefix is "67890123". The value is neither cached nor saved.
     */
    public synchronized String generateUdid(){
        return String.valueOf(System.currentTimeMillis()).substring(5) + "-" + UUID.randomUUID().toString();
    }



    /**
     * 使用UDID和手机号中的部分数字生成DeviceId，UDID为空时直接返回本机UDID
     */
    public String buildDeviceId(String udid, String phone){

        if(TextUtils.isEmpty(udid)){
            return getUdid();
        }

        //构造device_id
        StringBuilder builder = new StringBuilder();

        builder.append(udid);

        // Example: udid "u1" with phone "13812345678" gives "u1-38-5678", taking characters 1-2
        // and 7-10. A shorter or empty phone gives "u1-00-0000".
        if (!TextUtils.isEmpty(phone) && phone.length() >= 11 /* 手机号不少于11位 */) {

            builder.append("-").append(phone.substring(1, 3)).append("-");
            builder.append(phone.substring(7, 11));

        } else {
            builder.append("-00-0000");
        }

        return builder.toString();
    }
}
