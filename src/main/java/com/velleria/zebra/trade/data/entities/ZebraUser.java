/*
 * Serializable user profile with public fields. Anything put in extInfo travels with it, as long
 * as those values are serializable too.
 */
package com.velleria.zebra.trade.data.entities;

import java.io.Serializable;
import java.util.HashMap;

public class ZebraUser implements Serializable {
    private static final long serialVersionUID = 4017188289150646130L;
    public String uid;
    public String username;
    public String nick;
    public String phone;
    public String logo;
    public String carNo;
    public HashMap<String,Object> extInfo;

}
