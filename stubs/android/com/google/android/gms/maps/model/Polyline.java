/* Stand-in for Google Maps' Polyline (a renderer, not had here): it keeps its points and colour. */
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
    private final GoogleMap map;
    private final List<LatLng> points;
    private int color = 0xff000000;

    public Polyline(GoogleMap map, PolylineOptions options) {
        this.map = map;
        this.points = new ArrayList<LatLng>(options.points);
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }

    /** Nothing is drawn, so the width is not kept. */
    public void setWidth(float width) {
    }

    public void remove() {
        map.remove(this);
    }
}
