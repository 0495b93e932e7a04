package com.tencent.qcloud.tim.uikit.modules.message;

import java.io.Serializable;

public class PositonInfo implements Serializable {
    /**
     * Unset coordinates read as 0,0, the same as a real point there.
     */
    public double latitude = 0.0D;
    public double longitude = 0.0D;
    public String address;
    public String detailAddress;
    public String imageUrl;

}
