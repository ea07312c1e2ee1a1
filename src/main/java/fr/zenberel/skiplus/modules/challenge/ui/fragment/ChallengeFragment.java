/*
 * Shows one challenge's header and badge grid, reloads the grid when a badge-unlocked broadcast
 * arrives while the fragment is resumed, and shares a rendered challenge card. afterViews loads
 * the challenge by the idChallenge argument, adds a header view, then calls loadData. loadData
 * reads the challenge's badges from TrackingDBHelper, pairs each with its BadgeChallenge link, and
 * passes both lists to refresh, which builds the grid adapter. The animate flag goes to the header
 * and the first adapter and is cleared after the first refresh. Sharing chains two Picasso loads
 * into an inflated layout, then renders that layout to a file.
 */
package fr.zenberel.skiplus.modules.challenge.ui.fragment;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import fr.zenberel.modules.common.AbstractModuleFragment;
import fr.zenberel.modules.common.ui.HeaderGridView;
import fr.zenberel.modules.common.utils.Logger;
import fr.zenberel.modules.common.utils.ShareUtils;
import fr.zenberel.skiplus.modules.challenge.R;
import fr.zenberel.skiplus.modules.challenge.ui.adapter.BadgesGridAdapter;
import fr.zenberel.skiplus.modules.challenge.ui.view.ChallengeFragmentHeader;
import fr.zenberel.skiplus.modules.challenge.ui.view.ChallengeFragmentHeader_;
import fr.zenberel.skiplus.modules.tracking.core.worker.TrackingSyncWorker;
import fr.zenberel.skiplus.modules.tracking.ui.utils.MediaUtils;
import fr.zenberel.skiplus.modules.trackingcore.core.model.Badge;
import fr.zenberel.skiplus.modules.trackingcore.core.model.BadgeChallenge;
import fr.zenberel.skiplus.modules.trackingcore.core.model.Challenge;
import fr.zenberel.skiplus.modules.trackingcore.core.model.ConfigHelper;
import fr.zenberel.skiplus.modules.trackingcore.core.model.TrackingDBHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.sp_challenge_fragment)
public class ChallengeFragment extends AbstractModuleFragment {

  /**
   * Key of the fragment argument that selects which challenge is read from the database.
   */
  public static final String ARG_ID_CHALLENGE = "ARG_ID_CHALLENGE";
  @FragmentArg(ARG_ID_CHALLENGE)
  int idChallenge;
  @ViewById
  HeaderGridView gridView;
  Challenge challenge;
  /**
   * Stays true until the first successful refresh, so only the first grid build and the header get
   * animation.
   */
  private Boolean animate = true;

  @Override protected void setupTopBarConfig(final Context context) {
    super.setupTopBarConfig(context);
    topBarConfig.setTitle(getString(R.string.challenges));
  }

  @AfterViews
  void afterViews() {
    // The challenge has to be set before loadData runs, because loadData reads its id.
    challenge = TrackingDBHelper.getInstance(getActivity()).getChallenge(idChallenge);
    final ChallengeFragmentHeader challengeFragmentHeader =
        ChallengeFragmentHeader_.build(getActivity());
    challengeFragmentHeader.setChallengeAndBadge(this, challenge, animate);
    // The header is added here, before refresh sets any adapter on the grid.
    gridView.addHeaderView(challengeFragmentHeader);
    loadData();
  }

  @Override public void onResume() {
    super.onResume();
    // The null check stops a repeated onResume from registering a second receiver. onPause
    // unregisters the receiver and nulls it, so the next resume registers a fresh one.
    if (mBadgeReceiver == null) {
      mBadgeReceiver = new BadgeUnlockedReceiver();
      // The action is the package name plus the worker's suffix, the same string that
      // BadgeUnlockedReceiver.onReceive compares against.
      getActivity().registerReceiver(mBadgeReceiver,
          new IntentFilter(getActivity().getPackageName() + TrackingSyncWorker.BADGE_UNLOCKED_INTENT));
    }
  }

  @Override public void onPause() {
    if (mBadgeReceiver != null) {
      getActivity().unregisterReceiver(mBadgeReceiver);
    }
    mBadgeReceiver = null;
    super.onPause();
  }

  protected void loadData() {
    try {
      final List<Badge> badgeListForChallenge =
          TrackingDBHelper.getInstance(getActivity()).getBadgeListForChallenge(challenge.getId());
      final ArrayList<BadgeChallenge> badgeChallengeList = new ArrayList<BadgeChallenge>();
      for (final Badge badge : badgeListForChallenge) {
        // Each badge adds exactly one entry, so the two lists passed to refresh stay
        // index-aligned. An entry is null when the badge has no link to this challenge.
        BadgeChallenge badgeChallenge = null;
        if (challenge != null) {
          for (final BadgeChallenge badgeChallenge_ : badge.getBadgeChallengeList()) {
            if (badgeChallenge_.getChallenge().getId() == challenge.getId()) {
              badgeChallenge = badgeChallenge_;
              break;
            }
          }
          badgeChallengeList.add(badgeChallenge);
        }
      }
      refresh(badgeListForChallenge, badgeChallengeList);
    } catch (final Throwable e) {
      Logger.warn("", e);
    }
  }

