// Stand-in for the UpYun form-upload SDK: the error an upload or policy step throws.
package com.upyun.api.utils;

public class UpYunException extends Exception {
    public final int code;

    public UpYunException(int code, String message) {
        super(message);
        this.code = code;
    }
}
