// Stand-in for Google Play services' maps.GoogleMap (Play services cannot run here): no tiles are
// drawn; each marker is a label on the map view.
package com.google.android.gms.maps;

import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * The map of a MapView. Each marker shows as a TextView with its icon and title, tagged with its
 * position, in the view's marker list.
 */
public final class GoogleMap {
    private final ViewGroup markerLabels;
    private final UiSettings uiSettings = new UiSettings();

    GoogleMap(ViewGroup markerLabels) {
        this.markerLabels = markerLabels;
    }

    public Marker addMarker(MarkerOptions options) {
        TextView label = new TextView(markerLabels.getContext());
        label.setTextColor(Color.BLACK);
        label.setText(options.getTitle());
        if (options.getIcon() != null) {
            label.setCompoundDrawablesWithIntrinsicBounds(options.getIcon().getResourceId(), 0, 0, 0);
        }
        label.setTag(options.getPosition());
        markerLabels.addView(label);
        return new Marker();
    }

    public void clear() {
        markerLabels.removeAllViews();
    }

    public void moveCamera(CameraUpdate update) {
    }

    public void animateCamera(CameraUpdate update) {
    }

    public void setMyLocationEnabled(boolean enabled) {
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }
}
