/* Stand-in for Google Maps' CameraUpdate (a renderer that cannot run here): a change of camera. */
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;

public abstract class CameraUpdate {
    abstract CameraPosition apply(CameraPosition current, View mapView);
}
