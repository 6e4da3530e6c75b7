// Stand-in for Google Maps (Play services is not available here): keeps state, draws nothing.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
