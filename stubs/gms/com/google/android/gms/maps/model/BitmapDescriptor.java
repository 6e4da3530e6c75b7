// Stand-in for Google Maps (Play services is not available here): keeps state, draws nothing.
package com.google.android.gms.maps.model;

/** A marker icon; nothing is drawn, so it holds nothing. */
public final class BitmapDescriptor {
    BitmapDescriptor() {
    }
}
