// Stand-in for Google Play services maps (not served on Maven Central): only the members that the app calls.
// Web Mercator around the camera's target places each marker's view; a tap on the map reports
// the position under the finger.
package com.google.android.gms.maps;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

  public interface OnMarkerClickListener {
    boolean onMarkerClick(Marker marker);
  }

  public interface OnMapClickListener {
    void onMapClick(LatLng position);
  }

  private final FrameLayout view;
  private final UiSettings uiSettings = new UiSettings();
  private final List<Marker> markers = new ArrayList<>();
  private OnMarkerClickListener markerClickListener;
  private OnMapClickListener mapClickListener;
  private LatLng target = new LatLng(0, 0);
  private float zoom = 2;
  private float touchX;
  private float touchY;

  @SuppressLint("ClickableViewAccessibility")
  GoogleMap(FrameLayout view) {
    this.view = view;
    view.setOnTouchListener((v, event) -> {
      if (event.getAction() == MotionEvent.ACTION_UP) {
        touchX = event.getX();
        touchY = event.getY();
      }
      return false;
    });
    view.setOnClickListener(v -> {
      if (mapClickListener != null) {
        mapClickListener.onMapClick(fromScreen(touchX, touchY));
      }
    });
    view.addOnLayoutChangeListener((v, l, t, r, b, ol, ot, or, ob) -> placeMarkers());
  }

  public UiSettings getUiSettings() {
    return uiSettings;
  }

  public void setOnMarkerClickListener(OnMarkerClickListener listener) {
    markerClickListener = listener;
  }

  public void setOnMapClickListener(OnMapClickListener listener) {
    mapClickListener = listener;
  }

  public Marker addMarker(MarkerOptions options) {
    final Marker marker = new Marker(this, options, view.getContext());
    markers.add(marker);
    view.addView(marker.getView());
    marker.getView().addOnLayoutChangeListener((v, l, t, r, b, ol, ot, or, ob) -> placeMarkers());
    marker.getView().setOnClickListener(v -> {
      // When the listener is missing or returns false, only the camera moves here; Play services
      // also opens the marker's info window.
      if (markerClickListener == null || !markerClickListener.onMarkerClick(marker)) {
        animateCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), zoom));
      }
    });
    placeMarkers();
    return marker;
  }

  /**
   * Moves the camera at once, unlike Play services, which animates the move over time.
   */
  public void animateCamera(CameraUpdate update) {
    target = update.target;
    zoom = update.zoom;
    placeMarkers();
  }

  /** Called by Marker. */
  public void removeMarker(Marker marker) {
    markers.remove(marker);
    view.removeView(marker.getView());
  }

  /** Called by Marker. */
  public void placeMarkers() {
    for (final Marker marker : markers) {
      marker.place(view.getWidth() / 2f + worldX(marker.getPosition()) - worldX(target),
          view.getHeight() / 2f + worldY(marker.getPosition()) - worldY(target));
    }
  }

  private double worldSize() {
    return 256 * Math.pow(2, zoom) * view.getResources().getDisplayMetrics().density;
  }

  private float worldX(LatLng position) {
    return (float) ((position.longitude + 180) / 360 * worldSize());
  }

  private float worldY(LatLng position) {
    final double latitude = Math.toRadians(position.latitude);
    return (float) ((1 - Math.log(Math.tan(latitude) + 1 / Math.cos(latitude)) / Math.PI) / 2 * worldSize());
  }

  private LatLng fromScreen(float x, float y) {
    final double worldX = worldX(target) + x - view.getWidth() / 2f;
    final double worldY = worldY(target) + y - view.getHeight() / 2f;
    return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * worldY / worldSize())))),
        worldX / worldSize() * 360 - 180);
  }
}
