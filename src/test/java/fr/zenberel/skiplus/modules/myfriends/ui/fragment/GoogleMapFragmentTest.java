/*
 * Opens the app's friends map under Robolectric with a fixed device location before each test,
 * then inspects the map stub, whose marker views are the map view's children in the order they
 * were added. A friend's selection shows as the colour of one pixel of its icon. The tests cover
 * the user's place at the centre, the markers being drawn again after the fragment is reattached,
 * and selecting and clearing a friend by taps.
 */
package fr.zenberel.skiplus.modules.myfriends.ui.fragment;

import static fr.zenberel.app.AppTestSupport.launch;
import static fr.zenberel.app.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import fr.zenberel.app.AppTestSupport;
import fr.zenberel.app.MainActivity;
import fr.zenberel.skiplus.modules.myfriends.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GoogleMapFragmentTest {

  private static final int SELECTED = Color.rgb(245, 124, 0);
  private static final int UNSELECTED = Color.rgb(21, 101, 192);

  private MainActivity activity;
  private ViewGroup map;

  /** The friends map, with its markers: the user's first, then Alice's and Bruno's. */
  @Before public void openTheFriendsMap() throws Exception {
    AppTestSupport.startApp();
    AppTestSupport.setLocation(45.926, 6.876);
    activity = launch(new Intent()).get();
    showTheMap();
  }

  private void showTheMap() throws Exception {
    map = (ViewGroup) activity.getSupportFragmentManager().findFragmentById(android.R.id.content)
        .getChildFragmentManager().findFragmentById(R.id.map).getView();
    // The stub hands over the map through a posted callback, so the markers appear later; three
    // children means the user and two friends.
    waitUntil(() -> map.getChildCount() == 3);
  }

  private int colour(int marker) {
    final ImageView view = (ImageView) map.getChildAt(marker);
    final BitmapDrawable icon = (BitmapDrawable) view.getDrawable();
    // Samples the pixel at half the width and a quarter of the height; a marker without an icon is
    // a TextView in the stub, so the cast above fails.
    return icon.getBitmap().getPixel(icon.getBitmap().getWidth() / 2, icon.getBitmap().getHeight() / 4);
  }

  @Test public void showsTheUserThere_andEachFriendWithALocation() {
    final ImageView user = (ImageView) map.getChildAt(0);
    // The stub draws the camera target at the view's centre.
    assertEquals(map.getWidth() / 2f, user.getTranslationX() + user.getWidth() / 2f, 1);
    assertEquals(map.getHeight() / 2f, user.getTranslationY() + user.getHeight() / 2f, 1);
    // Chloe shares no location: two friend markers.
    assertEquals(UNSELECTED, colour(1));
    assertEquals(UNSELECTED, colour(2));
  }

  @Test public void aNewViewOfTheFragment_showsTheUserAgain() throws Exception {
    final Fragment fragment = activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    // Detaching destroys the fragment's view and attaching builds a new one; commitNow applies
    // each step before the next line runs.
    activity.getSupportFragmentManager().beginTransaction().detach(fragment).commitNow();
    activity.getSupportFragmentManager().beginTransaction().attach(fragment).commitNow();
    showTheMap();
    showsTheUserThere_andEachFriendWithALocation();
  }

  @Test public void aMarkerTapSelectsItsFriend_andAMapTapUnselects() throws Exception {
    map.getChildAt(1).performClick();
    waitUntil(() -> colour(1) == SELECTED);
    assertEquals(UNSELECTED, colour(2));

    map.performClick();
    waitUntil(() -> colour(1) == UNSELECTED && colour(2) == UNSELECTED);
  }
}
