/*
 * Plain data holder for two unread flags, a comment count and a tip text.
 */
package cn.obbetor.android.client.beans;

public class CommentState {

    public boolean feedback_unread;
    public boolean mark_unread;
    public int     comments;

    public String  tip_content;

}
