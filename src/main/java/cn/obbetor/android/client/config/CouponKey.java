package cn.obbetor.android.client.config;

import com.google.gson.annotations.SerializedName;

/** Identifies a coupon by its serial number; sent to the server in the "enlog" list. */
public class CouponKey {
    @SerializedName("sn")
    public final String sn;

    public CouponKey(String sn) {
        this.sn = sn;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CouponKey && (sn == null ? ((CouponKey) o).sn == null : sn.equals(((CouponKey) o).sn));
    }

    @Override
    public int hashCode() {
        return sn == null ? 0 : sn.hashCode();
    }
}
