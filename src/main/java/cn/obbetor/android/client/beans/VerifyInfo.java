/*
 * Serializable holder for three public strings: channel, limit and sms.
 */
package cn.obbetor.android.client.beans;

import java.io.Serializable;

public class VerifyInfo implements Serializable {
    /**
     * A fixed id keeps serialized instances readable across class changes.
     */
    private static final long serialVersionUID = 1L;
    public String             channel;
    public String             limit;
    public String             sms;
}
