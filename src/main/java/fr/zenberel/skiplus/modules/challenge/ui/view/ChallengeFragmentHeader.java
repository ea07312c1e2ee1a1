/*
 * Shows a challenge's header: its name, a count line formatted from the badges won and the total,
 * and its image, which Picasso fetches from the web service base joined to the challenge's
 * relative image path. The caller passes a Fragment only so the string resource can be read, and
 * can ask for a fade-in when the header appears.
 */
package fr.zenberel.skiplus.modules.challenge.ui.view;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.squareup.picasso.Picasso;

import fr.zenberel.skiplus.modules.challenge.R;
import fr.zenberel.skiplus.modules.trackingcore.core.model.Challenge;
import fr.zenberel.skiplus.modules.trackingcore.core.model.ConfigHelper;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

/**
 * A challenge's name, image and how many of its badges are won.
 */
@EViewGroup(R.layout.sp_challenge_header)
public class ChallengeFragmentHeader extends LinearLayout {

  @ViewById protected ImageView challengeImage;
  @ViewById protected TextView challengeName;
  @ViewById protected TextView challengeBadgeCount;

  public ChallengeFragmentHeader(Context context) {
    super(context);
  }

  public void setChallengeAndBadge(Fragment fragment, Challenge challenge, Boolean animate) {
    challengeName.setText(challenge.getName());
    challengeBadgeCount.setText(fragment.getString(R.string.sp_challenge_badge_count, challenge.getNbBadgeWon(),
        challenge.getNbBadge()));
    Picasso.get().load(ConfigHelper.getInstance(getContext()).getURLWebService() + challenge.getImage())
        .into(challengeImage);
    if (animate) {
      setAlpha(0f);
      animate().alpha(1f);
    }
  }
}
