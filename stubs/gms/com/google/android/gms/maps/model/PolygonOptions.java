// Stand-in for Google Maps (Play services is not available here): keeps state, draws nothing.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Keeps the outline, its holes and fill colour; stroke and width are not kept, as nothing is drawn. */
public final class PolygonOptions {
    private final List<LatLng> points = new ArrayList<LatLng>();
    private final List<List<LatLng>> holes = new ArrayList<List<LatLng>>();
    private int fillColor;

    public PolygonOptions() {
    }

    public PolygonOptions addAll(Iterable<LatLng> more) {
        for (LatLng point : more) {
            points.add(point);
        }
        return this;
    }

    public PolygonOptions addHole(Iterable<LatLng> hole) {
        List<LatLng> copy = new ArrayList<LatLng>();
        for (LatLng point : hole) {
            copy.add(point);
        }
        holes.add(copy);
        return this;
    }

    public PolygonOptions fillColor(int color) {
        fillColor = color;
        return this;
    }

    public PolygonOptions strokeColor(int color) {
        return this;
    }

    public PolygonOptions strokeWidth(float width) {
        return this;
    }

    // Getters for tests.

    public List<LatLng> getPoints() {
        return Collections.unmodifiableList(points);
    }

    public List<List<LatLng>> getHoles() {
        return Collections.unmodifiableList(holes);
    }

    public int getFillColor() {
        return fillColor;
    }
}
