// Stand-in for Google Play services maps (not served on Maven Central): only the members that the app calls.
package com.google.android.gms.maps;

public final class UiSettings {
  private boolean mapToolbarEnabled = true;

  public boolean isMapToolbarEnabled() {
    return mapToolbarEnabled;
  }

  /**
   * Only stored; no toolbar is ever drawn in this stub.
   */
  public void setMapToolbarEnabled(boolean enabled) {
    mapToolbarEnabled = enabled;
  }
}
