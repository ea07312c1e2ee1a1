// Stand-in for Google Play services maps (not served on Maven Central): only the members that the app calls.
// A marker is a view on the map: its icon, or its title on a red tag when it has no icon.
package com.google.android.gms.maps.model;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;

public final class Marker {
  private final GoogleMap map;
  private final MarkerOptions options;
  private final View view;

  public Marker(GoogleMap map, MarkerOptions options, Context context) {
    this.map = map;
    this.options = options;
    // Without an icon, Play services draws its default pin and shows the title only in an info
    // window, not as a red tag.
    if (options.icon != null) {
      final ImageView image = new ImageView(context);
      image.setImageBitmap(options.icon.bitmap);
      view = image;
    } else {
      final TextView tag = new TextView(context);
      tag.setText(options.title);
      tag.setTextColor(Color.WHITE);
      tag.setBackgroundColor(Color.rgb(211, 47, 47));
      view = tag;
    }
    view.setZ(options.zIndex);
  }

  public View getView() {
    return view;
  }

  public LatLng getPosition() {
    return options.position;
  }

  public void setPosition(LatLng position) {
    options.position = position;
    map.placeMarkers();
  }

  public void remove() {
    map.removeMarker(this);
  }

  /** Puts the marker's anchor at x, y of the map's view. */
  public void place(float x, float y) {
    view.setTranslationX(x - options.anchorU * view.getWidth());
    view.setTranslationY(y - options.anchorV * view.getHeight());
  }
}
