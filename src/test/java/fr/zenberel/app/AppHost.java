/*
 * Runs the app for a person to look at. It serves the data, loads the tracking rows, sets a
 * location and launches MainActivity with the extras the screen property asks for. It then lets
 * the app run for two seconds and prints the action bar title, the visible texts, the number of
 * shown images and the texts of any open dialog.
 */
package fr.zenberel.app;

import static fr.zenberel.app.AppTestSupport.launch;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ImageView;

import fr.zenberel.skiplus.modules.challenge.ui.fragment.ChallengeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app's host for a person: serves stubs/, starts the launcher activity for the screen that
 * -Dscreen names (category:ID:NAME, challenge:ID or friends) and prints what it shows. Not run by
 * the test command.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

  @Test public void run() throws Exception {
    AppTestSupport.startApp();
    AppTestSupport.loadTrackingData();
    // Set before launch, so a screen that reads the last known location when it starts finds this
    // one.
    AppTestSupport.setLocation(45.926, 6.876);
    // The limit of 3 keeps colons inside NAME: "category:lifts:Main: lifts" gives category, lifts
    // and "Main: lifts". Without a name the category id is used as the name. friends, or any other
    // kind, launches with no extras.
    final String[] screen = System.getProperty("screen", "friends").split(":", 3);
    final Intent intent = new Intent();
    if (screen[0].equals("category")) {
      intent.putExtras(AppTestSupport.categoryIntent(screen[1], screen.length > 2 ? screen[2] : screen[1]));
    } else if (screen[0].equals("challenge")) {
      intent.putExtra(ChallengeFragment.ARG_ID_CHALLENGE, Integer.parseInt(screen[1]));
    }
    final MainActivity activity = launch(intent).get();
    // The condition only watches the clock, so waitUntil just keeps the main looper and the
    // background work running for two seconds. Its 500 rounds of at least 5 ms each outlast that.
    final long end = System.currentTimeMillis() + 2000;
    AppTestSupport.waitUntil(() -> System.currentTimeMillis() > end);
    System.out.println("== Action bar: " + activity.getSupportActionBar().getTitle());
    System.out.println("== Screen: " + AppTestSupport.texts(activity.getWindow().getDecorView()));
    System.out.println("== Images shown: " + countImages(activity.getWindow().getDecorView()));
    // The latest dialog may already be dismissed, hence the isShowing check.
    final Dialog dialog = ShadowDialog.getLatestDialog();
    if (dialog != null && dialog.isShowing()) {
      System.out.println("== Dialog: " + AppTestSupport.texts(dialog.getWindow().getDecorView()));
    }
  }

  /**
   * Counts ImageViews that have a drawable, skipping every subtree whose root is not VISIBLE.
   */
  private static int countImages(android.view.View view) {
    if (view.getVisibility() != android.view.View.VISIBLE) {
      return 0;
    }
    int count = view instanceof ImageView && ((ImageView) view).getDrawable() != null ? 1 : 0;
    if (view instanceof android.view.ViewGroup) {
      for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
        count += countImages(((android.view.ViewGroup) view).getChildAt(i));
      }
    }
    return count;
  }
}
