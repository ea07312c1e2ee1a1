/*
 * Hosts a child SupportMapFragment in a container it creates itself. It redraws the markers both
 * when the map becomes ready and when new items arrive, so they appear whichever comes last. Each
 * marker is mapped back to its item, so a tap can report that item. An item's position comes from
 * its coordinates, or else from the first position found in its GeoJSON; an item with neither gets
 * no marker.
 */
package fr.zenberel.modules.dynamictile.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import fr.zenberel.modules.common.AbstractModuleFragment;
import fr.zenberel.modules.common.model.DynamicItem;

import org.androidannotations.annotations.EFragment;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The items of a category on a map: a marker per item with a position, or else at the first
 * position of its GeoJSON. A tap on a marker goes to the callback.
 */
@EFragment
public class ItemMapFragment extends AbstractModuleFragment implements OnMapReadyCallback,
    GoogleMap.OnMarkerClickListener {

  private ItemListAdapter.ItemListAdapterListener callback;
  /**
   * Empty by default, so a redraw before setData places no markers.
   */
  private List<DynamicItem> data = new ArrayList<>();
  /**
   * Links each marker to its item; rebuilt on every redraw.
   */
  private final Map<Marker, DynamicItem> markers = new HashMap<>();
  private GoogleMap map;

  @Nullable @Override public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    final FrameLayout mapContainer = new FrameLayout(inflater.getContext());
    // The container needs an id for the child fragment transaction to target.
    mapContainer.setId(View.generateViewId());
    return mapContainer;
  }

  @Override public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    final SupportMapFragment mapFragment = SupportMapFragment.newInstance();
    // commitNow attaches the map fragment before it is asked for its map.
    getChildFragmentManager().beginTransaction().replace(view.getId(), mapFragment).commitNow();
    mapFragment.getMapAsync(this);
  }

  public void setCallback(ItemListAdapter.ItemListAdapterListener callback) {
    this.callback = callback;
  }

  public void setData(List<DynamicItem> data) {
    this.data = data;
    // Does nothing until the map is ready; onMapReady then draws these items.
    showMarkers();
  }

  @Override public void onMapReady(GoogleMap map) {
    this.map = map;
    map.setOnMarkerClickListener(this);
    showMarkers();
  }

  @Override public boolean onMarkerClick(Marker marker) {
    final DynamicItem item = markers.get(marker);
    if (item != null && callback != null) {
      callback.onItemSelected(item);
      // Returning true consumes the tap, so the map's default reaction to it does not run.
      return true;
    }
    return false;
  }

  private void showMarkers() {
    if (map == null) {
      return;
    }
    // Old markers leave the map before the new set is drawn, so repeated setData calls never stack
    // markers.
    for (final Marker marker : markers.keySet()) {
      marker.remove();
    }
    markers.clear();
    for (final DynamicItem item : data) {
      final LatLng position = positionOf(item);
      if (position != null) {
        markers.put(map.addMarker(new MarkerOptions().position(position).title(item.getName())), item);
      }
    }
  }

  private static LatLng positionOf(DynamicItem item) {
    // Both coordinates must be nonzero, since 0 marks a missing value.
    if (item.getLatitude() != 0 && item.getLongitude() != 0) {
      return new LatLng(item.getLatitude(), item.getLongitude());
    }
    if (item.getParams() == null || item.getParams().getGeoJson() == null) {
      return null;
    }
    try {
      return firstPosition(new JSONObject(item.getParams().getGeoJson()));
    } catch (JSONException e) {
      // GeoJSON that cannot be parsed gives no marker rather than failing the redraw.
      return null;
    }
  }

  /** The first [longitude, latitude] of a geometry, feature or feature collection, or null. */
  private static LatLng firstPosition(JSONObject geoJson) throws JSONException {
    // A feature collection uses its first feature; an empty one gives null.
    if (geoJson.has("features")) {
      final JSONArray features = geoJson.getJSONArray("features");
      return features.length() == 0 ? null : firstPosition(features.getJSONObject(0));
    }
    if (geoJson.has("geometry")) {
      // A feature uses its geometry; when no object is there, getJSONObject throws JSONException,
      // which positionOf turns into null.
      return firstPosition(geoJson.getJSONObject("geometry"));
    }
    JSONArray coordinates = geoJson.optJSONArray("coordinates");
    // Descends the nested arrays to the innermost first position, so a point, a line and a polygon
    // all work. Example: a polygon [[[6.5, 45.2], ...]] ends at [6.5, 45.2].
    while (coordinates != null && coordinates.length() > 0 && coordinates.optJSONArray(0) != null) {
      coordinates = coordinates.getJSONArray(0);
    }
    // GeoJSON puts longitude first, so the example gives LatLng(45.2, 6.5); a geometry without
    // coordinates, such as a geometry collection, gives null.
    return coordinates == null || coordinates.length() < 2 ? null
        : new LatLng(coordinates.getDouble(1), coordinates.getDouble(0));
  }
}
