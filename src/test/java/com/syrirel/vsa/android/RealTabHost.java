package com.syrirel.vsa.android;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Host configuration, not a stand-in: Robolectric's own TabHost shadow leaves getTabWidget()
 * empty, so every tab screen would throw. This shadow shadows nothing, so the real TabHost runs.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

    /** Lets the real TabSpec run too. */
    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }
}
