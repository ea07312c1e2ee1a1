package fr.zenberel.skiplus.modules.trackingcore.core.model;

import java.util.List;

public class Badge {

  private final int id;
  private final String name;
  private final List<BadgeChallenge> badgeChallengeList;

  public Badge(int id, String name, List<BadgeChallenge> badgeChallengeList) {
    this.id = id;
    this.name = name;
    this.badgeChallengeList = badgeChallengeList;
  }

  public int getId() {
    return id;
  }

  public String getName() {
    return name;
  }

  /** The badge's state in each challenge where the user has started it. */
  public List<BadgeChallenge> getBadgeChallengeList() {
    return badgeChallengeList;
  }
}
