/*
 * A serializable holder of a single text field, payStatus, and nothing else.
 */
package cn.obbetor.android.client.pay.jd;

import java.io.Serializable;

public class JdPayResult implements Serializable {
    public String payStatus;
}
