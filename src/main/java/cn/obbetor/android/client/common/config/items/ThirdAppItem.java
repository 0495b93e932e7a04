/*
 * Serializable pair of a code and a name, used as ReasonInfo's entries.
 */
package cn.obbetor.android.client.common.config.items;

import java.io.Serializable;

public class ThirdAppItem implements Serializable {
    public String code;
    public String name;
}