  @Override public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
    inflater.inflate(fr.zenberel.modules.common.R.menu.lp_common_share, menu);
    super.onCreateOptionsMenu(menu, inflater);
  }

  @Override public boolean onOptionsItemSelected(final MenuItem item) {
    boolean retour = false;
    // Only the share item from the common menu is handled here; every other item goes to the
    // superclass.
    if (item.getItemId() == fr.zenberel.modules.common.R.id.menuShare) {
      shareChallenge();
      retour = true;
    } else {
      retour = super.onOptionsItemSelected(item);
    }
    return retour;
  }

  public void shareChallenge() {
    // With no loaded challenge nothing happens and no progress dialog is shown.
    if (challenge != null) {
      mProgressDialog = new ProgressDialog(getActivity());
      mProgressDialog.setIndeterminate(true);
      mProgressDialog.show();
      takeScreenShot();
    }
  }

  /**
   * Loads the background into the inflated share_badge layout, then the challenge image, and
   * starts each step only after the previous one succeeds. A failure at either load goes to
   * showErrorShare, which dismisses the progress dialog.
   */
  protected void takeScreenShot() {
    final View view =
        LayoutInflater.from(getActivity()).inflate(R.layout.share_badge, null, false);
    final String baseUrlImage = ConfigHelper.getInstance(getActivity()).getURLWebService();
    final ImageView backgroundView = view.findViewById(R.id.background);
    Picasso.get().load(baseUrlImage + challenge.getBackground()).into(backgroundView, new Callback() {
      @Override public void onSuccess() {
        final ImageView imageView = view.findViewById(R.id.image);
        Picasso.get().load(baseUrlImage + challenge.getImage()).into(imageView, new Callback() {
          @Override public void onSuccess() {
            // Rendering and sharing run in a Runnable posted 10 ms later on a Handler, not
            // directly inside the image callback.
            new Handler().postDelayed(new Runnable() {
              @Override public void run() {
                try {
                  // Stops without rendering or sharing once the activity has finished.
                  if (isActivityFinished()) {
                    return;
                  }
                  // Renders the view into a 500 by 500 file. When no file comes back, nothing is
                  // shared, but the dialog is still dismissed.
                  final File file = MediaUtils.getFileFromView(view, 500, 500);
                  if (file != null) {
                    // The float cast avoids integer division. For example, 3 badges won out of 4
                    // gives 0.75, and the progress message receives 75. 4 out of 4 selects the won
                    // message, and 0 out of 4 selects the started message.
                    final float ratioImage =
                        challenge.getNbBadgeWon() / (float) challenge.getNbBadge();
                    String shareMsgText = null;
                    if (ratioImage == 1.0f) {
                      shareMsgText = getString(R.string.sp_share_challenge_won_message, challenge.getName());
                    } else if (ratioImage == 0.0f) {
                      shareMsgText =
                          getString(R.string.sp_share_challenge_started_message, challenge.getName());
                    } else {
                      shareMsgText =
                          getString(R.string.sp_share_challenge_progress_message, (int) (ratioImage * 100),
                              challenge.getName());
                    }
                    ShareUtils.shareFile(getContext(), null, shareMsgText, file, "image/*");
                  }
                  mProgressDialog.dismiss();
                } catch (final Throwable e) {
                  // Any exception during rendering or sharing shows the same error dialog as a
                  // failed image load.
                  showErrorShare();
                }
              }
            }, 10);
          }

          @Override public void onError(final Exception e) {
            showErrorShare();
          }
        });
      }

      @Override public void onError(final Exception e) {
        showErrorShare();
      }
    });
  }

  /**
   * The progress dialog is dismissed first. The alert is built only while the fragment still has a
   * context.
   */
  protected void showErrorShare() {
    mProgressDialog.dismiss();
    final Context context = getContext();
    if (context != null) {
      final AlertDialog.Builder builder = new AlertDialog.Builder(context);
      builder.setTitle(R.string.error);
      builder.setMessage(R.string.sp_share_error_downloading_image_message).setCancelable(true)
          .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int id) {
              dialog.cancel();
            }
          });
      final AlertDialog alert = builder.create();
      alert.show();
    }
  }

  protected void refresh(final List<Badge> badgeList,
      ArrayList<BadgeChallenge> badgeChallengeList) {
    // When the fragment is detached, no adapter is built and animate stays true.
    if (getActivity() != null) {
      // Each reload builds a new adapter from the two index-aligned lists and the current animate
      // flag, and it replaces the previous adapter.
      final BadgesGridAdapter adapter =
          new BadgesGridAdapter(getActivity(), R.layout.grid_badges_item, this, challenge, badgeList,
              badgeChallengeList, animate, 6);
      gridView.setAdapter(adapter);
      // Cleared so that later reloads triggered by the receiver rebuild the grid without
      // animation.
      animate = false;
    }
  }

  private ProgressDialog mProgressDialog;

  /**
   * An inner class so that it can call the fragment's loadData. It reloads only when the action
   * equals the package-prefixed string used at registration.
   */
  public class BadgeUnlockedReceiver extends BroadcastReceiver {
    @Override public void onReceive(final Context context, final Intent intent) {
      if ((intent != null) && (intent.getAction() != null) &&
          intent.getAction().equals(getActivity().getPackageName() + TrackingSyncWorker.BADGE_UNLOCKED_INTENT)) {
        loadData();
      }
    }
  }

  private BadgeUnlockedReceiver mBadgeReceiver;
}
