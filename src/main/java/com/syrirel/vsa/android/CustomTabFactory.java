package com.syrirel.vsa.android;

import android.content.Context;
import android.view.View;
import android.widget.TabHost;

/**
 * Gives each tab an empty content view. The tab screens show their pages in a ViewPager, so the
 * tab host only needs the tabs themselves.
 */
public class CustomTabFactory implements TabHost.TabContentFactory {

    private final Context context;

    public CustomTabFactory(Context context) {
        this.context = context;
    }

    @Override
    public View createTabContent(String tag) {
        return new View(context);
    }
}
