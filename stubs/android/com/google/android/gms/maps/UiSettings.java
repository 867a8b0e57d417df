/* Stand-in for Google Maps' UiSettings (a renderer that cannot run here): there are no buttons to show. */
package com.google.android.gms.maps;

public final class UiSettings {
    public void setMyLocationButtonEnabled(boolean enabled) {
    }
}
