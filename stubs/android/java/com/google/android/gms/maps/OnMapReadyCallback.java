// Stand-in for Google Maps' OnMapReadyCallback (no Maps version built on android.support is
// served).
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
