/*
 * Serializable holder of a tip text and a list of code/name entries; the subclasses bind it to
 * server config keys.
 */
package cn.obbetor.android.client.common.config.items;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ReasonInfo implements Serializable {
    public String tip;
    /**
     * Starts as an empty list, so a config without reasons still has a list.
     */
    public List<ThirdAppItem> reasons = new ArrayList<ThirdAppItem>();
}
