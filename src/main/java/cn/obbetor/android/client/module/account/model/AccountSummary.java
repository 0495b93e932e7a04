package cn.obbetor.android.client.module.account.model;

import java.io.Serializable;

/** The completed-order counts at which the customer levels begin. */
public class AccountSummary implements Serializable {
    public int normal;
    public int silver;
    public int gold;
    public int platinum;
}
