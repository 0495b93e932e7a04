// Stand-in for the UpYun form-upload SDK: builds the Base64 JSON policy and its MD5 signature.
package com.upyun.api.utils;

import org.json.JSONObject;

import java.security.MessageDigest;

public class UpYunUtils {
    public static String makePolicy(String saveKey, long expiration, String bucket) throws UpYunException {
        if (saveKey == null || bucket == null) {
            throw new UpYunException(10, "save-key and bucket are required");
        }
        try {
            JSONObject obj = new JSONObject();
            obj.put("save-key", saveKey);
            obj.put("expiration", expiration);
            obj.put("bucket", bucket);
            return Base64Coder.encodeString(obj.toString());
        } catch (Exception e) {
            throw new UpYunException(11, e.getMessage());
        }
    }

    public static String signature(String source) {
        return md5(source);
    }

    public static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
