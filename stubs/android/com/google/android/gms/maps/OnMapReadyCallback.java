/* Stand-in for Google Maps (a renderer and Play services client that cannot run here). */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
