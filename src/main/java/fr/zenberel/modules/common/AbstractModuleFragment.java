/*
 * Base of every module screen: it builds a top bar config in onCreate, answers the host's Back and
 * animation questions with defaults, and wraps the fine location permission check and request.
 * Subclasses override setupTopBarConfig, onBackPressed, openWithAnimation and
 * onRequestLocationPermissionResult. The base passes a permission result to the last of these only
 * when it carries its own request code.
 */
package fr.zenberel.modules.common;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;

/**
 * A module's screen. The activity that hosts it shows the title of its topBarConfig, gives it Back
 * first and opens it with an animation when openWithAnimation says so.
 */
@EFragment
public abstract class AbstractModuleFragment extends Fragment {

  /**
   * Request code that ties a permission result back to requestLocationPermission; results with
   * other codes are ignored.
   */
  private static final int REQUEST_LOCATION_PERMISSION = 1;

  /** Replaces the module's own title when set. */
  @FragmentArg
  protected String overrideTitle;

  /**
   * Filled from the fragment arguments by AndroidAnnotations, like overrideTitle.
   */
  @FragmentArg
  protected String sourceId;

  /**
   * Null until onCreate runs, so a host must not read it before the fragment is created.
   */
  protected TopBarConfig topBarConfig;

  @Override public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setHasOptionsMenu(true);
    // Built here, once the fragment has a context; a subclass override that skips super leaves
    // topBarConfig null unless it assigns one itself.
    setupTopBarConfig(requireContext());
  }

  protected void setupTopBarConfig(final Context context) {
    topBarConfig = new TopBarConfig();
    topBarConfig.setTitle(overrideTitle);
  }

  public TopBarConfig getTopBarConfig() {
    return topBarConfig;
  }

  /**
   * @return true when the fragment consumed Back.
   */
  public boolean onBackPressed() {
    return false;
  }

  public boolean openWithAnimation() {
    return true;
  }

  protected boolean checkLocationPermission() {
    return ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_FINE_LOCATION)
        == PackageManager.PERMISSION_GRANTED;
  }

  protected void requestLocationPermission() {
    requestPermissions(new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION_PERMISSION);
  }

  @Override public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
      @NonNull int[] grantResults) {
    if (requestCode == REQUEST_LOCATION_PERMISSION) {
      // An empty grantResults, as when the request is interrupted, counts as denied.
      onRequestLocationPermissionResult(grantResults.length > 0
          && grantResults[0] == PackageManager.PERMISSION_GRANTED);
    }
  }

  protected void onRequestLocationPermissionResult(boolean granted) {
  }

  /**
   * Also true when the fragment is detached, so a late callback can check it before it touches
   * views.
   */
  protected boolean isActivityFinished() {
    return getActivity() == null || getActivity().isFinishing();
  }

  public static class TopBarConfig {
    private String title;

    public String getTitle() {
      return title;
    }

    public void setTitle(String title) {
      this.title = title;
    }
  }
}
