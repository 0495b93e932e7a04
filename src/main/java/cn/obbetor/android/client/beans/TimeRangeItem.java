/*
 * Holds the begin and end of a range as strings, both defaulting to "0".
 */
package cn.obbetor.android.client.beans;

public class TimeRangeItem {
    public String rangBegin = "0";
    public String rangeEnd = "0";

    public TimeRangeItem(String rangBegin, String rangeEnd) {
        this.rangBegin = rangBegin;
        this.rangeEnd = rangeEnd;
    }

    @Override
    public String toString() {
        // Defers to Object.toString, so the output shows class name and hash code, not the range
        // values.
        return super.toString();
    }
}
