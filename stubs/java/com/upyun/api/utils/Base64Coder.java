// Stand-in for the UpYun form-upload SDK: its Base64 encoder.
package com.upyun.api.utils;

import android.util.Base64;

public class Base64Coder {
    public static char[] encode(byte[] in) {
        return new String(Base64.encode(in, Base64.NO_WRAP)).toCharArray();
    }

    public static String encodeString(String s) {
        return new String(encode(s.getBytes()));
    }
}
