// Stand-in for Google Play services maps (not served on Maven Central): only the members that the app calls.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
  void onMapReady(GoogleMap map);
}
