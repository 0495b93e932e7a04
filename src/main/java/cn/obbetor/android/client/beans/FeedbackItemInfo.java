/*
 * Holds one entry of the customer's feedback list; without annotations, any JSON mapping has to
 * use the field names as keys.
 */
package cn.obbetor.android.client.beans;

import java.io.Serializable;

/** A feedback the customer sent: type "1" a complaint, with its replies and state. */
public class FeedbackItemInfo implements Serializable {
    private String id;
    private String type;
    private String content;
    private int replyNum;
    /**
     * A plain int whose values are not defined in this class; the server and the screens that read
     * it give them meaning.
     */
    private int status;
    private String updateTime;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
    public int getReplyNum() { return replyNum; }
    public void setReplyNum(int replyNum) { this.replyNum = replyNum; }
    public int getStatus() { return status; }
    public void setStatus(int status) { this.status = status; }
    public String getUpdateTime() { return updateTime; }
    public void setUpdateTime(String updateTime) { this.updateTime = updateTime; }
}
