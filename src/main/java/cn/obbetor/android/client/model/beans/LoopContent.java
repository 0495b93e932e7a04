/*
 * Holds a Gson-mapped list of strings together with a title, source, channel, interval and recycle
 * flag, and wraps the list in helpers that check it for null. Each list helper (addAll, clear,
 * get, isEmpty, size) checks content for null first. A bean whose content was never set therefore
 * acts as an empty list: size 0, isEmpty true, get returns "", and addAll and clear do nothing.
 */
package cn.obbetor.android.client.model.beans;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

public class LoopContent implements Serializable {

    @SerializedName(value = "content")
    public List<String> content;
    @SerializedName(value = "title")
    public String title = "";
    @SerializedName(value = "source")
    public String source = "";
    @SerializedName(value = "channel")
    public String channel = "";
    @SerializedName(value = "interval")
    public int interval; // 轮询的间隔
    @SerializedName(value = "recycle")
    public int recycle; //是否循环

    /**
     * Does nothing when content is null, so this never creates the list; items are only appended
     * to a list that was already set.
     */
    public void addAll(List<String> list) {
        if (content != null) {
            content.addAll(list);
        }
    }

    public void clear() {
        if (content != null) {
            content.clear();
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        boolean same = false;
        // Requires the exact class rather than instanceof, so an instance of a subclass never
        // equals a LoopContent.
        if (obj != null && LoopContent.class == obj.getClass()) {
            LoopContent second = (LoopContent) obj;
            // Two null lists count as equal; a null list against a non-null one leaves same false,
            // and so does the reverse case.
            if (second.content == null) {
                same = this.content == null;
            } else {
                if (content != null) {
                    same = second.content.equals(content);
                }
            }
            return same && interval == second.interval &&
                    recycle == second.recycle &&
                    title.equals(second.title) &&
                    source.equals(second.source) &&
                    channel.equals(second.channel);
        }
        return false;
    }

    /**
     * Returns "" instead of throwing for a null list or an out-of-range index; with three items,
     * index 3 or -1 both give "".
     */
    public String get(int index) {
        if (content == null || content.size() <= 0 || index < 0 || index >= content.size()) {
            return "";
        }
        return content.get(index);
    }

    @Override
    public int hashCode() {
        // Hashes the same six fields that equals compares, so equal beans get equal hashes;
        // Objects.hash accepts a null list.
        return Objects.hash(content, interval, recycle, title, source, channel);
    }

    public boolean isEmpty() {
        if (content != null) {
            return content.isEmpty();
        }
        return true;
    }

    /**
     * Only the value 1 counts as recycling; 0 or any other number reads as false.
     */
    public boolean isRecycle() {
        return recycle == 1;
    }

    public int size() {
        if (content != null) {
            return content.size();
        }
        return 0;
    }
}
