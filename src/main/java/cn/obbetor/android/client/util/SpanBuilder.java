/*
 * Wraps one SpannableString and lets callers chain span setters before build. Each setter covers
 * [start, end) with exclusive flags, so text inserted at either edge stays unstyled. build returns
 * the same object, so later setter calls still change it.
 */
package cn.obbetor.android.client.util;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

public class SpanBuilder {

    private SpannableString spannable;

    public SpanBuilder(String str) {
        spannable = new SpannableString(str);
    }

    public SpanBuilder setForegroundColor(int color, int start, int end){
        ForegroundColorSpan span = new ForegroundColorSpan(color);
        spannable.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return this;
    }

    public SpanBuilder setAbsoluteSize(int size, int start, int end){
        // Passing true makes size a dip value, not pixels.
        AbsoluteSizeSpan span = new AbsoluteSizeSpan(size, true);
        spannable.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return this;
    }

    public SpanBuilder setStyle(int style, int start, int end) {
        StyleSpan span = new StyleSpan(style);
        spannable.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return this;
    }


    public SpannableString build(){
        return spannable;
    }
}
