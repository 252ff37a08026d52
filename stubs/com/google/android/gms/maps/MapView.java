// Stand-in for Google Play services' maps.MapView (Play services cannot run here): a plain
// background with the markers listed on it as labels.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * A view showing a map. Its one child is a vertical LinearLayout holding one label per marker.
 * The lifecycle calls drive a map renderer, which the stand-in lacks, so they do nothing.
 */
public class MapView extends FrameLayout {
    private final GoogleMap map;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // A pale land colour, unless the layout gives a background.
        if (getBackground() == null) {
            setBackgroundColor(0xFFE8E4D8);
        }

        LinearLayout markerLabels = new LinearLayout(context);
        markerLabels.setOrientation(LinearLayout.VERTICAL);
        addView(markerLabels, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        map = new GoogleMap(markerLabels);
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void onLowMemory() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    /**
     * Hands the map to the callback on the main looper, as the real view does once its map is
     * ready.
     */
    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map));
    }
}
