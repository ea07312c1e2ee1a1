/*
 * Binds the friends map layout, whose root is a FrameLayout, and exposes only that root. inflate
 * builds the layout unattached, using parent only for layout parameters, and then adds it itself
 * when asked, so attachToParent needs a non-null parent.
 */
package fr.zenberel.skiplus.modules.myfriends.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import fr.zenberel.skiplus.modules.myfriends.R;

/**
 * The view binding of layout lp_sp_myfriends_fragment_google_map.
 */
public final class LpSpMyfriendsFragmentGoogleMapBinding {

  private final FrameLayout rootView;

  private LpSpMyfriendsFragmentGoogleMapBinding(FrameLayout rootView) {
    this.rootView = rootView;
  }

  public FrameLayout getRoot() {
    return rootView;
  }

  public static LpSpMyfriendsFragmentGoogleMapBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    final View root = inflater.inflate(R.layout.lp_sp_myfriends_fragment_google_map, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static LpSpMyfriendsFragmentGoogleMapBinding bind(View rootView) {
    // The cast throws ClassCastException when the given view is not a FrameLayout.
    return new LpSpMyfriendsFragmentGoogleMapBinding((FrameLayout) rootView);
  }
}
