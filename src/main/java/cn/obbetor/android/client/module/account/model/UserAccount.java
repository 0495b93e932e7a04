package cn.obbetor.android.client.module.account.model;

import java.io.Serializable;

public class UserAccount implements Serializable {
}
