/*
 * Wraps one mutable string, set at construction and open to later change.
 */
package cn.obbetor.android.client.module.shouqi.data;

public class TextHolder {

    public String text;

    public TextHolder(String text) {
        this.text = text;
    }
}
