/*
 * Mutable width and height; the no-argument constructor leaves both at 0.
 */
package cn.obbetor.android.client.model.beans;

import java.io.Serializable;

/** A width and height in pixels. */
public class Size implements Serializable {
    public int width;
    public int height;

    public Size() {
    }

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
