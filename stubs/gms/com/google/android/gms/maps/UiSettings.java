// Stand-in for Google Maps (Play services is not available here): keeps state, draws nothing.
package com.google.android.gms.maps;

/** Nothing is drawn, so the map's controls have nothing to change. */
public class UiSettings {
    UiSettings() {
    }

    public void setZoomControlsEnabled(boolean enabled) {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
    }

    public void setCompassEnabled(boolean enabled) {
    }

    public void setMapToolbarEnabled(boolean enabled) {
    }

    public void setAllGesturesEnabled(boolean enabled) {
    }
}
