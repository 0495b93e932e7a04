/*
 * Plain holder for three public text fields, with no logic of its own.
 */
package cn.obbetor.android.client.model.beans;

public class BubbleInfo {

    public String prefix;

    public String confirmText;

    public String text;
}
