/*
 * Holds one city's price table as plain bean properties that setters fill and getters read back;
 * the expiry time can only be written, since no getter returns it.
 */
package cn.obbetor.android.client.data;

import java.util.ArrayList;

/** A city's price table (app.price): title, rows, notes and when the table expires. */
public class PriceData {
    private String city;
    private String title;
    private String note;
    private String expireAt;
    /**
     * A raw list, so the type of each row is not fixed here and readers must cast every entry
     * themselves.
     */
    private ArrayList items;

    public String getCity() { return city; }
    public void setCity(String city) { this.city = city; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getNote() { return note; }
    public void setNote(String note) { this.note = note; }
    public void setExpireAt(String expireAt) { this.expireAt = expireAt; }
    public ArrayList getItems() { return items; }
    public void setItems(ArrayList items) { this.items = items; }
}
