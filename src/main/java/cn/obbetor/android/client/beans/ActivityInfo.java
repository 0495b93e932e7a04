package cn.obbetor.android.client.beans;

/** The customer activity (promotion) the server offers: a title and the page that shows it. */
public class ActivityInfo {
    private String title;
    private String url;

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
}
