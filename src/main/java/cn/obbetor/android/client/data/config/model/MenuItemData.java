/*
 * A plain bean for one settings row, with public fields that can also be reached through getters
 * and setters.
 */
package cn.obbetor.android.client.data.config.model;

import java.io.Serializable;

/** A row of a settings menu: title and summary. */
public class MenuItemData implements Serializable {
    public String title;
    public String summary;
    /**
     * Extra text beside the title and summary, set and read the same way they are.
     */
    public String detail;

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getSummary() { return summary; }
    public void setSummary(String summary) { this.summary = summary; }
    public String getDetail() { return detail; }
    public void setDetail(String detail) { this.detail = detail; }
}
