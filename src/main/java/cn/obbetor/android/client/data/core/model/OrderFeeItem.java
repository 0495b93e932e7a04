/*
 * A serializable holder of one payment channel's type, name, order, selected flag and description.
 */
package cn.obbetor.android.client.data.core.model;

import java.io.Serializable;

public class OrderFeeItem implements Serializable {
    public int payType;
    public String name;
    public int sort;
    public int selected;
    public String description;
}
