/*
 * Wraps a list of DescriptionItem values under the JSON key list.
 */
package cn.obbetor.android.client.order.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DescriptionList implements Serializable {

    @SerializedName("list")
    public List<DescriptionItem> items;

    public DescriptionList(List<DescriptionItem> items)
    {
        if(this.items == null)
            this.items = new ArrayList<DescriptionItem>();

        this.items.clear();
        // Copies the elements rather than keeping the caller's list, so later changes to the
        // argument don't reach this object. A null argument makes addAll throw
        // NullPointerException.
        this.items.addAll(items);
    }
}
