package cn.obbetor.android.client.common;

/** Marks the server responses that carry a result code and message. */
public interface ResultCode {
}
