// Stand-in for Google Play services maps (not served on Maven Central): only the members that the app calls.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdateFactory {
  private CameraUpdateFactory() {
  }

  /**
   * Needs no maps initialization here, unlike Play services, which throws until maps are
   * initialized.
   */
  public static CameraUpdate newLatLngZoom(LatLng target, float zoom) {
    return new CameraUpdate(target, zoom);
  }
}
