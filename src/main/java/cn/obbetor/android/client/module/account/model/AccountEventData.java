package cn.obbetor.android.client.module.account.model;

import java.io.Serializable;

/** A changed account setting: its habit key and new value. */
public class AccountEventData implements Serializable {
    public String key;
    public Object value;

    public AccountEventData(String key, Object value) {
        this.key = key;
        this.value = value;
    }
}
