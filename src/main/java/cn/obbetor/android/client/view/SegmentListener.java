/*
 * Receives Segment selections; byUser is false for the selection made by setData.
 */
package cn.obbetor.android.client.view;

public interface SegmentListener {

    void onSelectedIndexChanged(Segment segment, int index, boolean byUser);

}
