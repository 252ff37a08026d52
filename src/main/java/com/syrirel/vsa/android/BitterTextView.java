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
     * Each call reads the font files again; a missing asset makes createFromAsset throw.
     */
    public void init() {
        setTypeface(Typeface.createFromAsset(getContext().getAssets(), "font/Bitter-Regular.otf"), Typeface.NORMAL);
        setTypeface(Typeface.createFromAsset(getContext().getAssets(), "font/Bitter-Italic.otf"), Typeface.ITALIC);
        setTypeface(Typeface.createFromAsset(getContext().getAssets(), "font/Bitter-Bold.otf"), Typeface.BOLD);
    }

}
