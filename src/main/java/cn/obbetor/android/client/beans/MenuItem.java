/*
 * Holds one menu entry: its type, name, position index, tip text, icon and link, all given to the
 * constructor.
 */
package cn.obbetor.android.client.beans;

public class MenuItem {
    public String type;
    public String name;
    public int index;
    public String tip;
    public String icon;
    public String url;

    public MenuItem(String type, String name, int index, String tip,String icon,String url){
        this.type = type;
        this.name= name;
        this.index= index;
        this.tip = tip;
        this.icon = icon;
        this.url = url;
    }
}
