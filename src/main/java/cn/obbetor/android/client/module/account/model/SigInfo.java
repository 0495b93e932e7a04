package cn.obbetor.android.client.module.account.model;

import java.io.Serializable;

public class SigInfo implements Serializable {
}
