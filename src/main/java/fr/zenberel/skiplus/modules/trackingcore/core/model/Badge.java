/*
 * A badge by name, with its state in each challenge where it was started, as TrackingDBHelper
 * builds it. The list is stored as passed in and is empty when the badge was started nowhere.
 */
package fr.zenberel.skiplus.modules.trackingcore.core.model;

import java.util.List;

public class Badge {

  private final String name;
  private final List<BadgeChallenge> badgeChallengeList;

  public Badge(String name, List<BadgeChallenge> badgeChallengeList) {
    this.name = name;
    this.badgeChallengeList = badgeChallengeList;
  }

  public String getName() {
    return name;
  }

  /** The badge's state in each challenge where the user has started it. */
  public List<BadgeChallenge> getBadgeChallengeList() {
    return badgeChallengeList;
  }
}
