/* Stand-in for Google Maps' BitmapDescriptor (Play services, not had here): a marker's image, not kept, as nothing is drawn. */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    BitmapDescriptor() {
    }
}
