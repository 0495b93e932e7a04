package cn.obbetor.android.client.beans;

import java.io.Serializable;

/** A message of a feedback thread; user 1 is the customer, 0 the service. */
public class FeedbackDetailItemInfo implements Serializable {
    private String content;
    private String updateTime;
    private int user;

    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
    public String getUpdateTime() { return updateTime; }
    public void setUpdateTime(String updateTime) { this.updateTime = updateTime; }
    public int getUser() { return user; }
    public void setUser(int user) { this.user = user; }
}
