/*
 * Drives a category's item list screen end to end against the served data. It covers loading, the
 * cached reload, the error and empty states, the distance, name and map tabs, search, and opening
 * an item from a row, from a marker or from a category of one item. Each test launches
 * MainActivity through AppTestSupport and waits for the asynchronous load before checking the
 * visible texts. Dialogs are read from the latest shown one.
 */
package fr.zenberel.modules.dynamictile.ui;

import static fr.zenberel.app.AppTestSupport.categoryIntent;
import static fr.zenberel.app.AppTestSupport.launch;
import static fr.zenberel.app.AppTestSupport.setLocation;
import static fr.zenberel.app.AppTestSupport.texts;
import static fr.zenberel.app.AppTestSupport.viewWithText;
import static fr.zenberel.app.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.pm.PackageManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.tabs.TabLayout;

import fr.zenberel.app.AppTestSupport;
import fr.zenberel.app.MainActivity;
import fr.zenberel.modules.common.item.core.ItemManager;
import fr.zenberel.modules.dynamictile.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ItemListFragmentTest {

  private MainActivity activity;

  /**
   * Runs before each test, so settings changed by a previous test point at the served data again.
   */
  @Before public void startApp() throws Exception {
    AppTestSupport.startApp();
  }

  /**
   * Each lifts row shows one non-empty text, its name, so the size of this list is the row count.
   */
  private List<String> rows() {
    return texts(activity.findViewById(R.id.list_content));
  }

  private List<String> dialogTexts() {
    final Dialog dialog = ShadowDialog.getLatestDialog();
    // Empty when no dialog was shown or the latest one was dismissed.
    return dialog != null && dialog.isShowing() ? texts(dialog.getWindow().getDecorView()) : Arrays.asList();
  }

  private void open(String categoryId) throws Exception {
    // The name is "Category " plus the id, and the action bar then shows it.
    activity = launch(categoryIntent(categoryId, "Category " + categoryId)).get();
  }

  @Test public void loadsTheRows_thenServesThemFromTheCache() throws Exception {
    open("lifts");
    assertEquals("Category lifts", activity.getSupportActionBar().getTitle());
    // Three lifts are served, and the loading state must be gone once they show.
    waitUntil(() -> rows().size() == 3);
    assertEquals(View.GONE, activity.findViewById(R.id.state_loading).getVisibility());

    // The second open can succeed only from what the first one kept, because the base URL now
    // names an unreachable address; startApp restores the URL before the next test.
    System.setProperty(ItemManager.ROOT_URL_SETTING, "http://127.0.0.1:9/unreachable");
    open("lifts");
    waitUntil(() -> rows().size() == 3);
  }

  @Test public void failedRetrieval_showsTheError() throws Exception {
    // The fetch for the missing category fails: the message must name HTTP 404, and the content
    // must be hidden.
    open("missing");
    final TextView message = activity.findViewById(R.id.state_message);
    waitUntil(() -> message.getVisibility() == View.VISIBLE);
    assertTrue(message.getText().toString(), message.getText().toString().contains("HTTP 404"));
    assertEquals(View.GONE, activity.findViewById(R.id.content).getVisibility());
  }

  @Test public void emptyCategory_showsEmpty() throws Exception {
    // An empty category shows the common empty message in the same message view.
    open("empty");
    final TextView message = activity.findViewById(R.id.state_message);
    waitUntil(() -> message.getVisibility() == View.VISIBLE);
    assertEquals(activity.getString(R.string.lp_common_empty), message.getText().toString());
  }

  @Test public void sortTabs_distanceFromTheLastLocation_thenByName() throws Exception {
    // Set before launch, so the distance tab has a last known position; the expected nearest-first
    // order follows from the served coordinates.
    setLocation(45.931, 6.881);
    open("lifts");
    waitUntil(() -> rows().size() == 3);
    final TabLayout tabs = activity.findViewById(R.id.tabs);
    assertEquals(Arrays.asList("Distance", "A-Z", "Map"), texts(tabs));
    assertEquals(Arrays.asList("Glacier Express", "Blanc Gondola", "Aiguille Chair"), rows());

    // Tab 1 sorts by name, so A comes before B and B before G.
    tabs.getTabAt(1).select();
    // Waits until the first row changes, so the re-sort has taken effect before the order is
    // asserted.
    waitUntil(() -> rows().indexOf("Aiguille Chair") == 0);
    assertEquals(Arrays.asList("Aiguille Chair", "Blanc Gondola", "Glacier Express"), rows());
  }

  @Test public void refusedLocationPermission_movesToTheNameTab() throws Exception {
    // Without setLocation the permission is not granted, so the screen has asked for it. Answering
    // with a denial must move the screen to the name tab.
    open("lifts");
    waitUntil(() -> rows().size() == 3);
    final ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
    activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
        new int[] {PackageManager.PERMISSION_DENIED});
    waitUntil(() -> rows().indexOf("Aiguille Chair") == 0);
    assertEquals(1, ((TabLayout) activity.findViewById(R.id.tabs)).getSelectedTabPosition());
  }

  @Test public void mapTab_countsAndMarksTheItems_andAMarkerTapOpensTheItem() throws Exception {
    open("lifts");
    waitUntil(() -> rows().size() == 3);
    ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(2).select();
    // Tab 2 is the map. Its count label and one marker per item appear once it is shown.
    waitUntil(() -> activity.findViewById(R.id.map).getVisibility() == View.VISIBLE);
    assertEquals("3 results", ((TextView) activity.findViewById(R.id.map_count)).getText().toString());

    final View mapContainer = activity.findViewById(R.id.map_container);
    // Markers are views that carry the item name, added after the map loads.
    waitUntil(() -> viewWithText(mapContainer, "Blanc Gondola") != null);
    viewWithText(mapContainer, "Blanc Gondola").performClick();
    // A marker tap opens the item dialog, whose first text is the item name.
    assertEquals("Blanc Gondola", dialogTexts().get(0));
  }

  @Test public void geoJsonItems_offerOnlyTheMap_withAMarkerOnEachGeometry() throws Exception {
    // The trails items are GeoJSON, so the screen keeps only the map tab and hides the tab bar.
    open("trails");
    final View mapContainer = activity.findViewById(R.id.map_container);
    // One marker per geometry, so there are two texts once both are placed.
    waitUntil(() -> texts(mapContainer).size() == 2);
    final TabLayout tabs = activity.findViewById(R.id.tabs);
    assertEquals(1, tabs.getTabCount());
    assertEquals(View.GONE, tabs.getVisibility());
    assertEquals(View.VISIBLE, activity.findViewById(R.id.map).getVisibility());
    assertEquals(Arrays.asList("Red run", "Blue run"), texts(mapContainer));
  }

  @Test public void search_filtersByName_andBackClearsIt() throws Exception {
    open("lifts");
    waitUntil(() -> rows().size() == 3);
    final MenuItem search = ((Toolbar) activity.findViewById(androidx.appcompat.R.id.action_bar)).getMenu()
        .findItem(R.id.action_search);
    search.expandActionView();
    final SearchView searchView = (SearchView) search.getActionView();
    // Matching ignores case: "LA" is found in Glacier and in Blanc, but not in Aiguille Chair.
    searchView.setQuery("LA", false);
    waitUntil(() -> rows().size() == 2);
    assertEquals(Arrays.asList("Glacier Express", "Blanc Gondola"), rows());
    // A single match is only shown: opening it directly is for a category of one item.
    searchView.setQuery("Express", false);
    // "Express" leaves one row, and no dialog may open for it.
    waitUntil(() -> rows().size() == 1);
    assertTrue(dialogTexts().isEmpty());

    // The first back press closes the search and restores all three rows without finishing the
    // activity.
    activity.onBackPressed();
    waitUntil(() -> rows().size() == 3);
    assertFalse(activity.isFinishing());
  }

  @Test public void aRowTap_andTheSingleItemOfACategory_openTheItem() throws Exception {
    open("lifts");
    waitUntil(() -> rows().size() == 3);
    // A row tap opens its item in a dialog titled with the item name.
    viewWithText(activity.findViewById(R.id.list_content), "Aiguille Chair").performClick();
    assertEquals("Aiguille Chair", dialogTexts().get(0));

    // Counts the dialogs shown so far, to prove that the single shops item opens exactly once.
    final int shown = ShadowDialog.getShownDialogs().size();
    open("shops");
    // The shops category holds one item, which opens by itself; the dialog's second text describes
    // item s1.
    waitUntil(() -> !dialogTexts().isEmpty() && dialogTexts().get(0).equals("Rental shop"));
    assertTrue(dialogTexts().get(1).startsWith("Item s1 of category shops"));
    assertEquals("opened once", shown + 1, ShadowDialog.getShownDialogs().size());
  }
}
