// Stand-in for Baidu Map SDK (v2): the line colour and width of a Graphic.
package com.baidu.mapapi.map;

public class Symbol {
    Color lineColor;
    int lineWidth;

    public void setLineSymbol(Color color, int width) {
        lineColor = color;
        lineWidth = width;
    }

    public class Color {
        public int red, green, blue, alpha;
    }
}
