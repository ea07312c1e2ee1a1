/*
 * Fills one grid cell per badge with its name and a won or locked image, reading the badge's state
 * from the list at the same position. Newly inflated cells among the first animatedCount positions
 * start transparent and fade in, each one later than the last.
 */
package fr.zenberel.skiplus.modules.challenge.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import fr.zenberel.skiplus.modules.challenge.R;
import fr.zenberel.skiplus.modules.trackingcore.core.model.Badge;
import fr.zenberel.skiplus.modules.trackingcore.core.model.BadgeChallenge;
import fr.zenberel.skiplus.modules.trackingcore.core.model.Challenge;

import java.util.List;

/**
 * The badges of a challenge, won or not, from the BadgeChallenge at the same index (null for a
 * badge not started in this challenge). With animate, the first animatedCount cells fade in one
 * after the other.
 */
public class BadgesGridAdapter extends ArrayAdapter<Badge> {

  private final int resource;
  /**
   * Must be at least as long as the badge list, since getView reads it at every position.
   */
  private final List<BadgeChallenge> badgeChallengeList;
  private final boolean animate;
  private final int animatedCount;

  public BadgesGridAdapter(Context context, int resource, Fragment fragment, Challenge challenge,
      List<Badge> badgeList, List<BadgeChallenge> badgeChallengeList, Boolean animate, int animatedCount) {
    super(context, resource, badgeList);
    this.resource = resource;
    this.badgeChallengeList = badgeChallengeList;
    this.animate = animate;
    this.animatedCount = animatedCount;
  }

  @NonNull @Override public View getView(int position, View convertView, @NonNull ViewGroup parent) {
    final View view = convertView != null ? convertView
        : LayoutInflater.from(getContext()).inflate(resource, parent, false);
    // A null entry or a badge not won shows the locked image.
    final BadgeChallenge badgeChallenge = badgeChallengeList.get(position);
    ((TextView) view.findViewById(R.id.badgeName)).setText(getItem(position).getName());
    ((ImageView) view.findViewById(R.id.badgeImage)).setImageResource(
        badgeChallenge != null && badgeChallenge.isWon() ? R.drawable.sp_badge_won : R.drawable.sp_badge_locked);
    // Only freshly inflated cells animate, so a recycled cell that scrolls back into view stays
    // visible.
    if (animate && position < animatedCount && convertView == null) {
      view.setAlpha(0f);
      // 100 ms per position: cell 3 starts to fade in after 300 ms.
      view.animate().alpha(1f).setStartDelay(position * 100L);
    }
    return view;
  }
}
