/*
 * An exception that carries a server error code beside its message; the Result constructor copies
 * code and msg from an answer.
 */
package com.velleria.zebra.trade.data.http.error;

import com.velleria.zebra.trade.data.http.Result;

public class ApiError extends Exception {
    public final int code;

    public ApiError(Result<?> result) {
        this(result.code, result.msg);
    }

    public ApiError(int code, String message) {
        super(message);
        this.code = code;
    }
}
