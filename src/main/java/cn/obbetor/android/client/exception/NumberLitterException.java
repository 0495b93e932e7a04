/*
 * Unchecked exception carrying only a detail message, so callers need not declare or catch it.
 */
package cn.obbetor.android.client.exception;

public class NumberLitterException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public NumberLitterException(String detailMessage) {
        super(detailMessage);
    }

}
