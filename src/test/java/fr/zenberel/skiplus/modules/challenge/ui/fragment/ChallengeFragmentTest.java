/*
 * Checks the challenge screen against the tracking rows: the header, each badge's won state in
 * this challenge, the share picture and message, the share error, and the reload on a
 * badge-unlocked broadcast. open launches MainActivity with a challenge id and waits for the grid
 * to fill. share taps the toolbar's share action and unwraps the chooser.
 */
package fr.zenberel.skiplus.modules.challenge.ui.fragment;

import static fr.zenberel.app.AppTestSupport.launch;
import static fr.zenberel.app.AppTestSupport.texts;
import static fr.zenberel.app.AppTestSupport.viewWithText;
import static fr.zenberel.app.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;

import fr.zenberel.app.AppTestSupport;
import fr.zenberel.app.MainActivity;
import fr.zenberel.skiplus.modules.challenge.R;
import fr.zenberel.skiplus.modules.tracking.core.worker.TrackingSyncWorker;
import fr.zenberel.skiplus.modules.trackingcore.core.model.ConfigHelper;
import fr.zenberel.skiplus.modules.trackingcore.core.model.TrackingDBHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ChallengeFragmentTest {

  private MainActivity activity;

  @Before public void startApp() throws Exception {
    AppTestSupport.startApp();
    // Loads the tracking rows after startApp, replacing the rows that a previous test added.
    AppTestSupport.loadTrackingData();
  }

  private void open(int challengeId) throws Exception {
    activity = launch(new Intent().putExtra(ChallengeFragment.ARG_ID_CHALLENGE, challengeId)).get();
    // More than two texts means the header's name and count plus at least one badge.
    waitUntil(() -> texts(activity.findViewById(R.id.gridView)).size() > 2);
  }

  private boolean won(String badgeName) {
    // The name's parent is the badge cell, which also holds the badge image.
    final View cell = (View) viewWithText(activity.findViewById(R.id.gridView), badgeName).getParent();
    final ImageView image = cell.findViewById(R.id.badgeImage);
    // Won badges show the sp_badge_won drawable, and any other resource counts as not won.
    return shadowOf(image.getDrawable()).getCreatedFromResId() == R.drawable.sp_badge_won;
  }

  /** Taps Share and returns the intent that the chooser offers. */
  private Intent share() throws Exception {
    ((Toolbar) activity.findViewById(androidx.appcompat.R.id.action_bar)).getMenu()
        .performIdentifierAction(fr.zenberel.modules.common.R.id.menuShare, 0);
    // Waits until an activity start is recorded, then takes that start.
    waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
    final Intent chooser = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    // The chooser wraps the send intent in EXTRA_INTENT.
    return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
  }

  @Test public void showsTheChallengeAndItsBadges_eachWithThisChallengesState() throws Exception {
    open(1);
    assertEquals("Challenges", activity.getSupportActionBar().getTitle());
    assertEquals("Peak collector", texts(activity.findViewById(R.id.gridView)).get(0));
    // One of challenge 1's three badges is won in it.
    assertTrue(texts(activity.findViewById(R.id.gridView)).contains("1 / 3 badges"));
    assertTrue(won("Summit"));
    // Glacier is won in another challenge only, and Ridge in none.
    assertEquals(false, won("Glacier"));
    assertEquals(false, won("Ridge"));
  }

  @Test public void share_offersThe500x500PictureWithTheMessage() throws Exception {
    open(1);
    final Intent send = share();
    // 33% comes from 1 badge won of 3.
    assertEquals("I completed 33% of the challenge Peak collector!", send.getStringExtra(Intent.EXTRA_TEXT));
    final Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
    assertEquals("fr.zenberel.app.fileprovider", uri.getAuthority());
    final BitmapFactory.Options options = new BitmapFactory.Options();
    options.inJustDecodeBounds = true;
    // The file is looked up in cache/share by the URI's last segment, which is where MediaUtils
    // writes it; inJustDecodeBounds reads only the size.
    BitmapFactory.decodeFile(new File(activity.getCacheDir(), "share/" + uri.getLastPathSegment()).getPath(), options);
    assertEquals(500, options.outWidth);
    assertEquals(500, options.outHeight);
  }

  @Test public void shareMessage_wonStartedAndInProgress() throws Exception {
    // Each open launches a new activity, so each message comes from a screen showing that
    // challenge's own badge state.
    open(2);
    assertEquals("I won the challenge Early bird!", share().getStringExtra(Intent.EXTRA_TEXT));
    open(3);
    assertEquals("I started the challenge Night owl!", share().getStringExtra(Intent.EXTRA_TEXT));
    open(1);
    assertEquals("I completed 33% of the challenge Peak collector!", share().getStringExtra(Intent.EXTRA_TEXT));
  }

  /** Taps Share and waits for the share error. */
  private void shareFails() throws Exception {
    ((Toolbar) activity.findViewById(androidx.appcompat.R.id.action_bar)).getMenu()
        .performIdentifierAction(fr.zenberel.modules.common.R.id.menuShare, 0);
    waitUntil(() -> {
      final Dialog dialog = ShadowDialog.getLatestDialog();
      // Waits for a showing dialog that holds the download error text.
      return dialog != null && dialog.isShowing()
          && texts(dialog.getWindow().getDecorView()).contains(activity.getString(
              R.string.sp_share_error_downloading_image_message));
    });
    // No chooser may have started.
    assertEquals(null, shadowOf(activity).peekNextStartedActivity());
    // Dismissed, so the next shareFails call cannot match this dialog again.
    ShadowDialog.getLatestDialog().dismiss();
  }

  @Test public void share_withAnImageThatDoesNotLoad_orAPictureThatCannotBeWritten_showsTheError()
      throws Exception {
    open(1);
    // The share folder's place is taken by a file.
    assertTrue(new File(activity.getCacheDir(), "share").createNewFile());
    // mkdirs then fails in MediaUtils, and the share must report the error.
    shareFails();
    // Appending /nothing-here sends every web service path elsewhere, so the images do not load;
    // startApp resets the setting for the next test.
    System.setProperty(ConfigHelper.WEB_SERVICE_URL_SETTING, System.getProperty(
        ConfigHelper.WEB_SERVICE_URL_SETTING) + "/nothing-here");
    shareFails();
  }

  @Test public void badgeUnlockedBroadcast_reloadsTheGrid() throws Exception {
    open(1);
    final ContentValues link = new ContentValues();
    link.put("badge_id", 3);
    link.put("challenge_id", 1);
    link.put("won", 1);
    // Challenge 1 must have no link yet for badge 3, or the composite key makes insertOrThrow
    // throw. The wait below expects badge 3 to be Ridge.
    TrackingDBHelper.getInstance(activity).getWritableDatabase().insertOrThrow("badge_challenge", null, link);
    // The action is the package name followed by the worker's suffix; the screen reloads the grid
    // from the database when it receives it.
    activity.sendBroadcast(new Intent(activity.getPackageName() + TrackingSyncWorker.BADGE_UNLOCKED_INTENT));
    waitUntil(() -> won("Ridge"));
  }
}
