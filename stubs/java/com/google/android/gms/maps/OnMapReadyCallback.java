// Stand-in for Google Maps (com.google.android.gms.maps), whose renderer can't run here.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
