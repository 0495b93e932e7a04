// Stand-in for Baidu Map SDK: builder of a text label on the map, drawn by MapView.
package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Bundle;

import com.baidu.mapapi.model.LatLng;

public final class TextOptions extends OverlayOptions {
    String text;
    LatLng position;
    int fontSize = 12, fontColor = 0xff000000, bgColor;
    Typeface typeface;

    public TextOptions text(String text) { this.text = text; return this; }
    public TextOptions position(LatLng position) { this.position = position; return this; }
    public TextOptions fontSize(int fontSize) { this.fontSize = fontSize; return this; }
    public TextOptions fontColor(int fontColor) { this.fontColor = fontColor; return this; }
    public TextOptions typeface(Typeface typeface) { this.typeface = typeface; return this; }
    public TextOptions zIndex(int zIndex) { this.zIndex = zIndex; return this; }
    public TextOptions visible(boolean visible) { this.visible = visible; return this; }
    public TextOptions extraInfo(Bundle extraInfo) { this.extraInfo = extraInfo; return this; }

    /**
     * The label gets no background: bgColor has no setter and is not drawn, while the SDK's
     * TextOptions offers bgColor.
     */
    @Override
    Overlay newOverlay() {
        final String t = text;
        final LatLng pos = position;
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(fontSize);
        paint.setColor(fontColor);
        paint.setTextAlign(Paint.Align.CENTER);
        if (typeface != null) paint.setTypeface(typeface);
        return new Overlay() {
            @Override
            void draw(Canvas canvas, Projection projection) {
                if (t == null || pos == null) return;
                Point p = projection.toScreenLocation(pos);
                canvas.drawText(t, p.x, p.y, paint);
            }
        };
    }
}
