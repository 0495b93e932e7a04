package cn.obbetor.android.client.net;

import com.android.volley.VolleyError;

/** A call the server refused: its code and message. */
public class ServiceException extends VolleyError {
    public final int code;

    public ServiceException(int code, String message) {
        super(message);
        this.code = code;
    }
}
