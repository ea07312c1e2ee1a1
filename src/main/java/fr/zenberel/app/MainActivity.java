/*
 * Picks one module screen from the launch intent and puts it in the activity's content area,
 * unless the fragment manager has already restored one. It then titles the activity from the
 * screen's top bar. When the screen is an item list, the activity becomes its listener and shows a
 * picked item in a dialog. Back goes to the screen first and reaches the activity only when the
 * screen does not consume it.
 */
package fr.zenberel.app;

import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import fr.zenberel.modules.common.AbstractModuleFragment;
import fr.zenberel.modules.common.category.core.model.BaseCategory;
import fr.zenberel.modules.common.model.DynamicItem;
import fr.zenberel.modules.dynamictile.ui.ItemListFragment;
import fr.zenberel.modules.dynamictile.ui.ItemListFragment_;
import fr.zenberel.modules.dynamictile.ui.ItemListListener;
import fr.zenberel.skiplus.modules.challenge.ui.fragment.ChallengeFragment;
import fr.zenberel.skiplus.modules.challenge.ui.fragment.ChallengeFragment_;
import fr.zenberel.skiplus.modules.myfriends.ui.fragment.GoogleMapFragment;

/**
 * The app's start: shows the module screen that the intent's extras name, the item list of a
 * category (EXTRA_SOURCE_ID, EXTRA_CATEGORY_ID, EXTRA_CATEGORY_NAME), a challenge
 * (ChallengeFragment.ARG_ID_CHALLENGE), or else the friends map.
 */
public class MainActivity extends AppCompatActivity implements ItemListListener {

  /**
   * Extras that createFragment reads. EXTRA_CATEGORY_ID alone decides that the category list is
   * shown; the other two only fill it in.
   */
  public static final String EXTRA_SOURCE_ID = "sourceId";
  public static final String EXTRA_CATEGORY_ID = "categoryId";
  public static final String EXTRA_CATEGORY_NAME = "categoryName";

  private AbstractModuleFragment fragment;
  /**
   * The one item dialog on screen, kept so that the next selection can dismiss it first.
   */
  private AlertDialog itemDialog;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // After a recreation the fragment manager has already put the saved screen back in the content
    // area, so it is reused here instead of stacking a second one on top.
    fragment = (AbstractModuleFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
    if (fragment == null) {
      fragment = createFragment();
      final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
      if (fragment.openWithAnimation()) {
        transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
      }
      // commitNow, not commit, so the fragment has run its onCreate and built its top bar config
      // before getTopBarConfig is read below.
      transaction.replace(android.R.id.content, fragment).commitNow();
    }
    // Done on every onCreate, for a reused fragment too, so the listener is always this activity
    // instance.
    if (fragment instanceof ItemListFragment) {
      ((ItemListFragment) fragment).setListener(this);
    }
    // A null title leaves the activity's own title in place.
    if (fragment.getTopBarConfig().getTitle() != null) {
      setTitle(fragment.getTopBarConfig().getTitle());
    }
  }

  private AbstractModuleFragment createFragment() {
    // Without extras an empty Bundle is used, so every check below fails and the map is shown.
    final Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
    // Order matters: an intent that carries both a category id and a challenge id opens the
    // category.
    if (extras.containsKey(EXTRA_CATEGORY_ID)) {
      final String name = extras.getString(EXTRA_CATEGORY_NAME);
      return ItemListFragment_.builder().category(new BaseCategory(extras.getString(EXTRA_CATEGORY_ID)))
          .sourceId(extras.getString(EXTRA_SOURCE_ID)).overrideTitle(name).build();
    }
    if (extras.containsKey(ChallengeFragment.ARG_ID_CHALLENGE)) {
      return ChallengeFragment_.builder().idChallenge(extras.getInt(ChallengeFragment.ARG_ID_CHALLENGE)).build();
    }
    return new GoogleMapFragment();
  }

  @Override public void onBackPressed() {
    // The screen gets Back first; the activity handles it only when the screen returns false.
    if (!fragment.onBackPressed()) {
      super.onBackPressed();
    }
  }

  /** Shows the item's name and what its model holds. */
  @Override public void onItemSelected(DynamicItem item, String categoryId) {
    // Dismissing the previous dialog keeps at most one open when items are picked quickly.
    if (itemDialog != null) {
      itemDialog.dismiss();
    }
    // Params or its GeoJSON may be absent; a dash is shown in their place.
    final DynamicItem.Params params = item.getParams();
    itemDialog = new AlertDialog.Builder(this)
        .setTitle(item.getName())
        .setMessage(getString(R.string.item_details, item.getId(), categoryId, item.getLatitude(),
            item.getLongitude(), params == null || params.getGeoJson() == null ? "-" : params.getGeoJson()))
        .setPositiveButton(android.R.string.ok, null)
        .show();
  }
}
