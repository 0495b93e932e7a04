package cn.obbetor.android.client.inquiry;

/** A failed InquiryRequest: the server's code (or -1 for the network) and message. */
public class InquiryResponse extends RuntimeException {
    public final int code;

    public InquiryResponse(int code, String message, Throwable cause) {
        super(message, cause);
        this.code = code;
    }
}
