package com.syrirel.vsa.android;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView that applies the Bitter fonts from assets in every constructor, including XML
 * inflation.
 */
public class BitterTextView extends TextView {

    public BitterTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public BitterTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BitterTextView(Context context) {
        super(context);
        init();
    }

    /**
     * Applies the Bitter font of the view's text style (bold, italic or regular). Each call reads
     * the font file again; a missing asset makes createFromAsset throw.
     */
    public void init() {
        int style = (getTypeface() == null) ? Typeface.NORMAL : getTypeface().getStyle();
        if (style == Typeface.NORMAL) {
            setTypeface(Typeface.createFromAsset(getContext().getAssets(), "font/Bitter-Regular.otf"), Typeface.NORMAL);
        } else if (style == Typeface.ITALIC) {
            setTypeface(Typeface.createFromAsset(getContext().getAssets(), "font/Bitter-Italic.otf"), Typeface.ITALIC);
        } else {
            setTypeface(Typeface.createFromAsset(getContext().getAssets(), "font/Bitter-Bold.otf"), Typeface.BOLD);
        }
    }

}
