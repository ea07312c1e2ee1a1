// Stand-in for Google Play services maps (not served on Maven Central): only the members that the app calls.
// The map is a plain view on which each marker is a view at its projected place.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {
  private final List<OnMapReadyCallback> pending = new ArrayList<>();
  private GoogleMap map;

  public static SupportMapFragment newInstance() {
    return new SupportMapFragment();
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    final FrameLayout view = new FrameLayout(inflater.getContext());
    map = new GoogleMap(view);
    return view;
  }

  @Override public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    for (final OnMapReadyCallback callback : pending) {
      view.post(() -> callback.onMapReady(map));
    }
    pending.clear();
  }

  /** Calls back on the main thread once the map's view exists. */
  public void getMapAsync(OnMapReadyCallback callback) {
    if (map != null && getView() != null) {
      getView().post(() -> callback.onMapReady(map));
    } else {
      pending.add(callback);
    }
  }
}
