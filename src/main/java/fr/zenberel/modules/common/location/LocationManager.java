/*
 * Picks the newest last known fix among the enabled location providers, and returns null when the
 * permission is missing or no provider has a fix.
 */
package fr.zenberel.modules.common.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;

import androidx.core.content.ContextCompat;

import org.androidannotations.annotations.EBean;

/**
 * The user's location, from Android's location providers.
 */
@EBean
public class LocationManager {

  private final Context context;

  public LocationManager(Context context) {
    // Keeps the application context, so holding this bean does not keep an activity alive.
    this.context = context.getApplicationContext();
  }

  /**
   * The most recent location that any provider knows, or null without one or without the
   * location permission.
   */
  public Location getLastKnownLocation() {
    if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
        != PackageManager.PERMISSION_GRANTED) {
      return null;
    }
    final android.location.LocationManager manager =
        (android.location.LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    Location best = null;
    // getProviders(true) lists only the enabled providers.
    for (final String provider : manager.getProviders(true)) {
      final Location location = manager.getLastKnownLocation(provider);
      // The newest fix wins: a GPS fix at time 100 and a network fix at time 200 give the network
      // one.
      if (location != null && (best == null || location.getTime() > best.getTime())) {
        best = location;
      }
    }
    return best;
  }
}
